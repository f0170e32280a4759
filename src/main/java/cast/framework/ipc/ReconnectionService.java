/*
 * Service lifecycle calls (create, start command, bind, destroy) expressed as a binder interface;
 * onBind may return null.
 */
package cast.framework.ipc;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

public interface ReconnectionService extends IInterface {
	void onCreate() throws RemoteException;
	int onStartCommand(final Intent intent, final int flags, final int startId);
	@Nullable
	IBinder onBind(final Intent intent);
	void onDestroy() throws RemoteException;
}
