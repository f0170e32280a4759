/*
 * Receives integer cast-state changes and supplies an IObjectWrapper through getWrapper.
 */
package cast.framework.ipc;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface CastStateListener2 extends IInterface {
	IObjectWrapper getWrapper();
	void onCastStateChanged(final int castState);
}
