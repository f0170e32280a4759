/*
 * A callback interface through which a service hands a Message back to a listener. asInterface
 * turns a raw binder into a usable listener, either the local object or a proxy around a remote
 * one. Stub.onTransact reads an optional Message marked by a presence flag and passes it to
 * onState. It then writes the same Message back into the reply, so any changes made during onState
 * reach the caller. Default gives an inert listener.
 */
package com.tordenia.AIDL;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.tordenia.AIDL.Model.Message;

public interface IAIDLRemoteServiceListener extends IInterface {
    void onState(Message message);


    abstract class Stub extends Binder implements IAIDLRemoteServiceListener {
        private static final String DESCRIPTOR = "com.tordenia.AIDL.IAIDLRemoteServiceListener";
        /**
         * Single call code; it must match the number the calling side uses.
         */
        static final int TRANSACTION_state = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Maps a binder to a listener: null gives null, a binder whose local interface is a
         * listener gives that object with no marshalling, and any other binder is wrapped in a
         * Proxy.
         */
        public static IAIDLRemoteServiceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IAIDLRemoteServiceListener) {
                return (IAIDLRemoteServiceListener) localInterface;
            }
            return new IAIDLRemoteServiceListener.Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_state:
                    data.enforceInterface(DESCRIPTOR);
                    Message message;
                    // A leading int of 0 means no Message was sent, so onState receives null.
                    if (data.readInt() != 0) {
                        message = Message.CREATOR.createFromParcel(data);
                    } else {
                        message = null;
                    }
                    onState(message);
                    // The reply is laid out as the no-exception header, a presence flag, and then
                    // the Message written back with PARCELABLE_WRITE_RETURN_VALUE, so any changes
                    // onState made travel back to the caller.
                    reply.writeNoException();
                    if (message != null) {
                        reply.writeInt(1);
                        message.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);

            }
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAIDLRemoteServiceListener {
            public static IAIDLRemoteServiceListener sDefaultImpl;
            private IBinder mRemote;


            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onState(Message message) {
            }
        }
    }

    /**
     * Listener whose onState ignores every message and whose asBinder returns null.
     */
    class Default implements IAIDLRemoteServiceListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onState(Message message) {
        }
    }
}
