/*
 * Dispatches transactions for the device controller listener interface: L switches on the
 * transaction code, reads that code's arguments from data in a fixed order, calls l0_2.b on data,
 * and invokes the matching listener method, which subclasses supply. Codes 1 through 15 each map
 * to one method; any other code returns false and every handled code returns true.
 */
package cast.api;

import android.os.Parcel;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zza;
import com.google.android.gms.cast.internal.zzy;
import com.google.android.gms.internal.cast.l0_2;
import com.google.android.gms.internal.cast.s_2;

public abstract class CastDeviceControllerListenerStub extends s_2
        implements CastDeviceControllerListener
{

    public CastDeviceControllerListenerStub()
    {
        super("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
    }

    @Override
    protected final boolean L(int transactionCode, Parcel data, Parcel reply, int flags)
    {
        // The order of the cases doesn't matter, since each ends with break; what must hold is
        // that each case reads its fields in the exact order the sender wrote them, because Parcel
        // reads are sequential and a reordered read would return the wrong values.
        switch (transactionCode)
        {
            default:
                return false;
            // Codes 12 and 13 read a parcelable through l0_2.a with that type's CREATOR before the
            // call.
            case 12:
            {
                zza result = (zza)l0_2.a(data, zza.CREATOR);
                l0_2.b(data);
                onCastResult(result);
                break;
            }
            case 13:
            {
                zzy status = (zzy)l0_2.a(data, zzy.CREATOR);
                l0_2.b(data);
                onDeviceStatus(status);
                break;
            }
            case 14:
            {
                int value = data.readInt();
                l0_2.b(data);
                onStopped(value);
                break;
            }
            // Codes 1, 3, 7, 8, 9, 14 and 15 each carry one int and differ only in which method
            // receives it.
            case 1:
            {
                int value = data.readInt();
                l0_2.b(data);
                onStatusCode(value);
                break;
            }
            // Reads metadata, session id, application status and the launched flag, in the order
            // onApplicationLaunched takes them; the flag comes through l0_2.g rather than a direct
            // Parcel read.
            case 2:
            {
                ApplicationMetadata metadata = (ApplicationMetadata)l0_2.a(data, ApplicationMetadata.CREATOR);
                String sessionId = data.readString();
                String applicationStatus = data.readString();
                boolean wasLaunched = l0_2.g(data);
                l0_2.b(data);
                onApplicationLaunched(metadata, sessionId, applicationStatus, wasLaunched);
                break;
            }
            case 3:
            {
                int value = data.readInt();
                l0_2.b(data);
                onErrorCode(value);
                break;
            }
            // Layout is string, double, then a boolean read through l0_2.g, passed to
            // onVolumeChanged in that order.
            case 4:
            {
                String statusText = data.readString();
                double volume = data.readDouble();
                boolean muted = l0_2.g(data);
                l0_2.b(data);
                onVolumeChanged(statusText, volume, muted);
                break;
            }
            case 5:
            {
                String namespace = data.readString();
                String message = data.readString();
                l0_2.b(data);
                onNamespaceMessage(namespace, message);
                break;
            }
            // createByteArray gives a new array, or null when a null array was written.
            case 6:
            {
                String namespace = data.readString();
                byte[] message = data.createByteArray();
                l0_2.b(data);
                onBinaryMessage(namespace, message);
                break;
            }
            case 7:
            {
                int value = data.readInt();
                l0_2.b(data);
                onStandbyChanged(value);
                break;
            }
            case 8:
            {
                int value = data.readInt();
                l0_2.b(data);
                onMuteChanged(value);
                break;
            }
            case 9:
            {
                int value = data.readInt();
                l0_2.b(data);
                onDisconnect(value);
                break;
            }
            // Codes 10 and 11 share the namespace-then-long layout; 10 adds an int status code
            // after the long.
            case 10:
            {
                String namespace = data.readString();
                long requestId = data.readLong();
                int statusCode = data.readInt();
                l0_2.b(data);
                onMessageReceived(namespace, requestId, statusCode);
                break;
            }
            case 11:
            {
                String namespace = data.readString();
                long requestId = data.readLong();
                l0_2.b(data);
                onRequestCompleted(namespace, requestId);
                break;
            }
            case 15:
            {
                int value = data.readInt();
                l0_2.b(data);
                onStatusChangedCode(value);
                break;
            }
        }
        return true;
    }
}
