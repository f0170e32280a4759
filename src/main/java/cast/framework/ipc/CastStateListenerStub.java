/*
 * Binder receiver for cast-state callbacks; L dispatches on the transaction code to getWrapper (1)
 * or onCastStateChanged (2).
 */
package cast.framework.ipc;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class CastStateListenerStub extends com.google.android.gms.internal.cast.s_2 implements CastStateListener2 {

	public CastStateListenerStub() {
		super("com.google.android.gms.cast.framework.ICastStateListener");
	}

	@Override
	protected final boolean L(final int code, final Parcel data, final Parcel reply, final int flags) {
		// Code 3 replies with a fixed integer, and any code other than 1, 2 or 3 returns false.
		if (code != 1) {
			if (code != 2) {
				if (code != 3) {
					return false;
				}
				// writeNoException comes first in every reply, ahead of any payload.
				reply.writeNoException();
				reply.writeInt(12451000);
				return true;
			}
			final int castState = data.readInt();
			com.google.android.gms.internal.cast.l0_2.b(data);
			this.onCastStateChanged(castState);
			reply.writeNoException();
			return true;
		} else {
			final IObjectWrapper wrapper = this.getWrapper();
			reply.writeNoException();
			com.google.android.gms.internal.cast.l0_2.f(reply, wrapper);
			return true;
		}
	}
}
