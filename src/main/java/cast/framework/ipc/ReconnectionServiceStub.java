/*
 * Base for an in-process IReconnectionService implementation; asInterface turns a binder into a
 * ReconnectionService, preferring a local object registered under the descriptor.
 */
package cast.framework.ipc;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ReconnectionServiceStub extends com.google.android.gms.internal.cast.s_2 implements ReconnectionService {

	// Returns the local implementation when the binder lives in this process, otherwise a proxy.
	public static ReconnectionService asInterface(final IBinder iBinder) {
		// A null binder yields null rather than a proxy.
		if (iBinder == null) {
			return null;
		}
		final IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.cast.framework.IReconnectionService");
		if (queryLocalInterface instanceof ReconnectionService) {
			return (ReconnectionService)queryLocalInterface;
		}
		// Any other binder, including a local object of a different type, is wrapped in
		// ReconnectionServiceProxy.
		return new ReconnectionServiceProxy(iBinder);
	}

	protected ReconnectionServiceStub() {
		super(null);
	}

}
