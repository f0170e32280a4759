/*
 * Binder context interface: registers ContextListener callbacks and supplies a state Bundle, a
 * session manager and a discovery manager.
 */
package cast.framework.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface CastContext extends IInterface {
	void addListener(ContextListener listener) throws RemoteException;

	Bundle getState();

	SessionManagerInterface getSessionManager();

	DiscoveryManager getDiscoveryManager();
}
