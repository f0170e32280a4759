/*
 * Callback interface whose fifteen methods CastDeviceControllerListenerStub calls, one transaction
 * code per method; CastDeviceControllerProxy.setListener hands an implementation over.
 */
package cast.api;

import android.os.IInterface;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zza;
import com.google.android.gms.cast.internal.zzy;

public interface CastDeviceControllerListener
        extends IInterface
{

    /**
     * Receives, in the same order, the values that ApplicationConnectionResultImpl's constructor
     * takes after its status.
     */
    void onApplicationLaunched(ApplicationMetadata applicationMetadata, String sessionId, String applicationStatus, boolean wasLaunched);

    void onCastResult(zza result);

    void onDeviceStatus(zzy status);

    void onDisconnect(int code);

    void onBinaryMessage(String namespace, byte[] message);

    void onNamespaceMessage(String namespace, String message);

    void onMessageReceived(String namespace, long requestId, int statusCode);

    void onStopped(int code);

    void onErrorCode(int code);

    void onVolumeChanged(String statusText, double volume, boolean muted);

    void onMuteChanged(int code);

    void onStandbyChanged(int code);

    void onRequestCompleted(String namespace, long requestId);

    void onStatusChangedCode(int code);

    void onStatusCode(int code);
}
