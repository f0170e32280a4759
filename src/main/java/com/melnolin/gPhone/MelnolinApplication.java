/*
 * Initialises account, download and equalizer state when the process starts. It also supplies
 * ExoPlayer data source factories that tag HTTP requests with the app's user agent and a fixed
 * referer header. A billing helper is created on the first request and reused after that.
 */
package com.melnolin.gPhone;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.tordenia.AudioEffectUtility.Model.AllStyleInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.omusicbilling.MelnolinBillingUtility;

import java.util.HashMap;
import java.util.Map;

import app.equalizer.StyleStore;

@SuppressLint("InlinedApi")
public class MelnolinApplication extends MultiDexApplication {
    private static final String TAG = MelnolinApplication.class.getSimpleName();
    /** playlist_id of the recently played songs in the song table, the list the live recently-played page reads */
    public static final String PLAYED_PLAYLIST_ID = "ABC-123";
    public static int counterPrimary = 0;
    public static int counterSecondary = 0;
    protected String appName;

    /**
     * The first call creates the instance, and later calls return that same instance.
     */
    public MelnolinBillingUtility getBillingUtility() {
        if (billingUtility == null) {
            billingUtility = new MelnolinBillingUtility();
        }
        return billingUtility;
    }

    private MelnolinBillingUtility billingUtility = null;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "======= onCreate =======");

        // Application.onCreate runs before any activity, service or receiver is created, so these
        // singletons are ready when those components start.
        AccountManager2.getInstance().loadAccount(this);
        // The older screens and player service read their own account holder, which starts as the
        // not-logged-in account.
        MelnolinAccountManager.getInstance().init(this);
        DownloadMusicHelper.getInstance().init(this);

        // ExoPlayer's Util builds "Sample Player/<app version> (Linux;Android <release>)
        // ExoPlayerLib/<version>". createHttpDataSourceFactory reads this value, so factories must
        // be made after onCreate.
        appName = Util.getUserAgent(this, "Sample Player");

        try {
            // Seeds the equalizer. A style already saved under "equalizer_prefs" is kept.
            // Otherwise the first stored style is saved, and with zero styles nothing is saved.
            // Any failure is only printed, so startup carries on.
            StyleInfo res = StyleStore.loadStyle(this, "equalizer_prefs");
            if (res == null) {
                AllStyleInfo style = StyleStore.loadStyles(this);
                if (style.getStyleCount() > 0) {
                    res = style.getStyle(0);
                    StyleStore.saveStyle(this, "equalizer_prefs", res);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public DataSource.Factory createDataSourceFactory() {
        // DefaultDataSource serves file, asset and content URIs itself and passes http and https
        // URIs to the factory below. Each call builds new factories.
        return new DefaultDataSource.Factory(this, createHttpDataSourceFactory());
    }

    private HttpDataSource.Factory createHttpDataSourceFactory() {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        factory.setUserAgent(appName);
        Map<String, String> header = new HashMap<>();
        header.put("referer", "player.example");
        // Default request properties are sent with every request made by the sources this factory
        // creates.
        factory.setDefaultRequestProperties(header);
        return factory;
    }

}
