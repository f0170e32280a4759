/*
 * Completes the stored TaskCompletionSource with each Bundle delivered to onResult; as that source
 * completes only once, a second delivery makes setResult throw.
 */
package cast.api;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

final class BundleCallbackA extends BundleCallbackStub {
    final TaskCompletionSource callback;

    BundleCallbackA(CastApi castApi, TaskCompletionSource callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(Bundle bundle) {
        this.callback.setResult(bundle);
    }
}
