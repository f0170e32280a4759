/*
 * Client side of IDiscoveryManager: getDiscoveryWrapper sends an empty parcel through P under code
 * 5, reads a strong binder from the reply, turns it into an IObjectWrapper and recycles the reply
 * before returning.
 */
package cast.framework.ipc;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class DiscoveryManagerProxy extends com.google.android.gms.internal.cast.a implements DiscoveryManager {
	DiscoveryManagerProxy(final IBinder iBinder) {
		super(iBinder, "com.google.android.gms.cast.framework.IDiscoveryManager");
	}

	@Override
	public final IObjectWrapper getDiscoveryWrapper() {
		final Parcel reply = this.P(5, this.L());
		final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
		reply.recycle();
		return wrapper;
	}
}
