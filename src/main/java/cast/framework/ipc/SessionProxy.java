/*
 * Client side of the ISession binder interface. Each getter sends an empty parcel from L() through
 * P under a fixed code (1, 5, 6, 9, 17 or 18), reads one value from the reply and recycles it
 * before returning; booleans are read through l0_2.g. Each setter writes a single int and sends it
 * through T under codes 12, 15 and 13.
 */
package cast.framework.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class SessionProxy extends com.google.android.gms.internal.cast.a implements SessionInterface {

	SessionProxy(final IBinder iBinder) {
		super(iBinder, "com.google.android.gms.cast.framework.ISession");
	}

	@Override
	public final IObjectWrapper getWrapper() {
		final Parcel reply = this.P(1, this.L());
		// A null binder in the reply gives a null wrapper, following the standard asInterface
		// pattern.
		final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
		// The reply is recycled only after its value is copied out; reading after recycle would
		// see pooled data.
		reply.recycle();
		return wrapper;
	}

	@Override
	public final boolean isSessionActive() {
		final Parcel reply = this.P(5, this.L());
		final boolean result = com.google.android.gms.internal.cast.l0_2.g(reply);
		reply.recycle();
		return result;
	}

	@Override
	public final boolean isConnected() {
		final Parcel reply = this.P(6, this.L());
		final boolean result = com.google.android.gms.internal.cast.l0_2.g(reply);
		reply.recycle();
		return result;
	}

	@Override
	public final boolean isMuted() {
		final Parcel reply = this.P(9, this.L());
		final boolean result = com.google.android.gms.internal.cast.l0_2.g(reply);
		reply.recycle();
		return result;
	}

	@Override
	public final int getVolumeLevel() {
		final Parcel reply = this.P(17, this.L());
		final int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public final void setRemoteVolume(final int volume) throws RemoteException {
		final Parcel data = this.L();
		data.writeInt(volume);
		this.T(12, data);
	}

	@Override
	public final int getRemoteState() {
		final Parcel reply = this.P(18, this.L());
		final int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public final void setRemoteCategory(final int category) throws RemoteException {
		final Parcel data = this.L();
		data.writeInt(category);
		this.T(15, data);
	}

	@Override
	public final void setStatus(final int status) throws RemoteException {
		final Parcel data = this.L();
		data.writeInt(status);
		this.T(13, data);
	}
}
