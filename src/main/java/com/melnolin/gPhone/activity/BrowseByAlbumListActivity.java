/*
 * Shows the collected albums in a cursor-backed list, with a footer that stays hidden until the
 * list reports that it has loaded. onCreate passes the list fragment its query through argument
 * keys: the collect-album content URI, rows whose deleted flag is not 1, sorted by sort_index
 * descending, plus an empty-list message. It also registers itself as the load listener.
 * onLoadFinished fills the footer with the album count and the delete, sort and pin buttons, and
 * shows it only when the list is non-empty. The delete and sort buttons both pass the click guard,
 * send an analytics event and then open their own screen. onStart and onStop report the activity
 * to the analytics tracker.
 */
package com.melnolin.gPhone.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.model.Album;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.CursorAlbumListFragment;
import com.melnolin.gPhone.view.FooterFragment;
import com.melnolin.gPhone.widget.CheckUi;

import java.util.ArrayList;

/**
 * Activity that show all collected albums.
 * 
 * 
 */
public class BrowseByAlbumListActivity extends MenuFragmentActivity implements
    CursorAlbumListFragment.OnLoadFinishedListener {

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
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_collect_view_list);
    // The list and footer fragments are added only when the root content view is found.
    if (findViewById(android.R.id.content) != null) {
      FragmentManager fm = getSupportFragmentManager();
      CursorAlbumListFragment list = new CursorAlbumListFragment();
      Bundle bundle = new Bundle();
      bundle.putParcelable("CONTENT_URI", CollectAlbumContract.CONTENT_URI);
      bundle.putString("SELECTION", "deleted!=1");
      bundle.putString("SORT_ORDER", "sort_index DESC");
      bundle.putString("EMPTY_TEXT", "還沒收藏任何專輯喔！");
      list.setArguments(bundle);
      list.setOnLoadFinishedListener(this);
      fm.beginTransaction().replace(R.id.list, list).commit();

      FooterFragment footer = new FooterFragment();
      fm.beginTransaction().replace(R.id.footer, footer).commit();
      // Hidden at first, so an empty collection shows only the list's empty text and no footer.
      findViewById(R.id.footer).setVisibility(View.GONE);
    }
  }

  private View.OnClickListener delBtnListener = new View.OnClickListener() {

    public void onClick(View view) {
      if (CheckUi.isRedayOnClick(BrowseByAlbumListActivity.this)) {
    	  MelnolinTracker.getInstance(BrowseByAlbumListActivity.this).sendEventToGA("UI操作",
    	          "點擊", "14.3 刪除", Long.valueOf(1));
        DeleteCollectAlbumActivity.switchUi(
            BrowseByAlbumListActivity.this,
            getResources().getString(R.string.TITLE_DeleteCollect));
      }
    }
  };

  private View.OnClickListener sortBtnListener = new View.OnClickListener() {

    public void onClick(View view) {
      if (CheckUi.isRedayOnClick(BrowseByAlbumListActivity.this)) {
    	  MelnolinTracker.getInstance(BrowseByAlbumListActivity.this).sendEventToGA("UI操作",
    	          "點擊", "14.4 排序", Long.valueOf(1));
        SortedCollectAlbumActivity.switchUi(
            BrowseByAlbumListActivity.this,
            getResources().getString(R.string.TITLE_SortedCollect));
      }
    }
  };

  @Override
  public void onLoadFinished(ArrayList<Album> list) {
    Log.e(BrowseByAlbumListActivity.class.getSimpleName(), "onloadfinished");
    if (list.size() > 0) {
      FragmentManager fm = getSupportFragmentManager();
      FooterFragment footer = (FooterFragment) fm
          .findFragmentById(R.id.footer);
      footer.setCountTextAlbum(list.size());
      footer.setDeleteButton(delBtnListener);
      footer.setSortButton(sortBtnListener);
      // The pin button gets 10 with null id and title, whereas the playlist screen passes its pin
      // id and title.
      footer.setPinButton(10, null, null);
      findViewById(R.id.footer).setVisibility(View.VISIBLE);
    } else {
      // Hides the footer again if a later load returns an empty list, for example after every
      // album was deleted.
      findViewById(R.id.footer).setVisibility(View.GONE);
    }
  }
}
