/*
 * Drives a singer favorite toggle button backed by the local collect-singer table, whose rows
 * carry a deleted flag and a sort_index. The constructor registers the click listener and restarts
 * a loader with a Bundle that holds the singer id. onLoadFinished marks the button collected (tag
 * = singer_id) only when the row exists and deleted is 0; otherwise the tag is -1. onClick
 * computes the sort index and the collected count up front, disables clicking, plays an animation
 * and then calls syncUncollect or syncCollect. Those send a CollectUpdateApi request and change
 * the local table only on success. Every result callback re-enables clicking unless activity is
 * null, and a failure puts back the previous icon.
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
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.fragment.MelnolinFragment;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Singer;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.restapi.CollectUpdateApi;
import animation.AnimatedClickHelper;

public class CollectSingerListener implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	private final String logTag = CollectSingerListener.class.getSimpleName();
	/**
	 * Bundle keys. onCreateLoader builds a loader only when the type key is present; the stored
	 * type value 1 is never read.
	 */
	private final String collectTypeKey = "ARGS_COLLECT_TYPE";
	private final String collectIdKey = "ARGS_COLLECT_ID";
	private ImageView imageView;
	private MelnolinFragment fragment;
	private FragmentActivity activity;

	private Singer singer;

	private final int loaderId = 2;

	/**
	 * Uses fixed artist icons instead of caller-supplied ones. Returns early, with no listener or
	 * loader, when the singer or view is null.
	 */
	public CollectSingerListener(MelnolinFragment fragment, ImageView imageView,
			Parcelable parcelable) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.singer = (Singer) parcelable;
		if (this.singer == null) {
			return;
		}

		// set relative favorite button
		this.imageView = imageView;
		if (this.imageView == null) {
			return;
		}

		if (AccountManager2.getInstance().hasNoPayTypeId()) {
			this.imageView.setVisibility(View.GONE);
		}

		this.imageView.setOnClickListener(this);
		this.imageView.setVisibility(View.VISIBLE);

		Bundle bundle = new Bundle();
		bundle.putString(collectIdKey, this.singer.getId());
		bundle.putInt(collectTypeKey, 1);
		// The Bundle carries the singer id to onCreateLoader, which builds the query from it.
		restartLoader(loaderId, bundle, this);
	}

	/**
	 * Looks for an existing local row, including one marked deleted, to choose between insert and
	 * update. The second request argument tells the server which case applies: 0 when no row
	 * exists, 1 when one does. On success, the server timestamp and sortIndex are written into
	 * values before the write.
	 */
	private void syncCollect(final Uri uri, final String songwriteId,
			final String selection, final String[] selectionArgs,
			final int actionType, final String timestampKeyword,
			final String indexKeyword, final int sortIndex, final ContentValues values) {
		AnalyticsTracker.sendEvent(activity, TrackEvents.addToFavorite,
				TrackEvents.artistKey, null,
				TrackEvents.confirm, TrackEvents.forSongwriter(songwriteId));

		Cursor cursor = activity.getContentResolver().query(uri, null,
				selection, selectionArgs, null);
		if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
			new CollectUpdateApi(activity) {
				@Override
				public void onResult(CollectUpdateApi.Result result,
						ApiResponse status) {
					// activity is assigned only in the constructor, so this guards against
					// getActivity() having returned null then.
					if (activity == null) {
						return;
					}
					imageView.setClickable(true);
					if (result != null && result.isSuccess) {
						values.put(timestampKeyword, result.timestamp);
						values.put(indexKeyword, sortIndex);
						activity.getContentResolver()
								.insert(uri, values);
						Toast.makeText(activity,
								activity.getString(R.string.add_favorite_done),

								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,
								activity.getString(R.string.add_favorite_fail),
								Toast.LENGTH_SHORT).show();
						// The addition failed, so the off icon is shown again.
						setIconResource(R.drawable.btn_favorite_artist_off);
					}
				}

				@Override
				public void onDuplicateLogin(Context context) {
					DuplicateLoginExceptionHandlerActivity.switchUi(context);
				}
			}.request(actionType, 0, songwriteId, sortIndex);
		} else {
			new CollectUpdateApi(activity) {
				@Override
				public void onResult(CollectUpdateApi.Result result,
						ApiResponse status) {
					if (activity == null) {
						return;
					}
					imageView.setClickable(true);
					if (result != null && result.isSuccess) {
						values.put(timestampKeyword, result.timestamp);
						values.put(indexKeyword, sortIndex);
						activity.getContentResolver()
								.update(uri, values, selection, selectionArgs);
						Toast.makeText(activity,
								activity.getString(R.string.add_favorite_done),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,
								activity.getString(R.string.add_favorite_fail),
								Toast.LENGTH_SHORT).show();
						setIconResource(R.drawable.btn_favorite_artist_off);
					}
				}

				@Override
				public void onDuplicateLogin(Context context) {
					DuplicateLoginExceptionHandlerActivity.switchUi(context);
				}
			}.request(actionType, 1, songwriteId, sortIndex);
		}

		// The cursor is needed only to choose the branch, so it is closed as soon as the request
		// has been sent.
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Sends the removal with 2 as the second request argument, where syncCollect uses 0 or 1. On
	 * success it deletes the local row and passes the server timestamp to
	 * MelnolinContentManager.updateNullSingerTimestamp.
	 */
	private void syncUncollect(final Uri uri, final String collectId,
			final int actionType, final String selection,
			final String[] selectionArgs, int sortIndex) {

		AnalyticsTracker.sendEvent(activity, TrackEvents.addToFavorite,
				TrackEvents.artistKey, null,
				TrackEvents.cancelLabel, TrackEvents.forSongwriter(collectId));

		new CollectUpdateApi(activity) {
			@Override
			public void onResult(CollectUpdateApi.Result result,
					ApiResponse status) {
				if (activity == null) {
					return;
				}
				imageView.setClickable(true);
				if (result != null && result.isSuccess) {
					activity.getContentResolver().delete(uri, selection,
							selectionArgs);
					MelnolinContentManager.updateNullSingerTimestamp(
							activity.getContentResolver(), result.timestamp);
					Toast.makeText(activity,
							activity.getString(R.string.remove_favorite_done),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							activity,
							activity.getString(R.string.remove_favorite_fail),
							Toast.LENGTH_SHORT).show();
					setIconResource(R.drawable.btn_favorite_artist_on);
				}
			}

			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}
		}.request(actionType, 2, collectId, sortIndex);
	}

	/**
	 * Counts all rows regardless of their deleted flag; returns 0 when the query returns null.
	 */
	private int countCollected(ContentResolver resolver){

		Cursor cursor = resolver.query(CollectSingerContract.CONTENT_URI, null, null, null, null);
		if (cursor == null){
			return 0;
		}

		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * A live row (deleted <= 0) keeps its stored sort_index, while a missing or deleted row gets
	 * max_sort + 1 and sorts last. Example: with max sort_index 7, a row with deleted=1 gets 8,
	 * and a row with deleted=0 and sort_index 3 keeps 3. The result is also stored on the singer
	 * through setRank. Returns 0 when either query returns null.
	 */
	private int computeSortIndex(ContentResolver resolver, Singer singer){
		int newSortIndex;
		final String id = singer.getId();
		singer.getRank();

		Cursor cursor = resolver.query(CollectSingerContract.CONTENT_URI, null, "singer_id=?", new String[]{id}, null);
		if (cursor == null){
			return 0;
		}
		cursor.moveToFirst();

		Cursor maxIndexCursor = resolver.query(CollectSingerContract.CONTENT_URI, new String[]{"MAX(sort_index) AS max_sort"}, null, null, null);
		if (maxIndexCursor == null){
			cursor.close();
			return 0;
		}
		maxIndexCursor.moveToFirst();

		if (cursor.getCount() == 0){
			if (maxIndexCursor.getCount() == 0){
				newSortIndex = 0;
			}else{
				newSortIndex = maxIndexCursor.getInt(maxIndexCursor.getColumnIndex("max_sort")) + 1;
			}
		}else{
			// getColumnIndexOrThrow throws IllegalArgumentException if the provider omits the
			// column.
			int deleted = cursor.getInt(cursor.getColumnIndexOrThrow("deleted"));
			if (deleted <= 0){
				newSortIndex = cursor.getInt(cursor.getColumnIndexOrThrow("sort_index"));
			}else{
				newSortIndex = maxIndexCursor.getInt(maxIndexCursor.getColumnIndex("max_sort")) + 1;
			}
		}
		cursor.close();
		maxIndexCursor.close();
		singer.setRank(newSortIndex);
		return newSortIndex;
	}

	/**
	 * No fragment-liveness or null-view check, unlike the podcast listener.
	 */
	private void setIconResource(int res) {
		imageView.setImageResource(res);
	}

	@Override
	public void onClick(View v) {
		if (!ActionGate.checkNetwork(activity)) {
			return;
		}
		imageView.setClickable(false);
		if(singer == null){
			return;
		}
		final Uri uri = CollectSingerContract.CONTENT_URI;
		final String collectId = singer.getId();
		final String selection = "singer_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(singer
				.getId()) };

		// Both values are computed before the animation starts, so the callbacks use the table as
		// it was at click time.
		final int sortIndex = computeSortIndex(activity.getContentResolver(), singer);
		int totalCollected = countCollected(activity.getContentResolver()); // how many singers are collected

		// A tag other than -1 means a live row was found, so this click removes the singer.
		if ((Integer) v.getTag() != -1) {
			setIconResource(R.drawable.anim_trace_off);
			AnimatedClickHelper.play(
					imageView,
					new AnimatedClickHelper(
							(AnimationDrawable) imageView.getDrawable(),
							imageView) {
						@Override
						public void onAnimationEnd() {
							syncUncollect(uri, collectId, 1,
									selection, selectionArgs, sortIndex);
						}
					});
		} else {
			// The limit is checked only when adding. Clicking is re-enabled here because no
			// request will run to do it.
			if (!AccountManager2.getInstance().withinSingerLimit(activity, totalCollected)) {
				new AlertDialog.Builder(activity)
						.setMessage("可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。")
						.setPositiveButton(R.string.comment_dialog_confirm,
								null).show();
				imageView.setClickable(true);
				return;
			}

			setIconResource(R.drawable.btn_favorite_artist_animation);

			AnimatedClickHelper.play(
					imageView,
					new AnimatedClickHelper(
							(AnimationDrawable) imageView.getDrawable(),
							imageView) {

						@Override
						public void onAnimationEnd() {
							final ContentValues values = CollectSingerContract.toContentValues(singer);
							// Setting deleted to 0 makes onLoadFinished treat the written row as
							// collected.
							values.put("deleted", 0);
							syncCollect(uri, collectId, selection,
									selectionArgs, 1,
									"ts",
									"sort_index", sortIndex, values);
						}
					});
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// A loader is built only for a Bundle that carries the type key, as the constructor's
		// does; otherwise this returns null. An empty singer id leaves the URI null.
		if (args != null && args.containsKey(collectTypeKey)) {
			imageView.setEnabled(false);
			final String singerId = args.getString(collectIdKey);
			Uri loadUri;
			String selection;
			String[] selectionArgs;
			if (!TextUtils.isEmpty(singerId)) {
				loadUri = CollectSingerContract.CONTENT_URI;
				selection = "singer_id=?";
				selectionArgs = new String[] { String.valueOf(singerId) };
			} else {
				loadUri = null;
				selection = null;
				selectionArgs = null;
			}
			loader = new CursorLoader(activity, loadUri, null, selection,
					selectionArgs, null);
		}
		return loader;
	}

	private Loader<Cursor> restartLoader(int id, Bundle args,
										  LoaderManager.LoaderCallbacks<Cursor> callback) {
		return LoaderManager.getInstance(fragment).restartLoader(id, args, callback);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case loaderId:
			// The singer counts as collected only when its row exists and deleted is 0; a row
			// marked deleted shows the off icon with tag -1.
			if (data != null && data.moveToFirst() && data.getColumnIndex("singer_id") > 0 && data.getInt(data.getColumnIndex("deleted")) == 0) {
				Log.d(logTag, "2  " + data.getInt(data
						.getColumnIndex("singer_id")));
				imageView.setTag(data.getInt(data
						.getColumnIndex("singer_id")));
				setIconResource(R.drawable.btn_favorite_artist_on);
			} else {
				imageView.setTag(-1);
				setIconResource(R.drawable.btn_favorite_artist_off);
			}
			// Enabled here because onCreateLoader disabled the button while the query ran.
			imageView.setEnabled(true);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

}
