/*
 * List fragment that shows albums, either passed in through the arguments or fetched by an
 * AlbumListLoader when the arguments carry REQUEST_PARAM, REQUEST_TAG and PARSER_TAG.
 * onActivityCreated builds the AlbumListAdapter, themed when ARG_THEME is present, and starts the
 * loader; onLoadFinished stamps each album with ARG_FILE_TYPE, replaces the adapter's data and
 * notifies the optional OnLoadFinishedListener. restartLoader lets the host rerun the request with
 * new arguments. A tap opens either a song list or AlbumActivity, and only when online.
 */
package com.melnolin.gPhone.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.activity.AlbumActivity;
import com.melnolin.gPhone.activity.SongListActivity;
import com.melnolin.gPhone.adapter.AlbumListAdapter;
import com.melnolin.gPhone.loader.AlbumListLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader;
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

public class AlbumListFragment extends ImageFetcherListFragment
		implements
		LoaderManager.LoaderCallbacks<MelnolinRESTLoader.RESTResponse> {
	
	/**
	 * ARG_THEME selects the themed adapter, ARG_ALBUM_LIST holds a preloaded ArrayList of Album,
	 * and ARG_FILE_TYPE is copied onto loaded albums and chooses where a tap goes.
	 */
	public static final String ARG_THEME = "ARG_THEME";
	public static final String ARG_ALBUM_LIST = "ARG_ALBUM_LIST";
	public static final String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT";
	public static final String ARG_FILE_TYPE = "ARG_FILE_TYPE";


	private AlbumListAdapter albumAdapter;
	private static final int ALBUM_LOADER_ID = 1;

	/**
	 * Created lazily by showProgressDialog and set back to null by dismissProgressDialog, so the
	 * next show builds a new dialog.
	 */
	private ProgressDialog progress;

	public AlbumListFragment(){}
	public AlbumListFragment(ImageFetcher im) {
		super(im);
	}

	public Loader<MelnolinRESTLoader.RESTResponse> getLoader() {
		return getLoaderManager().getLoader(ALBUM_LOADER_ID);
	}

	/**
	 * Clears the current rows and hides the list first, then calls initLoader when no loader with
	 * ALBUM_LOADER_ID exists yet and restartLoader otherwise, so the new args replace the old
	 * request.
	 */
	public Loader<MelnolinRESTLoader.RESTResponse> restartLoader(Bundle args) {
		setListShown(false);
		albumAdapter.clear();
		return (getLoaderManager().getLoader(ALBUM_LOADER_ID) == null) ? getLoaderManager()
				.initLoader(ALBUM_LOADER_ID, args, this)
				: getLoaderManager().restartLoader(ALBUM_LOADER_ID, args, this);
	}
	/**
	 * Optional listener told of each successful load; while null, nobody is notified.
	 */
	OnLoadFinishedListener mCallback=null;
	public void setOnLoadFinishedListener(OnLoadFinishedListener li)
	{
		this.mCallback=li;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle args = getArguments();
			
		// Both branches start from ARG_ALBUM_LIST when present and from an empty list otherwise;
		// only the first passes the theme.
		if(args!=null&&args.containsKey(ARG_THEME)){
			albumAdapter = new AlbumListAdapter(getActivity(),
					(args.containsKey(ARG_ALBUM_LIST))?(ArrayList<Album>)args.get(ARG_ALBUM_LIST):new ArrayList<Album>(),
					getImageFetcher(),args.getInt(ARG_THEME));
		}
		else{
			albumAdapter = new AlbumListAdapter(getActivity(),
					(args!=null&&args.containsKey(ARG_ALBUM_LIST))?(ArrayList<Album>)args.get(ARG_ALBUM_LIST):new ArrayList<Album>(),
							getImageFetcher());
		}
		setListAdapter(albumAdapter);

		// Fetches only when all three request keys are present; otherwise the list shows just the
		// preloaded albums.
		if (args!=null&&args.containsKey("REQUEST_PARAM") && args.containsKey("REQUEST_TAG")&& args.containsKey("PARSER_TAG")) {
			setListShown(false);
			getLoaderManager().initLoader(ALBUM_LOADER_ID, args, this);
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Album album=albumAdapter.getDataList().get(position);
		// Taps do nothing while the account is offline or there is no network connection.
		if(!MelnolinAccountManager.getInstance().isOffline()&&Utils.networkIsConnected(getActivity())){
			// file type 2 opens the album as a song list
			if(getArguments()!=null&&getArguments().containsKey(ARG_FILE_TYPE)&&getArguments().getInt(ARG_FILE_TYPE)==2){
				// Builds the arguments SongListActivity needs to request this album's songs with
				// the song parser, and carries along the title, cover URL and file type.
				Bundle argus =new Bundle();
				argus.putString("REQUEST_TAG", "album_info");
				argus.putString("REQUEST_PARAM", "albumid="+album.getAlbumId());
				argus.putString("PARSER_TAG", "song");
				argus.putString(getString(R.string.TITLE_KEY), album.getAlbumTitle());
				argus.putString("ALBUM_PIC_URL", album.getPicUrl());
				argus.putInt(ARG_FILE_TYPE, getArguments().getInt(ARG_FILE_TYPE));
				// Both tracker flags add the album id under ARGS_PARAMS_HQ_ALBUMID; only the first
				// also adds a screen key value.
				if(getArguments().containsKey(MelnolinTracker.Screen_key_isFromLoselessHot))
				{
					argus.putString(MelnolinTracker.Screen_key, "3.7.5" +" "+ album.getAlbumId());
					argus.putString("ARGS_PARAMS_HQ_ALBUMID",album.getAlbumId());
				}
				if(getArguments().containsKey(MelnolinTracker.Screen_key_isFromLoseless))
				{
					argus.putString("ARGS_PARAMS_HQ_ALBUMID",album.getAlbumId());
				}
				BaseService.switchUI(getActivity(), SongListActivity.class, argus);
			}else{
				AlbumActivity.switchUI(getActivity(), album.getAlbumId());
			}
		}
	}

	@Override
	public Loader<MelnolinRESTLoader.RESTResponse> onCreateLoader(int id, Bundle arg) {
		// Returns null when the bundle lacks any of the three request keys.
		if (arg != null&& arg.containsKey("REQUEST_PARAM")&& arg.containsKey("REQUEST_TAG")&&arg.containsKey("PARSER_TAG"))
			return new AlbumListLoader(getActivity(), arg);
		return null;
	}

	@Override
	public void onLoadFinished(Loader<MelnolinRESTLoader.RESTResponse> loader, MelnolinRESTLoader.RESTResponse data) {
		// Anything other than code 200 with data shows a toast and the list again. The old rows stay.
		if (data.getCode()==200&&data.getData()!=null) {
			Log.e(AlbumListFragment.class.getSimpleName(), "onLoadFinished");
			// Stamps every loaded album with ARG_FILE_TYPE before the adapter gets the list; for
			// example, a value of 2 is set on every row.
			if(getArguments()!=null&&getArguments().containsKey(ARG_FILE_TYPE)){
				for(Album album:(ArrayList<Album>)data.getData()){
					album.setFiletype(getArguments().getInt(ARG_FILE_TYPE));
				}
			}
			albumAdapter.setDataList(data.getData());
			albumAdapter.notifyDataSetChanged();
			
			if (isResumed()) {
				this.setListShown(true);
			} else {
				this.setListShownNoAnimation(true);
			}
			// The listener gets the same list the adapter now shows.
			if(mCallback!=null)
			{
				mCallback.onLoadFinished(data.getData());
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.m9_1_6), Toast.LENGTH_SHORT).show();
			setListShown(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<MelnolinRESTLoader.RESTResponse> loader) {
		// Drops the adapter's data when the loader is reset.
		albumAdapter.setDataList(null);
	}
	/**
	 * Reuses one dialog while it exists and shows it only if it is hidden, so repeated calls do
	 * not stack dialogs.
	 */
	protected void showProgressDialog(){
		if(progress==null){
			progress = GPhoneUtil.showLoading(getActivity());
		}
		if(!progress.isShowing()){
			progress.show();
		}
	}
	/**
	 * The reference is cleared only after a dialog that is showing has been dismissed.
	 */
	protected void dismissProgressDialog(){
		if(progress!=null&&progress.isShowing()){
			progress.dismiss();
			progress=null;
		}
	}
	public interface OnLoadFinishedListener
	{
		public void onLoadFinished(ArrayList<Album> list);
	}

}
