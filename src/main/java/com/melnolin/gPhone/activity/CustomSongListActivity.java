/*
 * Lists the songs of one user playlist, identified by the playlist id extra, and picks one of two
 * sources. The server source is used when the local database has not marked the playlist content
 * as updated, the account is not offline and the network is connected. In that case a
 * SongListFragment requests the playlist, and its load callback replaces the playlist's local song
 * rows and sets the content_updated flag in one batch, so later opens read locally. Otherwise a
 * CursorSongListFragment queries the local songs for that playlist. Both paths end in initFooter,
 * which shows the add, download, pin, delete and sort actions for a non-empty list and hides the
 * footer otherwise.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.CursorSongListFragment;
import com.melnolin.gPhone.view.FooterFragment;
import com.melnolin.gPhone.view.SongListFragment;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

/**
 * Activity that show songs playlist created by user.
 * 
 * 
 */
public class CustomSongListActivity extends MenuFragmentActivity implements
    CursorSongListFragment.OnLoadFinishedListener {

  public static final String ARGS_PLAYLIST_ID = "ARGS_PLAYLIST_ID";

  /**
   * Set in onCreate from the extra; the server callback uses it for the delete selection, the
   * inserted rows and the playlist URI.
   */
  private String playlistId = "";
  private static final String TAG = CustomSongListActivity.class.getName();

  /**
   * Puts the playlist id, title and pin id under the keys that onCreate and initFooter read back;
   * ctx must be an Activity because it is cast to run the slide transition.
   */
  public static void switchUi(Context ctx, String playlistId, String title,
      String pinId) {
    Intent it = new Intent(ctx, CustomSongListActivity.class);
    Bundle b = new Bundle();
    b.putString(ARGS_PLAYLIST_ID, playlistId);
    b.putString(ctx.getString(R.string.TITLE_KEY), title);
    b.putString(ctx.getString(R.string.ID_KEY), pinId);
    it.putExtras(b);
    ctx.startActivity(it);
    ((Activity) ctx).overridePendingTransition(R.drawable.slide_in,
        R.drawable.slide_out);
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
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_customsong_list);
    // The extras are read without a null check, so the activity needs the bundle that switchUi
    // builds.
    Bundle extras = getIntent().getExtras();
    if (findViewById(android.R.id.content) != null) {
      FragmentManager fm = getSupportFragmentManager();
      playlistId = extras.getString(ARGS_PLAYLIST_ID);
      Log.e(TAG,
          "playlist isnetwork:"
              + (!MelnolinAccountManager.getInstance().isOffline() && Utils
                  .networkIsConnected(this)));

      // if the playlist is NOT updated yet in local db, then call server API to
      // insert into local db
      if (!MelnolinContentManager.playlistContentUpdated(
          getContentResolver(), playlistId)
          && !MelnolinAccountManager.getInstance().isOffline()
          && Utils.networkIsConnected(this)) {
        Log.i(TAG, "playlist is NOT updated ");
        SongListFragment list = new SongListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_TAG", "myplaylist_info");
        // The playlistid parameter is appended directly after whatever getAuthIdString returns; no
        // separator is added here.
        bundle.putString(
            "REQUEST_PARAM",
            MelnolinAccountManager.getInstance().getAuthIdString()
                + "playlistid=" + playlistId);
        bundle.putString("PARSER_TAG", "song");
        bundle.putString(
            "playlist_id",
            playlistId);
        list.setArguments(bundle);
        // The server path uses the inner listener, which stores the songs before building the
        // footer; the cursor path below uses this activity's own onLoadFinished.
        list.setOnLoadFinishedListener(songlistfraglistener);
        fm.beginTransaction().replace(R.id.list, list).commit();
      } else {
        // playlist is updated, then get the playlist content through
        // ContentResolver
        Log.i(TAG, "playlist is updated ");

        CursorSongListFragment list = new CursorSongListFragment();
        list.setOnLoadFinishedListener(this);
        Bundle bundle = new Bundle();
        bundle.putParcelable("CONTENT_URI", SongContract.CONTENT_URI);
        bundle.putString("SELECTION",
            "playlist_id=?");
        // The id is bound as a selection argument instead of being joined into the selection text.
        bundle.putStringArray("SELECTION_ARGS", new String[] { playlistId });
        // Ascending here, whereas the collected album and singer lists sort by sort_index
        // descending.
        bundle.putString("SORT_ORDER", "sort_index ASC");
        bundle.putString("EMPTY_TEXT",
            getString(R.string.LABEL_ALLSONGS_NoSongList));
        list.setArguments(bundle);
        fm.beginTransaction().replace(R.id.list, list).commit();
      }

      FooterFragment footer = new FooterFragment();
      fm.beginTransaction().replace(R.id.footer, footer).commit();
      // Kept hidden until one of the two load callbacks calls initFooter with a non-empty list.
      findViewById(R.id.footer).setVisibility(View.GONE);
    }
  }

  public void initFooter(ArrayList<Song> list) {
    if (list.size() > 0) {
      FragmentManager fm = getSupportFragmentManager();
      FooterFragment footer = (FooterFragment) fm
          .findFragmentById(R.id.footer);
      // Declared final so the delete and sort click listeners below can read the same extras.
      final Bundle extras = CustomSongListActivity.this.getIntent()
          .getExtras();
      String title = extras.getString(getString(R.string.TITLE_KEY));
      footer.setPlusButton(title, list);
      footer.setDownloadButton(list);
      // The pin button gets 6 together with the playlist's pin id and title from the extras.
      footer.setPinButton(6,
          extras.getString(getString(R.string.ID_KEY)),
          extras.getString(getString(R.string.TITLE_KEY)));

      footer.setDeleteButton(new View.OnClickListener() {

        public void onClick(View view) {
          if (CheckUi.isRedayOnClick(CustomSongListActivity.this)) {
            // The delete and sort screens receive the ID_KEY extra, which is the pin id given to
            // switchUi and not playlistId.
            String id = extras.getString(getString(R.string.ID_KEY));
            String title = extras
                .getString(getString(R.string.TITLE_KEY));
            MelnolinTracker.getInstance(CustomSongListActivity.this)
                .sendEventToGA("UI操作", "點擊", "14.3 刪除", Long.valueOf(1));
            DeleteSongListActivity.switchUi(
                CustomSongListActivity.this, id, title);
          }
        }
      });

      footer.setSortButton(new View.OnClickListener() {

        public void onClick(View view) {

          // Unlike the delete button, the sort button sends no analytics event before opening its
          // screen.
          if (CheckUi.isRedayOnClick(CustomSongListActivity.this)) {
            String id = extras.getString(getString(R.string.ID_KEY));
            String title = extras
                .getString(getString(R.string.TITLE_KEY));
            SortedSongListActivity.switchUi(
                CustomSongListActivity.this, id, title);
          }
        }
      });
      footer.setCountTextSong(list.size());
      findViewById(R.id.footer).setVisibility(View.VISIBLE);
    } else {

      findViewById(R.id.footer).setVisibility(View.GONE);
    }
  }

  private SongListFragment.OnLoadFinishedListener songlistfraglistener = new SongListFragment.OnLoadFinishedListener() {

    @Override
    public void onLoadFinished(ArrayList<Song> songList) {
      Log.e(TAG, "songlistfragment onloadfinished");
      // The flag is checked again when the download completes; if it is already set, the local
      // rows are left alone and only the footer is built.
      if (!MelnolinContentManager.playlistContentUpdated(
          getContentResolver(), playlistId)) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        Log.i(TAG, "updating " + songList.size() + " songs");

        // The batch first deletes the playlist's existing rows, then inserts each downloaded song,
        // then sets the flag. For example, 3 songs give 1 delete, 3 inserts and 1 update, 5
        // operations in total.
        batch.add(ContentProviderOperation.newDelete(SongContract.CONTENT_URI)
            .withSelection("playlist_id=?",
                new String[] { playlistId }).build());
        for (Song song : songList) {
          ContentValues values = song.getContentValues();
          // Each row is tagged with this playlist id so that the cursor path's playlist_id=?
          // selection finds it later.
          values.put("playlist_id", playlistId);
          batch.add(ContentProviderOperation
              .newInsert(SongContract.CONTENT_URI).withValues(values).build());
        }
        // update the content_updated flag in playlist table
        Uri playlistUri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI,
            playlistId);
        // Setting content_updated makes the next onCreate take the local cursor path instead of
        // calling the server.
        batch.add(ContentProviderOperation.newUpdate(playlistUri)
            .withValue("content_updated", 1).build());

        try {
          Utils.applyBatch(getContentResolver(),
              "com.melnolin.gPhone.provider", batch);
        } catch (RemoteException | OperationApplicationException e) {
          // A failed batch is only logged; the footer is still built from the downloaded list
          // below.
          Log.e(TAG, "update songlist failed...");
        }
      }
      initFooter(songList);
    }
  };

  /**
   * Callback for the local cursor path; the rows are already stored, so it only builds the footer.
   */
  public void onLoadFinished(ArrayList<Song> list) {
    Log.i(TAG, "cursorsonglistfragment onloadfinished");
    initFooter(list);
  }
}
