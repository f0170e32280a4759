/*
 * Client side of the IReconnectionService binder interface. onCreate and onDestroy send an empty
 * parcel through T under codes 1 and 4. onStartCommand and onBind write the intent through l0_2.d
 * and send it through P under codes 2 and 3, then read an int or a strong binder from the reply
 * before recycling it.
 */
package cast.framework.ipc;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ReconnectionServiceProxy extends com.google.android.gms.internal.cast.a implements ReconnectionService {

	ReconnectionServiceProxy(final IBinder iBinder) {
		super(iBinder, "com.google.android.gms.cast.framework.IReconnectionService");
	}

	@Override
	public final void onCreate() throws RemoteException {
		final Parcel data = L();
		T(1, data);
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		final Parcel data = L();
		com.google.android.gms.internal.cast.l0_2.d(data, intent);
		// flags and then startId follow the intent; Parcel data is positional, so this order has
		// to match the reader.
		data.writeInt(flags);
		data.writeInt(startId);
		final Parcel reply = P(2, data);
		final int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public final IBinder onBind(final Intent intent) {
		final Parcel data = L();
		com.google.android.gms.internal.cast.l0_2.d(data, intent);
		final Parcel reply = P(3, data);
		final IBinder strongBinder = reply.readStrongBinder();
		reply.recycle();
		return strongBinder;
	}

	@Override
	public final void onDestroy() throws RemoteException {
		final Parcel data = L();
		T(4, data);
	}

}
