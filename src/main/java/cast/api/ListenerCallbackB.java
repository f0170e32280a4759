/*
 * Runnable that defers CastClientImpl.updateDeviceStatus for owner and the stored status until it
 * is run, on whatever thread runs it.
 */
package cast.api;

import com.google.android.gms.cast.internal.zzy;

final class ListenerCallbackB implements Runnable
{
    final CastClientImpl owner;
    final zzy status;

    ListenerCallbackB(CastDeviceListener listener, CastClientImpl connectionResult, zzy status)
    {
        this.owner = connectionResult;
        this.status = status;
    }

    @Override
    public final void run()
    {
        CastClientImpl.updateDeviceStatus(this.owner, this.status);
    }
}
