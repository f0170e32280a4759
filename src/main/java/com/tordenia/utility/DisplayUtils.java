/*
 * Converts dp, pixel and resource values and reads screen, bar and view sizes. Screen height and
 * width come from maximum window metrics when DeviceUtility.isAtLeastApi31 is true, and otherwise
 * from the real metrics of the default display. getUsableHeight subtracts the status-bar and
 * navigation-bar heights, which are read from system dimen resources by name, and getScreenRatio
 * divides the width by that usable height. The screen-size and view-measuring methods catch
 * exceptions and return 0 instead of throwing.
 */
package com.tordenia.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

/**
 * Display-related utility methods: dimension conversion and screen metrics.
 */
public class DisplayUtils {

    public static final String TAG = "j";

    /** Returns the device screen density scale factor. */
    public static float getDensity(Context context) {
        // density is the dp-to-px factor for this context's resources, so 2.75 means one dp covers
        // 2.75 pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    /** Converts an integer resource value to a 0–1 fraction (value / 100). */
    public static float getIntegerPercent(Resources res, int id) {
        return (float) res.getInteger(id) / 100f;
    }

    /** Returns the ratio of two integer resource values. */
    public static float getIntegerRatio(Resources res, int id1, int id2) {
        // Both values are cast before dividing, so 16 and 9 give about 1.778. A zero second value
        // gives Infinity, or NaN when both are zero, instead of an exception.
        return (float) res.getInteger(id1) / (float) res.getInteger(id2);
    }

    /** Returns a float resource value (an item of format="float", e.g. a dimen or integer ratio). */
    public static float getFloat(Resources res, int id) {
        TypedValue value = new TypedValue();
        // Passing true follows references to the final value. getFloat reinterprets the raw data
        // as a float, so the result is only meaningful for float-format items.
        res.getValue(id, value, true);
        return value.getFloat();
    }

    /** Returns a fraction resource as a 0–1 value ("80%" gives 0.8). */
    public static float getFraction(Resources res, int id) {
        // Base and parent base are both 1, so "80%p" also gives 0.8.
        return res.getFraction(id, 1, 1);
    }

    /** Rounds a size in pixels to whole pixels. */
    public static int toPixelSize(float px) {
        // Adding 0.5 before the cast rounds positive sizes to the nearest pixel, so 43.5 becomes
        // 44. The cast truncates toward zero, so -1.7 becomes -1.
        return (int) (px + 0.5f);
    }

    /** Converts device independent pixels to display pixels */
    public static float dpToPx(Context context, float dp) {
        // With density 2.75, 16 dp gives 44.0. The result is not rounded; use toPixelSize to get
        // whole pixels.
        return dp * getDensity(context);
    }

    /** Returns the usable screen height without status bar and navigation bar heights. */
    public static float getUsableHeight(final Context context) {
        float fUsableHeight = 0;
        try {
            // With a 2400 px screen, a 63 px status bar and a 126 px navigation bar this gives
            // 2211. Any exception leaves 0.
            fUsableHeight = getScreenHeight(context) - (float) (getStatusBarHeight(context) + getNavigationBarHeight(context));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fUsableHeight;
    }

    /** Returns the height of the device's physical display in pixels. */
    public static float getScreenHeight(final Context context) {
        if (context == null) {
            return 0;
        } else {
            float fOrgWidthDisplayHeight = 0;
            //get actual screen height
            try {
                if (DeviceUtility.isAtLeastApi31()) {
                    WindowMetrics wm = getWindowMetrics(context);
                    if (wm != null) {
                        // The bottom edge of the maximum bounds is used as the height, which
                        // matches it when the bounds start at zero. A null metrics object or an
                        // exception leaves 0.
                        fOrgWidthDisplayHeight = wm.getBounds().bottom;
                    }
                } else {
                    // Real metrics include the system bars, so this is the full panel height in
                    // the current orientation.
                    fOrgWidthDisplayHeight = getRealDisplayMetrics(context).heightPixels;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fOrgWidthDisplayHeight;
        }
    }

    /**
     * Mirrors getScreenHeight but uses the right edge or widthPixels. A null context, null window
     * metrics or any exception gives 0.
     */
    public static float getScreenWidth(final Context context) {
        if (context == null) {
            return 0;
        } else {
            float fOrgScreenWidth = 0;
            try {
                if (DeviceUtility.isAtLeastApi31()) {
                    WindowMetrics wm = getWindowMetrics(context);
                    if (wm != null) {
                        fOrgScreenWidth = wm.getBounds().right; //get actual screen width
                    }
                } else {
                    fOrgScreenWidth = getRealDisplayMetrics(context).widthPixels;  //get actual screen width
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fOrgScreenWidth;
        }

    }

    public static float getScreenRatio(final Activity activity) {
        if (activity == null) {
            return 0;
        }
        float fRatio;
        float fOrgScreenHeight = getUsableHeight(activity);
        float fOrgScreenWidth = getScreenWidth(activity);
        // For example, 1080 over 2211 gives about 0.488. A usable height of 0 yields Infinity or
        // NaN instead of an exception.
        fRatio = fOrgScreenWidth / fOrgScreenHeight;

        Log.e(TAG, "fOrgScreenDisplayHeight: " + fOrgScreenHeight);
        Log.e(TAG, "fOrgScreenWidth:         " + fOrgScreenWidth);
        Log.e(TAG, "Ratio: " + fRatio);
        return fRatio;
    }

    public static int getViewMeasuredHeight(final View view) {
        if (view == null) {
            return 0;
        }
        int h = 0;
        try {
            // UNSPECIFIED on both axes lets the view report the height it wants with no parent
            // limit. The call runs a real measure pass, which replaces the view's stored measured
            // size.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            h = view.getMeasuredHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return h;
    }

    public static DisplayMetrics getFragmentDisplayMetrics(final Fragment fragment) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            final Resources res = fragment.getResources();
            // Fragment.getResources throws when the fragment is not attached to a context. In that
            // case the catch returns a fresh DisplayMetrics whose fields are still zero.
            return res.getDisplayMetrics();
        } catch (Exception e) {
            e.printStackTrace();
            return displayMetrics;
        }
    }

    @RequiresApi(api = 31)
    public static WindowMetrics getWindowMetrics(final Context context) {
        // A window context on the same display is needed to get a WindowManager that offers
        // maximum window metrics. getDisplay throws for contexts that are not tied to a display,
        // and the screen-size callers catch this.
        Context windowContext = context.createWindowContext(context.getDisplay(), WindowManager.LayoutParams.TYPE_APPLICATION, null);
        WindowManager windowManager = windowContext.getSystemService(WindowManager.class);
        return windowManager.getMaximumWindowMetrics();
    }

    public static DisplayMetrics getRealDisplayMetrics(final Context context) {
        WindowManager windowManager = null;
        // An Activity's own window manager is preferred, and other contexts use WINDOW_SERVICE.
        // Nothing is caught here, so any failure reaches the caller.
        if (context instanceof Activity) {
            windowManager = ((Activity) context).getWindowManager();
        } else {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getAttrDimensionPixelSize(final Context context, final int attr) {
        try {
            TypedValue attribute = new TypedValue();
            // resolveAttribute returns false when the theme lacks the attribute, which gives 0.
            // Otherwise the dimension is converted to whole pixels using this context's display
            // metrics.
            if (context.getTheme().resolveAttribute(attr, attribute, true)) {
                return TypedValue.complexToDimensionPixelSize(attribute.data, context.getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getStatusBarHeight(final Context context) {
        if (context == null) {
            return 0;
        }
        int statusBarHeight = 0;
        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform defines no such dimen, so the height stays 0.
        // The value is the system resource size, not a measured inset.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static boolean hasNavigationBar(final Context context) {
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
            boolean hasSoftwareKeys = false;
            if (resourceId == 0) {
                // When the platform flag is missing, a device without a permanent menu key is
                // assumed to show on-screen keys.
                hasSoftwareKeys = !ViewConfiguration.get(context).hasPermanentMenuKey();
                return hasSoftwareKeys;
            } else {
                boolean isDeviceHasNavigationBar = res.getBoolean(resourceId);
                // "1" forces the navigation bar off, "0" forces it on
                String sNavBarOverride = getQemuMainKeys();
                if ("1".equals(sNavBarOverride)) {
                    hasSoftwareKeys = false;
                } else if ("0".equals(sNavBarOverride)) {
                    hasSoftwareKeys = true;
                } else {
                    hasSoftwareKeys = isDeviceHasNavigationBar;
                }
                return hasSoftwareKeys;
            }
        } catch (Exception e) {
            // Any failure, including a null context, reports no bar, so getNavigationBarHeight
            // returns 0.
            e.printStackTrace();
            return false;
        }
    }

    private static String getQemuMainKeys() {
        String value = null;
        // The property is read only on emulators. Elsewhere the method returns null, which
        // hasNavigationBar treats as no override.
        if (DeviceUtility.isEmulator()) {//get navigation bar state for emulator use reflection.
            try {
                final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                //Parameters Types
                @SuppressWarnings("rawtypes")
                final Class[] paramTypes = new Class[1];
                paramTypes[0] = String.class;
                final Method get = SystemProperties.getDeclaredMethod("get", paramTypes);
                get.setAccessible(true);
                //Parameters
                final Object[] params = new Object[1];
                params[0] = new String("qemu.hw.mainkeys");
                // get is static, so it is invoked with a null receiver. Any reflection failure is
                // caught as Throwable and leaves the value null.
                value = (String) get.invoke(null, params);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static int getNavigationBarHeight(final Context context) {
        // The system dimen is returned only when hasNavigationBar reports a bar. In any other
        // case, or when the dimen is missing, the result is 0.
        if (hasNavigationBar(context)) {
            final Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    public static String getResourcesUrl(final Context context, final int drawableId) {
        ContentResolver resolver = context.getContentResolver();
        Uri drawableUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +  "://" +
        context.getResources().getResourcePackageName(drawableId) + "/" +
        context.getResources().getResourceTypeName(drawableId) + "/" +
        context.getResources().getResourceEntryName(drawableId));
        Log.e(TAG, "getResourcesUrl: " + drawableUri.toString());
        return drawableUri.toString();
    }


}
