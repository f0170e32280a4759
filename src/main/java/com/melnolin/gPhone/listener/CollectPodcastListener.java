/*
 * Drives a podcast favorite toggle button. The constructor makes the button its own click listener
 * and starts a CursorLoader over the local collect-podcast table, filtered by podcast id. When the
 * query finishes, onLoadFinished stores the state in the view's tag (the stored podcast_id when a
 * row exists, -1 otherwise) and sets the matching icon. onClick reads that tag to choose removal
 * or addition, plays a click animation, and only when it ends calls the static removeFromCollect
 * or addToCollect. Those methods call the server first and change the local table only after a
 * successful response. A CollectFailListener lets the caller put the previous icon back when the
 * request fails.
 */
package com.melnolin.gPhone.listener;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.melnolin.model.Podcast;
import com.melnolin.provider.CollectPodcastContract;
import com.melnolin.restapi.AddPodcastApi;
import com.melnolin.restapi.RemovePodcastApi;
import animation.AnimatedClickHelper;

public class CollectPodcastListener implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	private final String logTag = CollectPodcastListener.class.getSimpleName();

	/**
	 * Invoked only when the server response is a failure (null result or status, or an error); it
	 * is not called on success or when the fragment has died. Implementations can use it to undo
	 * an icon changed before the request.
	 */
	public interface CollectFailListener {
		public void onFail();
	}

	private ImageView imageView;
	private MelnolinFragment fragment;
	private FragmentActivity activity;
	private Podcast podcast;
	/**
	 * The two icons shown for each state; the fail callbacks in onClick also use them to revert
	 * the icon.
	 */
	private int uncollectedIconRes;
	private int collectedIconRes;

	/**
	 * Id used with the fragment's LoaderManager; onLoadFinished acts only on a loader with this
	 * id.
	 */
	private final int loaderId = 2;

	/**
	 * Returns early without a click listener or loader when the podcast or view is null, leaving
	 * both icon fields at 0. The parcelable must be a Podcast, or the cast throws
	 * ClassCastException.
	 */
	public CollectPodcastListener(MelnolinFragment fragment,
			ImageView imageView, Parcelable podcast,
			int uncollectedIconRes, int collectedIconRes) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.podcast = (Podcast) podcast;
		if (this.podcast == null) {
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

		this.uncollectedIconRes = uncollectedIconRes;
		this.collectedIconRes = collectedIconRes;

		// Starts the query for this podcast's local row; its result sets the tag and icon before
		// the button is re-enabled.
		restartCollectLoader();
	}

	/**
	 * Does nothing, not even tracking, when the fragment is null or no longer alive. On a
	 * successful response it upserts the podcast with the server timestamp and a sort_index one
	 * past the current maximum, so the podcast sorts last.
	 */
	public static void addToCollect(final MelnolinFragment fragment,
			final Podcast podcast, final CollectFailListener collectFailListener) {
		if (fragment == null || !fragment.isFragmentAlive()) {
			return;
		}

		AnalyticsTracker.sendEvent(fragment.getActivity(), TrackEvents.addToFavorite,
				TrackEvents.podcastChannel, null,
				TrackEvents.confirm, TrackEvents.forPodcast(podcast.getPodcastId()));

		AddPodcastApi api = new AddPodcastApi(fragment.getActivity(), podcast.getPodcastId()) {
			@Override
			public void onResult(
					AddPodcastApi.Result result, ApiResponse status) {
				// Checked again because the response arrives later, and the fragment may have died
				// in the meantime.
				if (fragment == null || !fragment.isFragmentAlive()) {
					return;
				}
				if (result == null || status == null
						|| status.getError() != null) {
					Toast.makeText(
							fragment.getActivity(),
							fragment.getString((R.string.add_favorite_fail)),
							Toast.LENGTH_SHORT).show();
					if (collectFailListener != null) {
						collectFailListener.onFail();
					}
					return;
				}

				final String selection = "podcast_id=?";
				final String[] selectionArgs = new String[] {String
						.valueOf(podcast.getPodcastId()) };

				final ContentValues values = CollectPodcastContract.toContentValues(podcast);
				values.put("timestamp", result.timestamp);
				// Example: if the largest stored sort_index is 4, the row gets 5. An already
				// existing row also receives the new value on update, so it moves to the end.
				values.put("sort_index", nextSortIndex(fragment.getActivity().getContentResolver()));

				Cursor cursor = null;
				try {
					ContentResolver resolver = fragment.getActivity()
							.getContentResolver();
					cursor = resolver.query(
							CollectPodcastContract.CONTENT_URI, null,
							selection, selectionArgs, null);
					if (cursor != null) {
						cursor.moveToFirst();
					}
					// An existing row is updated rather than inserted, which keeps a single row
					// per podcast_id.
					if (cursor != null && cursor.getCount() > 0) {
						fragment.getActivity()
								.getContentResolver()
								.update(CollectPodcastContract.CONTENT_URI,
										values, selection, selectionArgs);
					} else {
						fragment.getActivity()
								.getContentResolver()
								.insert(CollectPodcastContract.CONTENT_URI,
										values);
					}

				} catch (Exception e) {
					// Provider errors are only printed; the success toast below still shows
					// because the server has already accepted the addition.
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}

				Toast.makeText(
						fragment.getActivity(),
						fragment.getString((R.string.add_favorite_done)),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}
		};
		api.request();
	}

	/**
	 * The request's only argument is the auth query followed by "podcast_id=<id>&". The matching
	 * local row is deleted only after a successful response.
	 */
	public static void removeFromCollect(final MelnolinFragment fragment,
			final Podcast podcast, final CollectFailListener collectFailListener) {
		if (fragment == null || !fragment.isFragmentAlive()) {
			return;
		}
		AnalyticsTracker.sendEvent(fragment.getActivity(), TrackEvents.addToFavorite,
				TrackEvents.podcastChannel, null,
				TrackEvents.cancelLabel, TrackEvents.forPodcast(podcast.getPodcastId()));

		new RemovePodcastApi(fragment.getActivity()) {
			@Override
			public void onResult(RemovePodcastApi.Result result,
					ApiResponse status) {
				if (fragment == null || !fragment.isFragmentAlive()) {
					return;
				}
				if (result == null || status == null
						|| status.getError() != null) {
					Toast.makeText(
							fragment.getActivity(),
							fragment.getString(R.string.remove_favorite_fail),
							Toast.LENGTH_SHORT).show();
					if (collectFailListener != null) {
						collectFailListener.onFail();
					}
					return;
				}

				String selection = "podcast_id=?";
				String[] selectionArgs = new String[] { String
						.valueOf(podcast.getPodcastId()) };
				ContentResolver resolver = fragment.getActivity()
						.getContentResolver();
				resolver.delete(CollectPodcastContract.CONTENT_URI, selection,
						selectionArgs);

				Toast.makeText(fragment.getActivity(),
						fragment.getString(R.string.remove_favorite_done),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}
		}.execute(new String[] { AccountManager2.getInstance().buildAuthQuery()
				+ "podcast_id="
				+ podcast.getPodcastId() + "&" });
	}

	/**
	 * Counts every row in the table. Returns 0 when the query returns null, finds no rows or
	 * throws. onClick passes the count to the account limit check before adding.
	 */
	public static int countCollected(ContentResolver resolver){
		Cursor cursor = null;
		try{
			cursor =resolver.query(CollectPodcastContract.CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.getCount() !=0){
				cursor.moveToFirst();
				return cursor.getCount();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Returns the sort index after the current maximum, or 0 when nothing is collected.
	 */
	private static int nextSortIndex(ContentResolver resolver){
		Cursor cursor = null;
		try{
			// Fetches one aggregate column aliased max_sort instead of reading every row.
			cursor =  resolver.query(CollectPodcastContract.CONTENT_URI, new String[]{"MAX(sort_index) AS max_sort"}, null, null, null);
			if (cursor != null && cursor.getCount() != 0){
				cursor.moveToFirst();
				return cursor.getInt(cursor.getColumnIndex("max_sort")) + 1;
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Skips the change once the fragment has died, because fail callbacks can run after the screen
	 * is gone.
	 */
	private void setIconResource(int res) {
		if (fragment == null || !fragment.isFragmentAlive()) {
			return;
		}
		if (imageView == null) {
			return;
		}
		imageView.setImageResource(res);
	}

	@Override
	public void onClick(View v) {
		// Checked first, so no animation plays when the network check fails.
		if(!ActionGate.checkNetwork(activity)){
			return ;
		}

		if (podcast == null) {
			return;
		}
		// A tag other than -1 means onLoadFinished found a local row, so this click removes the
		// podcast; -1 means it adds.
		if ((Integer) v.getTag() != -1) {
			// Setting the animated drawable first makes imageView.getDrawable() below return it.
			// The server request waits until the animation ends.
			setIconResource(R.drawable.img_anim_favorite_porcast_off);
			AnimatedClickHelper.play(
					imageView,
					new AnimatedClickHelper(
							(AnimationDrawable) imageView.getDrawable(),
							imageView) {
						@Override
						public void onAnimationEnd() {
							removeFromCollect(fragment, podcast,
									new CollectFailListener() {
										@Override
										public void onFail() {
											// Removal failed on the server, so the collected icon
											// is shown again.
											setIconResource(collectedIconRes);
										}
									});
						}
					});
		} else {

			// The limit is checked only when adding; removal skips it.
			int count = countCollected(activity.getContentResolver());
			if (!AccountManager2.getInstance().allowAddNewPodcast(activity, count)) {
				// When the limit is reached, a fixed message is shown and the method returns
				// before any icon change or request.
				new AlertDialog.Builder(activity)
						.setMessage("可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。")
						.setPositiveButton(R.string.comment_dialog_confirm,
								null).show();
				return;
			}
			setIconResource(R.drawable.img_anim_favorite_podcasts_on);

			AnimatedClickHelper.play(
					imageView,
					new AnimatedClickHelper(
							(AnimationDrawable) imageView.getDrawable(),
							imageView) {

						@Override
						public void onAnimationEnd() {
							addToCollect(fragment, podcast,
									new CollectFailListener() {

										@Override
										public void onFail() {
											setIconResource(uncollectedIconRes);
										}
									});

						}
					});
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Returns null when no podcast is set; the constructor never starts the loader in that
		// case.
		if (podcast == null) {
			return null;
		}
		// The button stays disabled until onLoadFinished enables it, so a click cannot read a tag
		// that has not been set yet.
		imageView.setEnabled(false);
		String selection = "podcast_id=?";
		String[] selectionArgs = new String[] { String.valueOf(podcast
				.getPodcastId()) };
		return new CursorLoader(activity,
				CollectPodcastContract.CONTENT_URI, null, selection,
				selectionArgs, null);
	}

	private Loader<Cursor> restartCollectLoader() {
		// restartLoader discards any earlier loader with this id on the fragment, so each new
		// listener gets a fresh query.
		return LoaderManager.getInstance(fragment).restartLoader(loaderId, null, this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (fragment == null || !fragment.isFragmentAlive()) {
			return;
		}
		switch (loader.getId()) {
		case loaderId:
			// A row here means the podcast is collected. Its podcast_id becomes the tag, and
			// onClick only compares it with -1.
			if (data != null && data.moveToFirst() && data.getCount() > 0) {
				imageView.setTag(data.getInt(data
						.getColumnIndex("podcast_id")));
				setIconResource(collectedIconRes);
			} else {
				imageView.setTag(-1);
				setIconResource(uncollectedIconRes);
			}
			Log.e(logTag, "onLoadFinished...");
			imageView.setEnabled(true);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
