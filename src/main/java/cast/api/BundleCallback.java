/*
 * Binder interface with a single callback that hands over a Bundle result.
 */
package cast.api;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleCallback extends IInterface {
    void onResult(Bundle bundle);
}
