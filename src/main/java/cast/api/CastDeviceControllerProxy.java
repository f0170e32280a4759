/*
 * Client side of the device controller interface: each method takes a fresh Parcel from the
 * inherited L(), writes its arguments in order, and hands the parcel to V2 with that method's
 * transaction code. The proxy is built only from within this package around an IBinder and the
 * ICastDeviceController descriptor. setListener passes a CastDeviceControllerListener, whose stub
 * receives the events.
 */
package cast.api;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.zzbs;
import com.google.android.gms.internal.cast.l0_2;

public final class CastDeviceControllerProxy extends com.google.android.gms.internal.cast.a
{

    public final void setListener(CastDeviceControllerListener listener)
    {
        Parcel parcel = L();
        l0_2.f(parcel, listener);
        V2(18, parcel);
    }

    public final void connect()
    {
        V2(1, L());
    }

    public final void leaveApplication(String value)
    {
        Parcel parcel = L();
        parcel.writeString(value);
        V2(12, parcel);
    }


    public final void stopApplication(String value)
    {
        Parcel parcel = L();
        parcel.writeString(value);
        V2(11, parcel);
    }


    public final void removeNamespace(String value)
    {
        Parcel parcel = L();
        parcel.writeString(value);
        V2(5, parcel);
    }


    /**
     * Writes namespace, message and callbackId in that order, under code 9; the receiving side
     * must read them in the same order.
     */
    public final void sendRequest(String namespace, String message, long callbackId)
    {
        Parcel parcel = L();
        parcel.writeString(namespace);
        parcel.writeString(message);
        parcel.writeLong(callbackId);
        V2(9, parcel);
    }


    /**
     * Booleans go through l0_2.c while the double is written directly, giving the layout boolean,
     * double, boolean under code 8.
     */
    public final void setVolume(boolean deviceVolume, double volumeLevel, boolean earpiece)
    {
        Parcel parcel = L();
        l0_2.c(parcel, deviceVolume);
        parcel.writeDouble(volumeLevel);
        l0_2.c(parcel, earpiece);
        V2(8, parcel);
    }


    public final void requestStatus()
    {
        V2(17, L());
    }


    /**
     * The callback goes in first, then the namespace array, under code 20; a BundleCallbackStub
     * subclass fits here since it implements BundleCallback.
     */
    public final void subscribeNamespaces(BundleCallback callbackInfo, String[] namespaces)
    {
        Parcel parcel = L();
        l0_2.f(parcel, callbackInfo);
        parcel.writeStringArray(namespaces);
        V2(20, parcel);
    }

    /**
     * Parcelable arguments, requestInfo here and the launch options in launchApplication, are
     * written through l0_2.d after the strings.
     */
    public final void sendMessage(String namespace, String message, zzbs requestInfo) {
        Parcel parcel = L();
        parcel.writeString(namespace);
        parcel.writeString(message);
        l0_2.d(parcel, requestInfo);
        V2(14, parcel);
    }


    public final void launchApplication(String sessionId, LaunchOptions option)
    {
        Parcel parcel = L();
        parcel.writeString(sessionId);
        l0_2.d(parcel, option);
        V2(13, parcel);
    }

    public final void disconnect()
    {
        V2(19, L());
    }

    CastDeviceControllerProxy(IBinder binder)
    {
        super(binder, "com.google.android.gms.cast.internal.ICastDeviceController");
    }
}
