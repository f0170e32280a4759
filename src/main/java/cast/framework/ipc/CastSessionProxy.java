/*
 * Client side of the ICastSession binder interface: each callback writes its arguments into a
 * parcel from L() and passes it to T under its own code, from 1 for onConnected through 6 for
 * onApplicationStatusChanged. Parcel data is read back by position, so each write order must match
 * the receiver. For onApplicationConnected that order is metadata, status, session id, then the
 * launch flag.
 */
package cast.framework.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

public final class CastSessionProxy extends com.google.android.gms.internal.cast.a implements CastSession2 {

	CastSessionProxy(final IBinder iBinder) {
		// Uses the same descriptor that CastSessionStub.asInterface looks up.
		super(iBinder, "com.google.android.gms.cast.framework.ICastSession");
	}

	@Override
	public final void onConnected(final Bundle bundle) throws RemoteException {
		final Parcel data = L();
		com.google.android.gms.internal.cast.l0_2.d(data, bundle);
		T(1, data);
	}

	@Override
	public final void onApplicationConnected(final ApplicationMetadata applicationMetadata, final String applicationStatus, final String sessionId, final boolean wasLaunched) throws RemoteException {
		final Parcel data = L();
		com.google.android.gms.internal.cast.l0_2.d(data, applicationMetadata);
		data.writeString(applicationStatus);
		data.writeString(sessionId);
		com.google.android.gms.internal.cast.l0_2.c(data, wasLaunched);
		T(4, data);
	}

	@Override
	public final void onConnectionSuspended(final int cause) throws RemoteException {
		final Parcel data = L();
		data.writeInt(cause);
		// Codes do not follow declaration order: suspended is 2, failed is 3 and
		// application-connected is 4.
		T(2, data);
	}

	@Override
	public final void onConnectionFailed(final ConnectionResult connectionResult) throws RemoteException {
		final Parcel data = L();
		com.google.android.gms.internal.cast.l0_2.d(data, connectionResult);
		T(3, data);
	}

	@Override
	public final void onApplicationDisconnected(final int statusCode) throws RemoteException {
		final Parcel data = L();
		data.writeInt(statusCode);
		T(5, data);
	}

	@Override
	public final void onApplicationStatusChanged(final boolean flag, final int value) throws RemoteException {
		final Parcel data = L();
		com.google.android.gms.internal.cast.l0_2.c(data, flag);
		data.writeInt(value);
		T(6, data);
	}
}
