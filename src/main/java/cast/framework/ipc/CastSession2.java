/*
 * Connection and application event callbacks for a cast session. CastSessionProxy sends each one
 * across a binder, and CastSessionStub.asInterface chooses between the local object and that
 * proxy.
 */
package cast.framework.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

public interface CastSession2 extends IInterface {
	void onConnected(@Nullable final Bundle bundle) throws RemoteException;
	void onConnectionFailed(final ConnectionResult connectionResult) throws RemoteException;
	/**
	 * Only applicationStatus here, and the bundle in onConnected, are marked nullable.
	 */
	void onApplicationConnected(final ApplicationMetadata applicationMetadata, @Nullable final String applicationStatus, final String sessionId, final boolean wasLaunched) throws RemoteException;
	void onApplicationDisconnected(final int statusCode) throws RemoteException;
	void onConnectionSuspended(final int cause) throws RemoteException;
	void onApplicationStatusChanged(final boolean flag, final int value) throws RemoteException;
}
