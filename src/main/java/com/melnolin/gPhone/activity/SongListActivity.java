/*
 * Shows a song list described by the intent extras in a SongListFragment. The footer stays hidden
 * until the fragment reports a non-empty load. The footer is then set up with plus, download, an
 * optional pin button and the song count. onStart and onStop report the screen's start and stop to
 * MelnolinTracker.
 */
package com.melnolin.gPhone.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.model.Song;
import com.melnolin.gPhone.view.FooterFragment;
import com.melnolin.gPhone.view.SongListFragment;

import java.util.ArrayList;

public class SongListActivity extends SingleFragmentActivity implements SongListFragment.OnLoadFinishedListener {

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getIntent().getExtras();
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
        setContentView(R.layout.activity_song_list);
        Bundle bundle = getIntent().getExtras();
        if (findViewById(android.R.id.content) != null) {
            // Create a new Fragment to be placed in the activity layout
        	FragmentManager fm = getSupportFragmentManager();
        	// An existing fragment is reused after recreation, which avoids adding a second copy.
        	// The listener is set again on every create.
        	SongListFragment list = (SongListFragment) fm.findFragmentById(R.id.list);
        	if (list == null) {
        		list = new SongListFragment();
        		list.setArguments(bundle);
        		fm.beginTransaction().add(R.id.list, list).commit();
        	}
        	list.setOnLoadFinishedListener(this);
        	FooterFragment footer = new FooterFragment();
        	fm.beginTransaction().replace(R.id.footer, footer).commit();
        	// Stays hidden until onLoadFinished gets at least one song.
        	findViewById(R.id.footer).setVisibility(View.GONE);
        }
	}
	
	@Override
	public void onLoadFinished(ArrayList<Song> list) {
        if (list.size() > 0) {
        	FragmentManager fm = getSupportFragmentManager();
        	FooterFragment footer = (FooterFragment) fm.findFragmentById(R.id.footer);
        	Bundle bundle = getIntent().getExtras();
        	String title = bundle.getString(getString(R.string.TITLE_KEY));
        	// When the extras contain this key, its title replaces TITLE_KEY's title for the plus
        	// button.
        	if (bundle.containsKey("titleFromHotListActivity")) {
        		title = bundle.getString("titleFromHotListActivity");
        	}
        	footer.setPlusButton(title, list);
        	footer.setDownloadButton(list);
        	// The pin button is set up only when type, id and title are all present.
        	if (bundle.containsKey(getString(R.string.TYPE_KEY))
    				&& bundle.containsKey(getString(R.string.ID_KEY))
    				&& bundle.containsKey(getString(R.string.TITLE_KEY))) {
        		footer.setPinButton(bundle.getInt(getString(R.string.TYPE_KEY)), 
        						   bundle.getString(getString(R.string.ID_KEY)), 
        						   bundle.getString(getString(R.string.TITLE_KEY)));
        	}
        	footer.setCountTextSong(list.size());
        	findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }
	}
}
