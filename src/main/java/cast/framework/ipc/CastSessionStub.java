package cast.framework.ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base for the ICastSession binder interface. asInterface returns the local object when there is
 * one, and a proxy only for remote callers.
 */
public abstract class CastSessionStub extends com.google.android.gms.internal.cast.s_2 implements CastSession2 {

	// Returns the local implementation when the binder lives in this process, otherwise a proxy.
	public static CastSession2 asInterface(IBinder iBinder) {
		// A null binder gives null, not a proxy.
		if (iBinder == null) {
			return null;
		}
		IInterface queriedInterface = iBinder.queryLocalInterface("com.google.android.gms.cast.framework.ICastSession");
		if (queriedInterface instanceof CastSession2) {
			return (CastSession2)queriedInterface;
		}
		return new CastSessionProxy(iBinder);
	}

	protected CastSessionStub() {
		super(null);
	}

}
