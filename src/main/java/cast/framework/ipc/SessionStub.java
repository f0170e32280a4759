package cast.framework.ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base for the ISession binder interface. asInterface returns the local object when there is one,
 * and a proxy only for remote callers.
 */
public abstract class SessionStub extends com.google.android.gms.internal.cast.s_2 implements SessionInterface {

	// Returns the local implementation when the binder lives in this process, otherwise a proxy.
	public static SessionInterface asInterface(final IBinder iBinder) {
		// A null binder gives null, not a proxy.
		if (iBinder == null) {
			return null;
		}
		final IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.cast.framework.ISession");
		if (queryLocalInterface instanceof SessionInterface) {
			return (SessionInterface)queryLocalInterface;
		}
		return new SessionProxy(iBinder);
	}

	protected SessionStub() {
		super(null);
	}

}
