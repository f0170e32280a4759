/*
 * Subclass of d_2 whose overrides wrap the service binder in a CastServiceProxy and supply its
 * strings and constants. s returns null for a null binder, the local CastServiceProxy when
 * queryLocalInterface finds one, and a new CastServiceProxy otherwise. F returns the same
 * descriptor that s looks up, and G returns the bind action string.
 */
package cast.api;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class CastServiceClient extends com.google.android.gms.common.internal.d_2
{
    @Override
    public final IInterface s(IBinder binder)
    {
        IInterface ret = null;
        if (binder == null)
            return ret;
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cast.internal.ICastService");
        // queryLocalInterface yields an object only when the binder lives in this process; across
        // processes it returns null and the binder is wrapped instead.
        if (localInterface instanceof CastServiceProxy)
        {
            ret = (CastServiceProxy)localInterface;
            return ret;
        }
        localInterface = new CastServiceProxy(binder);
        return localInterface;
    }

    public CastServiceClient(Context context, Looper looper, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        super(context, looper, 161, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final Feature[] v() {
        return com.google.android.gms.cast.p_2.n;
    }

    @Override
    protected final String F() {
        return "com.google.android.gms.cast.internal.ICastService";
    }

    @Override
    protected final String G() {
        return "com.google.android.gms.cast.service.BIND_CAST_DEVICE_CONTROLLER_SERVICE";
    }

    @Override
    public final boolean T() {
        return true;
    }

    @Override
    public final int l() {
        return 12451000;
    }
}
