/*
 * Drives the collect toggle for one album on a fragment's layout, keeping the button's icon and
 * tag in step with a CollectAlbumContract row and the server. initView must run first: it binds
 * the views, registers the click handler and starts loader 2, whose result sets the icon and
 * stores the row's album_id, or -1, as the button tag. A click reads that tag to choose removal or
 * addition, plays an icon animation, then calls CollectUpdateApi. The local provider row is
 * inserted, updated or deleted only after a successful server result, and the button stays
 * unclickable until that callback runs.
 */
package com.melnolin.gPhone.listener;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.parcelable.CollectAlbumParcelData;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Album;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.restapi.CollectUpdateApi;
import animation.AnimatedClickHelper;

public class CollectAlbumListener implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = CollectAlbumListener.class.getSimpleName();

    /**
     * This is the owning fragment. Its activity supplies the ContentResolver, the loader scope and
     * the context for API calls, toasts and dialogs, so each API callback checks that activity
     * before touching views.
     */
    private Fragment fragment ;
    private View rootView;
    /**
     * Assigned in initView. Its tag also holds the loaded state: -1 when the album is not
     * collected, otherwise the album_id read from the cursor, which onClick depends on.
     */
    private RelativeLayout collectButton;
    private ImageView iconView;
    /**
     * Expected to contain a CollectAlbumParcelData under CollectAlbumParcelData.TAG.
     * onCreateLoader builds no loader without it, and onClick reads the album from it.
     */
    private Bundle args;

    public CollectAlbumListener(Fragment fragment, View rootView, Bundle args){
        this.fragment = fragment;
        this.rootView = rootView;
        this.args = args;
    }

    /**
     * Adds the album to the collection. The server is asked first, and the local row is written
     * only from a successful onResult. Whether a matching local row exists decides both calls:
     * with none, request code 0 and an insert; with one, code 1 and an update using the same
     * selection. A null cursor is handled exactly like an empty one.
     */
    private void saveCollectAlbum(
        final Uri uri,
        final String collectName,
        final String selection,
        final String[] selectionArguments,
        final int count,
        final String timestampColumn,
        final String sortIndexColumn,
        final int sortIndex,
        final ContentValues value)
    {
        AnalyticsTracker.sendEvent( fragment.getActivity(),
                                    TrackEvents.addToFavorite,
                                    TrackEvents.albumKey,
                                    null ,
                                    TrackEvents.confirm,
                                    TrackEvents.forAlbum(collectName));

        Cursor cursor;
        cursor = fragment.getActivity().getContentResolver().query( uri,
                                                                    null,
                                                                    selection,
                                                                    selectionArguments,
                                                                    null);
        if (null == cursor) {
            new CollectUpdateApi(fragment.getActivity()) {
                @Override
                public void onResult(Result result, ApiResponse response) {
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        collectButton.setClickable(true);
                        if (null != result && result.isSuccess) {
                            // value already carries deleted = 0 from onClick; the server timestamp
                            // and the chosen sort index are added just before the write.
                            value.put(timestampColumn, result.timestamp);
                            value.put(sortIndexColumn, sortIndex);
                            // add to collection
                            fragment.getActivity().getContentResolver().insert(uri, value);
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.collect_album_hint_add), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.saved_error), Toast.LENGTH_SHORT).show();
                            // On failure the icon goes back to the not-collected image, undoing
                            // the animated image set in onClick. The tag is not touched, so it
                            // stays -1 and the next click tries to add again.
                            setIconResource(R.drawable.new_ico_favorite);
                        }
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }.request(count, 0, collectName, sortIndex );
            return;
        }
        
        // The cursor is used only for its row count. It is closed below, after the request has
        // been started, and the request itself never reads it.
        cursor.moveToFirst();

        if (0 == cursor.getCount()) {
            new CollectUpdateApi(fragment.getActivity()) {
                @Override
                public void onResult(Result result, ApiResponse response) {
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        collectButton.setClickable(true);
                        if (null != result &&  result.isSuccess) {
                            value.put(timestampColumn, result.timestamp);
                            value.put(sortIndexColumn, sortIndex);
                            // add to collection
                            fragment.getActivity().getContentResolver().insert(uri, value);
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.collect_album_hint_add), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.saved_error), Toast.LENGTH_SHORT).show();
                            setIconResource(R.drawable.new_ico_favorite);
                        }
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }.request(count, 0, collectName, sortIndex);
        } else {
            // An existing row may be one flagged deleted, which getSortIndex treats as removed.
            // Because value has deleted = 0, this update both revives such a row and refreshes its
            // timestamp and sort index.
            new CollectUpdateApi(fragment.getActivity()) {
                @Override
                public void onResult(Result result, ApiResponse response) {
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        collectButton.setClickable(true);
                        if (null != result && result.isSuccess) {
                            value.put(timestampColumn, result.timestamp);
                            value.put(sortIndexColumn, sortIndex);
                            // update the existing row
                            fragment.getActivity().getContentResolver().update(uri, value, selection, selectionArguments);
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.collect_album_hint_add), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.saved_error), Toast.LENGTH_SHORT).show();
                            setIconResource(R.drawable.new_ico_favorite);
                        }
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }.request(count, 1, collectName, sortIndex);
        }

        if (null != cursor && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Removes the album by sending request code 2 to the server. Only a successful result deletes
     * the matching local rows and passes the server timestamp to updateNullAlbumTimestamp. On
     * failure the collected icon love_mas comes back, which is the image onLoadFinished shows for
     * a collected album.
     */
    private void deleteCollectAlbum( final Uri uri,
                                     final String collectName,
                                     final int count,
                                     final String where,
                                     final String[] selectionArguments,
                                     final int sortIndex) {

        AnalyticsTracker.sendEvent( fragment.getActivity(),
                                    TrackEvents.addToFavorite,
                                    TrackEvents.albumKey,
                                    null ,
                                    TrackEvents.cancelLabel,
                                    TrackEvents.forAlbum(collectName));

        new CollectUpdateApi(fragment.getActivity()) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    collectButton.setClickable(true);
                    if (null != result && result.isSuccess) {
                        fragment.getActivity().getContentResolver().delete(uri, where, selectionArguments);
                        MelnolinContentManager.updateNullAlbumTimestamp(fragment.getActivity().getContentResolver(),
                                                                      result.timestamp);
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.collect_album_hint_remove), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
                        setIconResource(R.drawable.love_mas);
                    }
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }
        }.request( count, 2, collectName, sortIndex);
    }

    /**
     * Counts every row in the collect table with no selection, so rows flagged deleted are
     * included. The result feeds the album-limit check in onClick, and a null cursor counts as 0.
     */
    private int  countCollects(ContentResolver contentResolver) {
        Cursor cursor;
        int count = 0;

        cursor = contentResolver.query( CollectAlbumContract.CONTENT_URI,
                                        null,
                                        null,
                                        null,
                                        null);

        if (null == cursor) {
            return 0;
        }
        cursor.moveToFirst();

        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Chooses the sort position for the row whose album_id equals the album's title: its stored
     * sort_index when a live row exists, otherwise one past the current maximum. For example, with
     * max_sort 7, an album with no row, or with a row whose deleted value is above 0, gets 8,
     * while a live row with sort_index 3 keeps 3. A null result from either query gives 0.
     */
    private int getSortIndex(ContentResolver contentResolver, Album album) {
        Log.e(TAG, "getSortIndex");
        Cursor cursor;
        Cursor maxIndex;
        int songCount = 0;
        int sortIndex = 0;
        String albumName = album.getTitle();
        songCount =  album.getSongCount();
        cursor = contentResolver.query( CollectAlbumContract.CONTENT_URI,
                                        null,
                                        "album_id=?",
                                        new String[]{albumName},
                                        null);

        if (null == cursor) {
            return 0;
        }
        cursor.moveToFirst();

        // 取得目前最大的排序值
        maxIndex = contentResolver.query( CollectAlbumContract.CONTENT_URI,
                                          new String[] {"MAX(sort_index) AS max_sort"},
                                          null,
                                          null,
                                          null);
        // The first cursor is closed here so it does not leak on this early return.
        if (null == maxIndex) {
            cursor.close();
            return 0;
        }
        maxIndex.moveToFirst();

        if (0 == cursor.getCount()) {
            if (0 != maxIndex.getCount()) {
                sortIndex = 1 + maxIndex.getInt(maxIndex.getColumnIndex("max_sort"));
            }
        }else {
            if ((cursor.getInt( cursor.getColumnIndexOrThrow("deleted")) > 0)) {
                sortIndex = 1+ maxIndex.getInt(maxIndex.getColumnIndex("max_sort"));
            } else {
                sortIndex = cursor.getInt(cursor.getColumnIndexOrThrow("sort_index"));
            }
        }

        cursor.close();
        maxIndex.close();

        album.setSongCount(sortIndex);
        return sortIndex;
    }

    /**
     * Must be called before any other method, because it assigns collectButton and iconView, which
     * every callback dereferences. The button shows the not-collected icon until loader 2 reports.
     * When hasNoPayTypeId is true the button is hidden, but the loader is still started. If the
     * layout has no collect button, neither the listener nor the loader is set up.
     */
    public void initView() {
        collectButton = (RelativeLayout) rootView.findViewById(R.id.collect_button);
        iconView = (ImageView) rootView.findViewById(R.id.collect_button_image);
        setIconResource(R.drawable.new_ico_favorite);
        if (null != collectButton) {
            collectButton.setOnClickListener(this);

            if (AccountManager2.getInstance().hasNoPayTypeId()) {
                collectButton.setVisibility(View.GONE);
            }

            // Loader id 2 is the id onLoadFinished switches on, and the same args bundle is handed
            // to onCreateLoader.
            LoaderManager.getInstance(fragment).initLoader(2, args, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.e(TAG, "onLoadFinished");
        switch (loader.getId()) {
            case 2:
            {
                // Treats the album as collected only when a first row exists, the album_id column
                // index is above 0, and the row's deleted value is 0. Any other outcome, including
                // a null cursor, shows the not-collected state. Re-enabling the button at the end
                // closes the disabled period begun in onCreateLoader, so clicks reach onClick only
                // after a tag has been set.
                if (null != cursor
                    && cursor.moveToFirst()
                    && cursor.getColumnIndex("album_id") > 0
                    && cursor.getInt(cursor.getColumnIndex("deleted")) == 0)
                {
                    collectButton.setTag(cursor.getInt(cursor.getColumnIndex("album_id")));
                    setIconResource(R.drawable.love_mas);
                } else {
                    collectButton.setTag(-1);
                    setIconResource(R.drawable.new_ico_favorite);
                }
                collectButton.setEnabled(true);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Toggles the collect state. The network check comes first, so nothing is done offline.
        // After that the button stays unclickable until the API callback, or one of the early
        // returns below, makes it clickable again.
        switch (view.getId()) {
            case R.id.collect_button: {
                if (!ActionGate.checkNetwork(fragment.getActivity()))
                    return;

                collectButton.setClickable(false);

                CollectAlbumParcelData data = args.getParcelable(CollectAlbumParcelData.TAG);
                // A missing album ends the click and restores clickability right away, since no
                // request will run to do it later.
                if (null == data.getAlbum()) {
                    collectButton.setClickable(true);
                    return;
                }

                Album album = data.getAlbum();

                final Uri uri = CollectAlbumContract.CONTENT_URI;
                final String collectName = data.getName();
                final int count = data.getCount();
                final String selection = "album_id=?";
                final String[]  selectionArguments = new String[]{
                                                        String.valueOf(album.getTitle()) };
                // sortIndex and collectCount are read from the provider at click time, before the
                // animation starts, so the values sent later reflect the table as it was at the
                // tap.
                final int sortIndex = getSortIndex(fragment.getActivity().getContentResolver(), album);
                int collectCount = countCollects(fragment.getActivity().getContentResolver());
                ContentValues value = CollectAlbumContract.toContentValues(album);
                Log.e(TAG,"sortIndex" + sortIndex);
                // Any tag other than -1 means onLoadFinished found a live row, so this click
                // removes the album; a tag of -1 leads to the add branch.
                if(-1 != (int) view.getTag()) {

                    setIconResource(R.drawable.dk_love_mas);
                    // The drawable just set is cast to AnimationDrawable, and the delete request
                    // starts only from onAnimationEnd.
                    AnimatedClickHelper.play(iconView, new AnimatedClickHelper((AnimationDrawable) (iconView.getDrawable()), iconView) {
                            @Override
                            public void onAnimationEnd() {
                                deleteCollectAlbum(uri, collectName, count, selection, selectionArguments, sortIndex);
                            }
                    });
                } else {

                    // The limit is checked only when adding, and collectCount includes rows
                    // flagged deleted. When the limit is reached, a dialog is shown and the button
                    // is made clickable again, with no animation and no request.
                    if (false == AccountManager2.getInstance().withinAlbumLimit( fragment.getActivity(),
                                                                                collectCount )) {
                        new AlertDialog.Builder(fragment.getActivity())
                                       .setMessage("可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。")
                                       .setPositiveButton( R.string.close,
                                                           null)
                                       .show();

                        collectButton.setClickable(true);
                        return;
                    }

                    // Marks the written row as not deleted, which is the condition onLoadFinished
                    // uses to show it as collected; for an existing deleted row this revives it
                    // through the update path.
                    value.put("deleted", 0);

                    setIconResource(R.drawable.dk_new_ico_favorite);
                    AnimatedClickHelper.play(iconView, new AnimatedClickHelper((AnimationDrawable) (iconView.getDrawable()), iconView) {
                            @Override
                            public void onAnimationEnd() {
                                // ts and sort_index are the column names that saveCollectAlbum
                                // fills from the server timestamp and the computed sort index.
                                saveCollectAlbum( uri, collectName, selection, selectionArguments,
                                                  count, "ts",
                                                  "sort_index",
                                                  sortIndex, value );
                            }
                    });
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = null;
        String selection = null;
        String [] selectionArguments = null;
        if (null != args) {
            if (args.containsKey(CollectAlbumParcelData.TAG)) {
                collectButton.setEnabled(false);
                CollectAlbumParcelData param = args.getParcelable(CollectAlbumParcelData.TAG);
                String id_ = param.getName();

                if (false == TextUtils.isEmpty(id_)) {
                    uri = CollectAlbumContract.CONTENT_URI;
                    selection = "album_id=?";
                    selectionArguments = new String[] { String.valueOf(id_) };
                }

                return new CursorLoader(fragment.getActivity(),
                                        uri,
                                        null,
                                        selection,
                                        selectionArguments,
                                        null);
            }
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    /**
     * Requires initView to have run, since iconView is assigned there.
     */
    private void setIconResource(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    /**
     * Runs the same path as a user tap, including the network check; collectButton must already be
     * bound by initView.
     */
    public void triggerClick() {
        collectButton.performClick();
    }
}
