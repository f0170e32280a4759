package cast.framework.ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base for the ICastContext binder interface. asInterface returns the local object when there is
 * one, and a proxy only for remote callers.
 */
public abstract class CastContextStub extends com.google.android.gms.internal.cast.s_2 implements CastContext {

	// Returns the local implementation when the binder lives in this process, otherwise a proxy.
	public static CastContext asInterface(IBinder iBinder) {
		// A null binder gives null, not a proxy.
		if (iBinder == null) {
			return null;
		}
		IInterface queriedInterface = iBinder.queryLocalInterface("com.google.android.gms.cast.framework.ICastContext");
		if (queriedInterface instanceof CastContext) {
			return (CastContext)queriedInterface;
		}
		return new CastContextProxy(iBinder);
	}

	protected CastContextStub() {
		super(null);
	}

}
