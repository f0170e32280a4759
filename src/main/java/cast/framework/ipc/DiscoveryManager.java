/*
 * Binder interface whose one call returns the discovery IObjectWrapper.
 */
package cast.framework.ipc;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface DiscoveryManager extends IInterface {
	IObjectWrapper getDiscoveryWrapper();
}
