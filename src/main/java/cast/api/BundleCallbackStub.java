/*
 * Turns an incoming transaction into an onResult call: L accepts only code 1, reads a Bundle from
 * data through l0_2.a with Bundle.CREATOR, calls l0_2.b on data, then passes the Bundle to the
 * subclass's onResult and returns true.
 */
package cast.api;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.cast.l0_2;
import com.google.android.gms.internal.cast.s_2;

public abstract class BundleCallbackStub extends s_2 implements BundleCallback {
    public BundleCallbackStub() {
        super("com.google.android.gms.cast.internal.IBundleCallback");
    }

    @Override // com.google.android.gms.internal.cast.s_2
    protected final boolean L(int transactionCode, Parcel data, Parcel reply, int flags) {
        // Any other code returns false without reading data.
        if (transactionCode != 1) {
            return false;
        }
        Bundle bundle = (Bundle) l0_2.a(data, Bundle.CREATOR);
        l0_2.b(data);
        onResult(bundle);
        return true;
    }
}
