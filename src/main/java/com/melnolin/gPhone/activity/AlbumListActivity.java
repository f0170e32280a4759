/*
 * Hosts an AlbumListFragment that receives this screen's intent extras as its arguments, plus a
 * footer that stays hidden until the list loads. When the fragment calls back through
 * onLoadFinished with at least one album, the footer shows the album count and, if the extras
 * carry a type, id and title, a pin button. Screen start and stop are reported through
 * MelnolinTracker.
 */
package com.melnolin.gPhone.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.view.AlbumListFragment;
import com.melnolin.gPhone.view.FooterFragment;

import java.util.ArrayList;

public class AlbumListActivity extends SingleFragmentActivity implements
        AlbumListFragment.OnLoadFinishedListener {

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = this.getIntent().getExtras();
        // The screen name sent to analytics is built from the intent extras.
        MelnolinTracker.getInstance(this).sendScreenDefinableNameToGA(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        MelnolinTracker.getInstance(this).sendScreenStopToGA();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_list);
        Bundle bundle = this.getIntent().getExtras();

        if (findViewById(android.R.id.content) != null) {
            FragmentManager fm = getSupportFragmentManager();

            AlbumListFragment list = new AlbumListFragment();
            // The listener must be set before the fragment loads so the footer update below is not
            // missed.
            list.setOnLoadFinishedListener(this);
            list.setArguments(bundle);
            fm.beginTransaction().replace(R.id.list, list).commit();

            FooterFragment footer = new FooterFragment();
            fm.beginTransaction().replace(R.id.footer, footer).commit();
            // Hidden until onLoadFinished sees at least one album.
            findViewById(R.id.footer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(ArrayList<Album> list) {
        // An empty result leaves the footer hidden.
        if (list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            FooterFragment footer = (FooterFragment) fm
                    .findFragmentById(R.id.footer);
            Bundle bundle = this.getIntent().getExtras();

            footer.setCountTextAlbum(list.size());
            // The pin button needs all three extras; if any is missing, only the count is shown.
            if (bundle.containsKey(getString(R.string.TYPE_KEY))
                    && bundle.containsKey(getString(R.string.ID_KEY))
                    && bundle.containsKey(getString(R.string.TITLE_KEY))) {
                footer.setPinButton(bundle.getInt(getString(R.string.TYPE_KEY)),
                        bundle.getString(getString(R.string.ID_KEY)),
                        bundle.getString(getString(R.string.TITLE_KEY)));
            }
            findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }
    }

}
