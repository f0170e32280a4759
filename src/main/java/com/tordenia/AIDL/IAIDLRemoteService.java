/*
 * A binder interface through which a caller can send a set of primitive values, start work while
 * handing over a callback listener, and stop that work. Stub receives each incoming transaction,
 * checks its interface token, reads the arguments from the parcel in a fixed order and calls the
 * matching abstract method that a subclass implements. For startWork, the incoming binder is
 * turned into an IAIDLRemoteServiceListener so the implementation can call back through it.
 * Default supplies do-nothing bodies for every method.
 */
package com.tordenia.AIDL;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAIDLRemoteService extends IInterface {
    void basicTypes(int anInt, long aLong, boolean aBoolean,
                    float aFloat, double aDouble, String aString);

    void startWork(IAIDLRemoteServiceListener listener);

    void stopWork();

    /**
     * Receiving side of the interface: a subclass supplies the three methods, and onTransact
     * routes each transaction code to one of them.
     */
    abstract class Stub extends Binder implements IAIDLRemoteService {
        private static final String DESCRIPTOR = "com.tordenia.AIDL.IAIDLRemoteService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and sender and receiver must use the same
         * numbering, so reordering these constants changes which method a given call reaches.
         */
        static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startWork = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopWork = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on this binder
            // return it directly inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query with the interface name without calling any
                    // method.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_basicTypes:
                    // Rejects a parcel whose leading interface token is not DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Values must be read in exactly the order the sender wrote them; the boolean
                    // travels as an int, and any nonzero value becomes true.
                    basicTypes(data.readInt(), data.readLong(), data.readInt() != 0,
                            data.readFloat(), data.readDouble(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startWork:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null listener; a binder from the same process resolves
                    // to the local listener object, and any other binder is wrapped in a proxy.
                    startWork(IAIDLRemoteServiceListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_stopWork:
                    data.enforceInterface(DESCRIPTOR);
                    stopWork();
                    return true;
                default:
                    // Codes not handled here, such as the system ones, are left to Binder, which
                    // returns false for unknown codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAIDLRemoteService {
            public static IAIDLRemoteService sDefaultImpl;
            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean,
                                   float aFloat, double aDouble, String aString) {
            }

            @Override
            public void startWork(IAIDLRemoteServiceListener listener) {
            }

            @Override
            public void stopWork() {
            }
        }
    }

    /**
     * No-op implementation in which every method does nothing and asBinder returns null, so it has
     * no binder behind it.
     */
    class Default implements IAIDLRemoteService {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean,
                               float aFloat, double aDouble, String aString) {
        }

        @Override
        public void startWork(IAIDLRemoteServiceListener listener) {
        }

        @Override
        public void stopWork() {
        }
    }
}
