/*
 * Player host that chooses one of two player fragments from the launch extras. The static starters
 * build a Bundle, holding either a list of stream URLs under Video_Url_Array_List or a single URL
 * under MV_URL, and launch passes it on as intent extras. onCreate shows the multi-view fragment
 * when the list key is present and the single player otherwise, giving it those same extras as
 * arguments. Back press releases the single player and sends the pending analytics screen before
 * the normal back handling.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.fragment.EXOPlayerFragment;
import com.melnolin.gPhone.fragment.EXOPlayerMultiViewFragment;
import com.melnolin.gPhone.fragment.MelnolinFragment;
import com.melnolin.livestream.FVLiveStream;

import java.util.ArrayList;

public class EXOPlayerActivity extends AppCompatActivity implements MelnolinFragment.OnFragmentResultListener {

    private static String TAG = EXOPlayerActivity.class.getSimpleName();

    /**
     * Set only on the single-player path. onBackPressed releases the player through it, so it
     * stays null whenever the multi-view fragment is shown.
     */
    private EXOPlayerFragment exoPlayerFragment = null;
    private EXOPlayerMultiViewFragment multiViewFragment = null;
    /**
     * 播放 LiveStream
     */

    public static void startWithStream(Activity activity, FVLiveStream fvLiveStream) {

        // A missing stream, data or scene list, or an empty list, launches nothing.
        if (fvLiveStream == null || fvLiveStream.data == null || fvLiveStream.data.streamingListScene == null) return;
        if (fvLiveStream.data.streamingListScene.size() <= 0) return;

        ArrayList<String> list = new ArrayList<String>();
        for (FVLiveStream.StreamingScene streamingScene : fvLiveStream.data.streamingListScene) {
            // One URL per scene, in list order. A null streamingUrl is added as is.
            list.add(streamingScene.streamingUrl);
            Log.e(TAG, ("FVLiveStream streamingUrl: " + streamingScene.streamingUrl));
        }

        Bundle bundle = new Bundle();
        // This key is what onCreate checks to pick the multi-view fragment, so it must match the
        // key read there.
        bundle.putSerializable("Video_Url_Array_List", list);

        EXOPlayerActivity.launch(activity, bundle);

    }

    /**
     * 播放 MV
     */

    public static void startWithMv(Activity activity, String playID, String mvURL) {

        // A null or empty URL launches nothing. playID is only logged and never reaches the
        // player.
        if (TextUtils.isEmpty(mvURL)) {
            return;
        }

        Log.e(TAG, ("MV playID: " + playID));
        Log.e(TAG, ("MV mvURL: " + mvURL));

        Bundle bundle = new Bundle();
        bundle.putString("MV_URL", mvURL);

        EXOPlayerActivity.launch(activity, bundle);

    }

    private static void launch(Activity activity, Bundle bundle) {

        Intent intent = new Intent(activity, EXOPlayerActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    @Override
    public void onResult(Bundle results) {
    }

    @Override
    public void onBackPressed() {
        if (exoPlayerFragment != null) {
            // Only the single player is cleared and released here. The multi-view fragment gets no
            // call on back press.
            exoPlayerFragment.clearPlayerDrawingCache();
            exoPlayerFragment.releasePlayer();
        }

        AnalyticsTracker.sendPendingScreen(EXOPlayerActivity.this);
        super.onBackPressed();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.e(TAG, "onCreate");

        setContentView(R.layout.activity_exoplayer);
        AnalyticsTracker.restorePendingScreen();

        // The layout is already set, so without an intent the screen shows no fragment.
        if (getIntent() == null) {

            return;

        }

        // With no extras the key check fails and control falls to the single-player branch with
        // null arguments.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("Video_Url_Array_List")) {

            multiViewFragment = new EXOPlayerMultiViewFragment();
            multiViewFragment.setArguments(getIntent().getExtras());

            // commitAllowingStateLoss lets the transaction run even after state has been saved, at
            // the cost that it may not be restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, multiViewFragment)
                    .commitAllowingStateLoss();



        } else {

            // Every other case, including MV_URL or no extras at all, gets the single player.
            exoPlayerFragment = new EXOPlayerFragment();
            exoPlayerFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, exoPlayerFragment)
                    .commitAllowingStateLoss();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

}
