/*
 * Client side of the ICastService interface: each of the three methods writes a BundleCallback and
 * then a package-name array into a parcel from L() and hands it to V2, with codes 7, 6 and 5. A
 * BundleCallbackStub subclass such as BundleCallbackA can be passed, since it implements
 * BundleCallback.
 */
package cast.api;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.cast.l0_2;

public final class CastServiceProxy extends com.google.android.gms.internal.cast.a
{

    public final void requestAuthorization(BundleCallback callback, String[] packageNames)
    {
        Parcel parcel = L();
        l0_2.f(parcel, callback);
        parcel.writeStringArray(packageNames);
        V2(7, parcel);
    }


    public final void requestEndpoints(BundleCallback callbackInfo, String[] packageNames)
    {
        Parcel parcel = L();
        l0_2.f(parcel, callbackInfo);
        parcel.writeStringArray(packageNames);
        V2(6, parcel);
    }

    public final void requestStatusUpdates(BundleCallback callback, String[] packageNames)
    {
        Parcel parcel = L();
        l0_2.f(parcel, callback);
        parcel.writeStringArray(packageNames);
        V2(5, parcel);
    }

    CastServiceProxy(IBinder binder)
    {
        super(binder, "com.google.android.gms.cast.internal.ICastService");
    }
}
