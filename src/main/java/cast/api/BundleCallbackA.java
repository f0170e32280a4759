package cast.api;

import android.os.Bundle;

import tasks.ResultSource;

/**
 * Passes the bundle from a binder callback on to the waiting result source.
 */
final class BundleCallbackA extends BundleCallbackStub {
    final ResultSource callback;

    BundleCallbackA(CastApi castApi, ResultSource callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(Bundle bundle) {
        this.callback.setResult(bundle);
    }
}
