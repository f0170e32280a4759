package com.melnolin.gPhone;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.LoggedInBackend.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the main screen as the screen tests open it, and what they read off a screen and
 * how they tap it.
 */
public class Screens {

    /** What the app asks for at its start, granted as a user who allowed it all. */
    public static void grantStartPermissions(Application context) {
        shadowOf(context).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The main screen, once its first second has run. */
    public static MenuDrawerActivity openMainScreen() {
        MenuDrawerActivity activity = Robolectric.buildActivity(MenuDrawerActivity.class).setup().get();
        idle(1100);
        return activity;
    }

    /** The page the main screen shows. */
    public static Fragment page(FragmentActivity activity) {
        idle(100);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The first descendant RecyclerView showing an adapter of this type, or null. */
    public static <T> T adapterOf(View view, Class<T> type) {
        if (view instanceof RecyclerView && type.isInstance(((RecyclerView) view).getAdapter())) {
            return type.cast(((RecyclerView) view).getAdapter());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = adapterOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list adapter of a type once it holds items. */
    public static <T extends RecyclerViewListAdapter<?>> T filled(View view, Class<T> type) {
        waitFor(() -> adapterOf(view, type) != null && adapterOf(view, type).getDataCount() > 0);
        return adapterOf(view, type);
    }

    /** Every text shown under the view, depth first, added to out. */
    public static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** A web page as a web view gets it from the server: Robolectric's web views load none. */
    public static String webPage(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The links of a web page, as the web view hands them to its client. */
    public static List<String> links(String html) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) out.add(m.group(1).replace("&amp;", "&"));
        return out;
    }

    /** Lays a view out as a 1080x1920 phone screen shows it. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static long lastTap;

    /**
     * Taps a view; taps closer than a second apart are dropped as the app drops them, by the
     * looper's clock or by the wall clock.
     */
    public static void tap(View view) {
        idle(1100);
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        lastTap = System.currentTimeMillis();
        assertTrue(view.performClick());
        idle(100);
    }
}
