/*
 * Shows a list of music videos and opens the tapped one in a video-view activity. The list comes
 * either ready-made from the ARG_MV_LIST argument or from an MVListLoader, which is started only
 * when the arguments carry all three request keys. A finished load replaces the adapter's data,
 * reveals the list and passes the same data to the optional OnLoadFinishedListener. If the media
 * player service is running when an item is tapped, the user must first confirm stopping it before
 * the video opens.
 */
package com.melnolin.gPhone.view;

import com.melnolin.gPhone.utility.ActionGate;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.MelnolinListAdapter;
import com.melnolin.gPhone.loader.MVListLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader.RESTResponse;
import com.melnolin.model.MV;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.util.GPhoneMvView;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

/**
 * List fragment that shows music videos, optionally loaded with MVListLoader.
 */
public class MVListFragment extends ImageFetcherListFragment implements
		LoaderCallbacks<RESTResponse> {

	/**
	 * Argument keys read in onActivityCreated: a ready list of MV items, custom empty-list text,
	 * and a theme key.
	 */
	public final static String ARG_MV_LIST = "ARG_MV_LIST";
	public static final String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT";
	public static final String ARG_THEME = "ARG_THEME";

	/**
	 * Created in onActivityCreated, so restartLoader and the loader callbacks must not run before
	 * that.
	 */
	private MVListAdapter mvAdapter;
	private ProgressDialog progress;
	/**
	 * The fragment drives one loader under this id, so a restart replaces any earlier request.
	 */
	private static final int LOADER_ID = 1;

	/**
	 * Optional listener notified with the loaded data after a successful load; null means nobody
	 * is notified.
	 */
	OnLoadFinishedListener mCallback = null;

	public Loader<RESTResponse> getLoader() {
		return getLoaderManager().getLoader(LOADER_ID);
	}

	/**
	 * Hides the list and empties the adapter, then creates the loader if none exists or restarts
	 * it with the new arguments. The result arrives through onLoadFinished. onCreateLoader yields
	 * null unless the arguments hold all three request keys.
	 */
	public Loader<RESTResponse> restartLoader(Bundle arguments) {
		setListShown(false);
		mvAdapter.clear();
		Loader<RESTResponse> loader = getLoaderManager().getLoader(LOADER_ID);
		if (loader == null) {
			loader = getLoaderManager()
					.initLoader(LOADER_ID, arguments, this);
		} else {
			loader = getLoaderManager().restartLoader(LOADER_ID, arguments,
					this);
		}
		return loader;
	}

	public interface OnLoadFinishedListener {
		public void onLoadFinished(ArrayList<MV> data);
	}

	public void setOnLoadFinishedListener(OnLoadFinishedListener li) {
		this.mCallback = li;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();

		ArrayList<MV> mvList;
		// The stored list is given to the adapter as its data, so the adapter shows exactly what
		// the caller put in the arguments.
		if ((arguments != null) && (arguments.containsKey(ARG_MV_LIST))) {
			mvList = (ArrayList<MV>) arguments.get(ARG_MV_LIST);
		} else {
			mvList = new ArrayList<MV>();
		}

		mvAdapter = new MVListAdapter(getActivity(), mvList, getImageFetcher());
		setListAdapter(mvAdapter);

		if ((arguments != null) && (arguments.containsKey(ARG_EMPTY_TEXT))) {
			setEmptyText(arguments.getString(ARG_EMPTY_TEXT));
		} else {
			setEmptyText(getResources().getString(R.string.LABEL_PLAYER_NoMV));
		}

		// Same three-key check as onCreateLoader; without these keys no load starts and the list
		// stays shown with the argument data.
		if (arguments != null
				&& arguments.containsKey("REQUEST_PARAM")
				&& arguments.containsKey("REQUEST_TAG")
				&& arguments.containsKey("PARSER_TAG")) {
			setListShown(false);
			getLoaderManager().initLoader(LOADER_ID, arguments, this);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Repeated taps in quick succession are dropped, so a double tap cannot open two video
		// screens.
		if (ActionGate.isRapidClick()) {
			return;
		}
		final MV mv = mvAdapter.getDataList().get(position);
		// Another player is active, so a dialog asks first. Only the positive button acts: it
		// closes the player through MediaPlayerHelper, then opens the video if the play URL is
		// non-empty. Cancelling leaves playback untouched.
		if (MediaPlayerService.isServiceRunning(getActivity())) {
			OnClickListener alertDialogListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int Which) {
					switch (Which) {
					case AlertDialog.BUTTON_POSITIVE:
						MediaPlayerHelper.close(getActivity());
						if (mv.getPlayUrl() == null
								|| mv.getPlayUrl().equals("")) {
							return;
						} else {
							sendEventToGA(mv.getId());
							Log.e(MVListFragment.class.getName(), "MV ID:"
									+ mv.getId());
							Intent mvViewIntent = new Intent(getActivity(),
									GPhoneMvView.class);
							mvViewIntent.putExtra("mvViewUrl", mv.getPlayUrl());
							getActivity().startActivity(mvViewIntent);
						}
						break;
					default:
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("您正在播放歌曲，必須停止播放才可以開始播放影音。確定要停止嗎?")
					.setPositiveButton("確定", alertDialogListener)
					.setNegativeButton("取消", null).setCancelable(false);
			AlertDialog alert = builder.create();
			// Shown with the application window type in the activity's own window.
			alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
			alert.show();
		} else {
			// With no player running the video opens directly; an item with a null or empty play
			// URL is silently ignored.
			if (mv.getPlayUrl() != null && !mv.getPlayUrl().equals("")) {
				sendEventToGA(mv.getId());
				Log.e(MVListFragment.class.getName(),
						"MV URL:" + mv.getPlayUrl());
				Intent mvViewIntent = new Intent(getActivity(),
						GPhoneMvView.class);
				mvViewIntent.putExtra("mvViewUrl", mv.getPlayUrl());
				getActivity().startActivity(mvViewIntent);
			}
		}
	}

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		if (args != null && args.containsKey("REQUEST_PARAM")
				&& args.containsKey("REQUEST_TAG")
				&& args.containsKey("PARSER_TAG")) {
			return new MVListLoader(getActivity(), args);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse response) {
		// Success needs code 200 and non-null data; anything else shows a toast and leaves the
		// adapter as it was.
		if (response.getCode() == 200 && response.getData() != null) {
			mvAdapter.setDataList(response.getData());
			mvAdapter.notifyDataSetChanged();

			// The list is revealed with animation only while the fragment is resumed.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}

			if (mCallback != null) {
				mCallback.onLoadFinished(response.getData());
			}
		} else {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(R.string.m9_1_6),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> loader) {
		// Dropping the data list makes the adapter's getView return null instead of reading stale
		// rows.
		mvAdapter.setDataList(null);
	}

	/**
	 * Creates the dialog once on first use and shows it only if it is not already visible, so
	 * repeated calls do not stack dialogs.
	 */
	protected void showProgressDialog() {
		if (progress == null) {
			progress = GPhoneUtil.showLoading(getActivity());
		}

		if (!progress.isShowing()) {
			progress.show();
		}
	}

	/**
	 * The reference is cleared after dismissing, so the next showProgressDialog builds a fresh
	 * dialog.
	 */
	protected void dismissProgressDialog() {
		if (progress != null) {
			if (progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		}
	}

	/**
	 * The event label is "13 " followed by the id, for example id 42 gives "13 42", sent with
	 * value 1.
	 */
	private void sendEventToGA(String mvId) {
		MelnolinTracker.getInstance(getActivity()).sendEventToGA("畫面瀏覽",
				"影音", "13 " + mvId, 1L);
	}

	/**
	 * Binds each MV to a row of R.layout.adapter_video_list, loading its cover through the fetcher
	 * given by the fragment.
	 */
	public class MVListAdapter extends MelnolinListAdapter<MV> {
		private int layout;
		private ImageFetcher mImageFetcher;

		public MVListAdapter(Context context, ArrayList<MV> list,
				ImageFetcher im) {
			super(context, list);
			this.layout = R.layout.adapter_video_list;
			initImageFetcher(im);
		}

		/**
		 * Creating image fetcher for loading images asynchronously.
		 * 
		 * @param imageFetcher
		 */
		private void initImageFetcher(ImageFetcher imageFetcher) {
			this.mImageFetcher = imageFetcher;
			// Sets the fetcher's target size from the MV width and height dimensions before any
			// row requests an image.
			mImageFetcher.setImageSize(context.getResources()
					.getDimensionPixelSize(R.dimen.image_list_MV_width),
					context.getResources().getDimensionPixelSize(
							R.dimen.image_list_MV_height));
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;

			// A null data list (after onLoaderReset) yields no row view.
			if (dataList == null)
				return null;
			else {
				ViewHolder vh;
				// A fresh row is inflated and its views are looked up once into a holder; a
				// recycled row reuses the holder stored in its tag.
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(layout, null, true);
					vh = new ViewHolder();
					vh.albumImg = (ImageView) v.findViewById(R.id.albumImg);
					vh.songNameText = (TextView) v
							.findViewById(R.id.songNameText);
					vh.albumNameText = (TextView) v
							.findViewById(R.id.albumNameText);
					vh.singerNameText = (TextView) v
							.findViewById(R.id.singerNameText);
				} else {
					vh = (ViewHolder) convertView.getTag();
					v = convertView;
				}

				MV mv = dataList.get(position);

				// albumImg
				mImageFetcher.loadImage(mv.getConver(), vh.albumImg);

				vh.songNameText.setText(mv.getTitle());
				vh.albumNameText.setText(mv.getAlbumTitle());
				vh.singerNameText.setText(mv.getSinger());

				// Stores the holder so the next time this view is recycled it skips the
				// findViewById lookups.
				v.setTag(vh);
			}

			return v;
		}

		class ViewHolder {
			ImageView albumImg;
			TextView songNameText;
			TextView albumNameText;
			TextView singerNameText;
		}
	}
}
