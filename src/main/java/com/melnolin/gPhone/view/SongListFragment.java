/*
 * Shows a list of songs fetched by a REST loader and starts playback when the user taps one.
 * onActivityCreated builds the adapter from the arguments and starts loader 1 only when the
 * request keys are present. restartLoader lets a caller reload with a new bundle. onLoadFinished
 * can drop repeated song ids for playlists, copies the file type, picture URL and album fields
 * from the arguments onto each song, fills the adapter and passes the list to the optional
 * listener. If repeats were dropped, it also flags the playlist row and sends the cleaned list
 * back to the server. A tap is first checked by two commands, then plays either the whole list or
 * only the songs stored on the device.
 */
package com.melnolin.gPhone.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.adapter.SongListAdapter;
import com.melnolin.gPhone.api.SetSongListApi;
import com.melnolin.gPhone.loader.MelnolinRESTLoader.RESTResponse;
import com.melnolin.gPhone.loader.SongListLoader;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.validator.CommandValidator;
import com.melnolin.gPhone.validator.ICommand;
import com.melnolin.gPhone.validator.M9114Command;
import com.melnolin.gPhone.validator.M932Command;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SongListFragment extends ImageFetcherListFragment implements LoaderCallbacks<RESTResponse>{
	  public static final String ARG_FILE_TYPE = "ARG_FILE_TYPE" ;
	  public static final String ARGS_PARAMS_HQ_ALBUMID = "ARGS_PARAMS_HQ_ALBUMID";
	  public static final String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT";
	  public static final String ARG_ALBUM_PIC_URL = "ALBUM_PIC_URL";
	  public static final String ARG_THEME = "ARG_THEME";
	private SongListAdapter songAdapter;
	private static final int SONG_LOADER_ID = 1;
	public SongListFragment(){
		
	}
	public Loader<RESTResponse> getLoader(){
		return getLoaderManager().getLoader(SONG_LOADER_ID);
	}
	/**
	 * Hides the list and empties the adapter before loading. initLoader is used when no loader
	 * with this id exists yet; otherwise restartLoader replaces the old one with the new bundle.
	 * This must not be called before onActivityCreated, because songAdapter is only assigned
	 * there.
	 */
	public Loader<RESTResponse> restartLoader(Bundle bundle){
		setListShown(false); /*隱藏listview*/
		songAdapter.clear();
		return (getLoaderManager().getLoader(SONG_LOADER_ID) == null) ?
				getLoaderManager().initLoader(SONG_LOADER_ID, bundle, this):
					getLoaderManager().restartLoader(SONG_LOADER_ID, bundle, this);
	}
	public interface OnLoadFinishedListener {
		public void onLoadFinished(ArrayList<Song> songlist);
	}

	/**
	 * Optional. It is only called on a 200 response with data, and it gets the final list after
	 * repeats are removed and fields are filled in.
	 */
	OnLoadFinishedListener mCallback = null;
	public void setOnLoadFinishedListener(OnLoadFinishedListener listener){
		this.mCallback = listener;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle!=null && bundle.containsKey(ARG_THEME))
		songAdapter = new SongListAdapter(getActivity(), new ArrayList<Song>(), getImageFetcher(),bundle.getInt(ARG_THEME));
		else
		songAdapter = new SongListAdapter(getActivity(), new ArrayList<Song>(), getImageFetcher());	
		this.setListAdapter(songAdapter);
		if(bundle!=null && bundle.containsKey(ARG_EMPTY_TEXT)){
			setEmptyText(bundle.getString(ARG_EMPTY_TEXT));
		}else{
			Resources res = getResources();
			setEmptyText(res.getString(R.string.LABEL_ALLSONGS_NoSongList));
		}
		// Needs the same three keys that onCreateLoader checks, since onCreateLoader returns null
		// for any bundle that lacks one of them.
		if(bundle != null && bundle.containsKey("REQUEST_PARAM") && bundle.containsKey("REQUEST_TAG") && bundle.containsKey("PARSER_TAG")){
			setListShown(false); /*隱藏listview*/
			getLoaderManager().initLoader(SONG_LOADER_ID, bundle, this);
		
		}
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Song song = (Song) l.getAdapter().getItem(position);
		// validate & alert;
		CommandValidator validator = new CommandValidator();
		// The flag passed here is true only for an offline account that is not a paid user. The
		// second command is given the tapped song.
		ICommand mcommand = new M9114Command(getActivity(),(MelnolinAccountManager.getInstance().isOffline() && !MelnolinAccountManager.getInstance().isPaidUser()));
		validator.addCommand(mcommand);
		
		ICommand mcommand1 = new M932Command(getActivity(),song);
		validator.addCommand(mcommand1);
		
		if(validator.validate(getActivity()) == null){	
			// When online and connected, the whole adapter list plays from the tapped position.
			if(!MelnolinAccountManager.getInstance().isOffline() && Utils.networkIsConnected(getActivity())){
				MediaPlayerHelper.playNewList(getActivity(), ((SongListAdapter)l.getAdapter()).getDataList(), position);
			}
			else {
				// When offline or disconnected, playback starts only if the tapped song itself is
				// stored on the device. Otherwise alert 9301 is shown and nothing plays.
				if(MelnolinContentManager.isLocalSongExist(getActivity().getContentResolver(), song.getSongId()))
				{
					// 取得目前播放列表
					ArrayList<Song> playlist = new ArrayList<Song>();
					for (int i = 0; i < l.getAdapter().getCount(); i++)
					{
						playlist.add((Song) l.getAdapter().getItem(i));
					}
					
					// 移除不存在本機端的歌曲, 修正播放順位
					int originalIndex = position;
					int index = 0;
					// index counts positions in the original list and also advances for removed
					// songs. Only removals before the tapped song shift position. Example: for
					// A,B,C,D with C tapped (position 2) and B missing on the device, B is removed
					// at index 1, which is below 2, so position becomes 1 and still points to C in
					// A,C,D. A missing D would leave position unchanged.
					for (Iterator<Song> iterator = playlist.iterator(); iterator.hasNext(); )
					{
						Song tmp = iterator.next();
						if (!MelnolinContentManager.isLocalSongExist(getActivity().getContentResolver(), tmp.getSongId()))
						{
							iterator.remove();
							if (index < originalIndex) 
								position--;
						}
						index++;
					}

					MediaPlayerHelper.playNewList(getActivity(), playlist, position);	
					return;
				}
				else {
					// 查無本機歌曲列表
					MelnolinAlert melnolinAlert = new MelnolinAlert();
					AlertDialog dialog = melnolinAlert.create(getActivity(), 9301);
					dialog.show();
				}
			}
		}

		
	}
	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle bundle) {
		if(bundle == null){
			return null;
		}else if(bundle.containsKey("REQUEST_PARAM") && bundle.containsKey("REQUEST_TAG") && bundle.containsKey("PARSER_TAG")){
			return new SongListLoader(getActivity(),bundle);
		}else{
			return null;
		}
	}
	/**
	 * Keeps one song per id in insertion-ordered map. On a repeated id, the old entry is removed
	 * and put back, so the later Song object wins and moves to the position of its last
	 * occurrence. Example: ids a,b,a give the list b,a, and the duplicate list holds the second a.
	 * The duplicate list gets one entry for each extra occurrence, so a non-empty second list
	 * means something was dropped.
	 */
	private ArrayList<ArrayList<Song>> getRealData(ArrayList<Song> data){
		LinkedHashMap<String, Song> listmap = new LinkedHashMap<String, Song>();
		ArrayList<Song> duplist = new ArrayList<Song>();
		for(Song song:data){
			if(listmap.containsKey(song.getSongId())){
				listmap.remove(song.getSongId());
				listmap.put(song.getSongId(), song);
				duplist.add(song);
			}else{
				listmap.put(song.getSongId(), song);
			}
		}

		ArrayList<ArrayList<Song>> lists = new ArrayList<ArrayList<Song>>();
		lists.add(new ArrayList<Song>(listmap.values()));
		lists.add(duplist);
		return lists;
	}
	@Override
	public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse response) {
		Log.e(SongListFragment.class.getSimpleName(),"onLoadFinished");
		// Any other code, or null data, only shows a toast: the adapter, the listener and the
		// list's shown state are left as they were.
		if(response.getCode()==200 && response.getData() != null){
			ArrayList<Song> realdata = response.getData();
			boolean isduplicate = false;
			// 讓列表去除重覆處理.
			if(this.getArguments().containsKey("playlist_id")){
				
					// Repeats are removed only when the arguments carry "playlist_id"; other song
					// lists are shown with repeats as received.
					ArrayList<ArrayList<Song>> realdatas = getRealData(response.getData());
					realdata = realdatas.get(0);
					if(realdatas.get(1).size()>0)
						isduplicate = true;
					else
						isduplicate = false;
			}
			
			if(this.getArguments() != null){
				
				// 在這邊設置檔案格式
				if(this.getArguments().containsKey(ARG_FILE_TYPE)){
					for(Song song:realdata){
						song.setFiletype(this.getArguments().getInt(ARG_FILE_TYPE)); 
					}
				}
				// 在這邊設置專輯圖片網址
				if(this.getArguments().containsKey(ARG_ALBUM_PIC_URL)){
					for(Song song:realdata){
						song.setPicUrl(this.getArguments().getString(ARG_ALBUM_PIC_URL));
					}
				}
				//在這邊設置 hq
				if(this.getArguments().containsKey(ARGS_PARAMS_HQ_ALBUMID)){
					Resources res  = getActivity().getResources();
					for(Song song:realdata){
						// Sets the same album id on every song. The album title is read from the
						// arguments under a key that is itself the value of the TITLE_KEY string
						// resource.
						song.setAlbumId(this.getArguments().getString(ARGS_PARAMS_HQ_ALBUMID));
						song.setAlbumTitle(this.getArguments().getString(res.getString(R.string.TITLE_KEY)));
					}
				}
			}
			songAdapter.setDataList(realdata);
			songAdapter.notifyDataSetChanged();/*刷新 list view载入资料*/
			// Shows the list with animation when resumed, or without animation before then.
			if (isResumed()) {
	            setListShown(true);
	        } else {
	            setListShownNoAnimation(true);
	        }
			//重送歌單..
			if(isduplicate && getArguments().containsKey("playlist_id")) {
				// Set Content Update = 0;
				ContentValues values = new ContentValues();
				// Runs only when repeats were dropped. It resets content_updated to 0 on the
				// playlist row whose id matches, then sends the deduplicated list under that
				// playlist id with SetSongListApi.
				values.put("content_updated", 0);
				getActivity().getContentResolver().update(PlaylistContract.CONTENT_URI, values, "id=?", new String[] {getArguments().getString("playlist_id")});
				
				SetSongListApi task = new SetSongListApi(getActivity(), "SetPlayList");
				task.execute(realdata, getArguments().getString("playlist_id"));
			}
			if(mCallback!=null)
				mCallback.onLoadFinished(realdata);
		}else{
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.m9_1_6), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onLoaderReset(Loader<RESTResponse> arg0) {
		// Empties the adapter so it holds no songs from a loader that is being discarded.
		songAdapter.clear();
	}
	
}
