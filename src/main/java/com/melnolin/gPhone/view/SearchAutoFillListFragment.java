/*
 * Shows search suggestions in a list. A REST loader fills the list with rows from the server, and
 * typing in the lyric tab replaces them with one made-up "search lyrics" row. onActivityCreated
 * builds the adapter and starts the loader only when its arguments hold REQUEST_PARAM, REQUEST_TAG
 * and PARSER_TAG, and restartLoader runs it again with new arguments. onLoadFinished puts the
 * result in the adapter, shows the list and hands the data to the optional OnLoadFinishedListener.
 * A tapped row's title, without the lyric wrapper, goes to the autoFillItemSelectedListener.
 */
package com.melnolin.gPhone.view;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.SearchAutoFillListAdapter;
import com.melnolin.gPhone.loader.MelnolinRESTLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader.RESTResponse;
import com.melnolin.gPhone.loader.SearchAutoFillLoader;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class SearchAutoFillListFragment extends ImageFetcherListFragment
implements LoaderManager.LoaderCallbacks<MelnolinRESTLoader.RESTResponse> {
	
	private static final int AUTO_LOADER_ID = 1;
	private String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT";
	private String ARG_THEME = "ARG_THEME";
	
	private SearchAutoFillListAdapter fillAdapter;

	public interface OnLoadFinishedListener {
		public void onLoadFinished(ArrayList<String> dataList);
	}
	/**
	 * Package-visible and null until set; it is called only after a successful load.
	 */
	OnLoadFinishedListener mCallback = null;

	/**
	 * Getter for the loader.
	 */
	public Loader<MelnolinRESTLoader.RESTResponse> getLoader(){
		return getLoaderManager().getLoader(AUTO_LOADER_ID);
	}
	
	/**
	 * Clears the list and starts or restarts the loader with the given arguments.
	 */
	public Loader<MelnolinRESTLoader.RESTResponse> restartLoader(Bundle args){
		// Must be called after onActivityCreated, since fillAdapter is created there. Hiding the
		// list shows the progress view until onLoadFinished shows the list again.
		setListShown(false);
		fillAdapter.clear();		
		// initLoader is used when no loader exists yet; otherwise restartLoader replaces the
		// current loader so that the new arguments take effect.
		return getLoaderManager().getLoader(AUTO_LOADER_ID) == null ? 
				getLoaderManager().initLoader(AUTO_LOADER_ID, args, this) :
				getLoaderManager().restartLoader(AUTO_LOADER_ID, args, this);
	}
	
	/**
	 * Setter for callback listener
	 */
	public void setOnLoadFinishedListener(OnLoadFinishedListener li) {
		mCallback = li;
	}
	
	// 須覆寫
	public interface autoFillItemSelectedListener {
		/**
		 * 搜尋後的項目選取回報
		 * @param keyword 關鍵字
		 */
		public void onAutoFillItemSelected(String  keyword);
	}
	
	private autoFillItemSelectedListener listener=null;
	/**
	 * listener自動填入欄位項目選取
	 * @param listener
	 */
	public void setOnAutoFillItemSelectedListener(autoFillItemSelectedListener listener){
		// A null argument is ignored, so this method cannot clear a listener once it is set.
		if(listener!=null){
			this.listener=listener;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle extras = getArguments();
		
		// An empty string means no message is shown when there are no suggestions.
		setEmptyText("");
		
		fillAdapter = new SearchAutoFillListAdapter(getActivity(), new ArrayList<Song>());
		
		setListAdapter(fillAdapter);
		
		
		// initialize loader
		if(extras != null && 
				extras.containsKey("REQUEST_PARAM") &&
				extras.containsKey("REQUEST_TAG") &&
				extras.containsKey("PARSER_TAG")){			
			setListShown(false);
			getLoaderManager().initLoader(AUTO_LOADER_ID, extras, this);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Song song = fillAdapter.getDataList().get(position);
		String title=song.getTitle();
		if(listener!=null){
			// strip the "搜尋 ‘...’ 的歌詞" wrapper to get the bare keyword
			if(title.indexOf("搜尋")>-1&& title.indexOf("的歌詞")>-1){
				
				// The prefix "搜尋 ‘" is 4 characters and the suffix "’ 的歌詞" is 5. For "搜尋 ‘abc’
				// 的歌詞" (length 12), substring(4, 7) returns "abc".
				title=title.substring(4, title.length()-5);
			}	
			listener.onAutoFillItemSelected(title);
		}
	}

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		if(args != null && 
				args.containsKey("REQUEST_PARAM") &&
				args.containsKey("REQUEST_TAG") &&
				args.containsKey("PARSER_TAG")){
			return new SearchAutoFillLoader(getActivity(), args);			
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader,
			RESTResponse restResponse) {
		if(restResponse.getCode() == 200 && restResponse.getData() != null){
			// When the data's string form is exactly "[]", a new empty list is set instead. The
			// callback below still gets the original data.
			if(TextUtils.equals("[]", restResponse.getData().toString())){
			fillAdapter.setDataList(new ArrayList<Song>());
			fillAdapter.notifyDataSetChanged();
			}else{
				
			fillAdapter.setDataList(restResponse.getData());
			fillAdapter.notifyDataSetChanged();
			}
			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
			
			if (mCallback != null) {
				mCallback.onLoadFinished(restResponse.getData());
			}
		}else{
			// On a non-200 code or null data the list is emptied, a toast is shown and the list is
			// switched back to shown.
			fillAdapter.setDataList(new ArrayList<Song>());
			fillAdapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.m9_1_6), Toast.LENGTH_SHORT).show();
			setListShown(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> arg0) {
		fillAdapter.setDataList(null);
	}
	
	public void onLyricTabTextChanged(String newString) {
		// Null or empty text clears the list. Any other text gives one row: for "abc" the title is
		// "搜尋 ‘abc’ 的歌詞", which onListItemClick turns back into "abc". Neither the loader nor the
		// list's shown state is touched.
		if(TextUtils.isEmpty(newString)){
			fillAdapter.setDataList(new ArrayList<Song>());
			fillAdapter.notifyDataSetChanged();
		}else{
			ArrayList<Song> dataList=new ArrayList<Song>();
			Song song = new Song();
			song.setTitle("搜尋 ‘"+newString+"’ 的歌詞");
			dataList.add(song);
			fillAdapter.setDataList(dataList);
			fillAdapter.notifyDataSetChanged();
			
		}
	}

}
