package device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melnolin.MelnolinApi.MelnolinApiHelper;

/**
 * What this device can offer: music recognition needs a microphone, the carrier (FET) sign-in
 * needs a phone line, and a device that is not a handheld (a TV, a car head unit, a watch) gets
 * neither social sign-in nor promotions. The privacy and terms pages come from the API table.
 */
public class DeviceChecker {

    private static boolean hasFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /** No microphone: no music recognition, no recognition shortcut, no auto message. */
    public static boolean isRecognizeUnsupported(Context context) {
        return !hasFeature(context, PackageManager.FEATURE_MICROPHONE);
    }

    /** No phone line, so no sign-in through the carrier. */
    public static boolean isFetBlocked(Context context) {
        return !hasFeature(context, PackageManager.FEATURE_TELEPHONY);
    }

    /** A TV, car head unit or watch rather than a phone or tablet. */
    public static boolean isRestrictedDevice(Context context) {
        return hasFeature(context, PackageManager.FEATURE_LEANBACK)
                || hasFeature(context, PackageManager.FEATURE_AUTOMOTIVE)
                || hasFeature(context, PackageManager.FEATURE_WATCH);
    }

    public static String getPrivacyPolicyUrl(Context context) {
        return MelnolinApiHelper.getRequestUrl(context, "privacy");
    }

    public static String getServiceTermsUrl(Context context) {
        return MelnolinApiHelper.getRequestUrl(context, "terms");
    }
}
