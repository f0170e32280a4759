/*
 * Shows the songs of a followed playlist, opened through switchUi. It fills the shared footer with
 * add, download, pin and count controls taken from the launch extras. Screen tracking runs between
 * onStart and onStop.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.model.Song;
import com.melnolin.gPhone.view.FooterFragment;

import java.util.ArrayList;

public class TracingSongListActivity extends CustomSongListActivity {

    /**
     * context must be an Activity, because it is cast for the slide transition. The playlist id
     * goes under ARGS_PLAYLIST_ID. The title and id go under the resource-defined keys that
     * initFooter reads back.
     */
    public static void switchUi(Context context, String playlitId, String pinTitle, String pinId) {
        final Intent it = new Intent(context, TracingSongListActivity.class);
        final Bundle extras = new Bundle();
        extras.putString("ARGS_PLAYLIST_ID", playlitId);
        extras.putString(context.getString(R.string.TITLE_KEY), pinTitle);
        extras.putString(context.getString(R.string.ID_KEY), pinId);
        it.putExtras(extras);
        context.startActivity(it);
        ((Activity) context).overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void initFooter(final ArrayList<Song> list) {
        // With an empty list the footer is left as it is, at its layout visibility. Otherwise the
        // intent extras must be present.
        if (list.size() > 0) {
            String TITLE_KEY = getString(R.string.TITLE_KEY); 
            final FragmentManager fm = getSupportFragmentManager();
            FooterFragment footer = (FooterFragment) fm.findFragmentById(R.id.footer);
            Bundle extras = getIntent().getExtras();
            String title = extras.getString(TITLE_KEY);
            footer.setPlusButton(title, list);
            footer.setDownloadButton(list);
            // The pin button gets the same id and title that were passed to switchUi.
            footer.setPinButton(9 ,extras.getString(getString(R.string.ID_KEY)),extras.getString(TITLE_KEY));
            footer.setCountTextSong(list.size());
            findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }
    }

}
