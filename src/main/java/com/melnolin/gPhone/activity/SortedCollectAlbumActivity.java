/*
 * Lets the user reorder collected albums by dragging and then sends the new order to the server.
 * getAdapter fills the list from saved instance state when present, otherwise from the
 * collected-album provider in descending sort_index order, and onDropListView moves items inside
 * the adapter. sendNewSort renumbers the dragged list so the top item gets the highest index and
 * sends only the albums whose index changed. On success it writes those indexes and the server
 * timestamp back to the provider. newOrderList and oldSortIndexList are shared by the renumbering,
 * the API callback and the rollback on a rejected update.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.AbstractSortedAlbumListAdapter;
import com.melnolin.gPhone.api.CollectUpdateApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.model.Album;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.gPhone.util.Log;

import java.util.ArrayList;

public class SortedCollectAlbumActivity extends SortedActivity {

	private static final String TAG = SortedCollectAlbumActivity.class.getName();
	private AbstractSortedAlbumListAdapter adapter;
	/**
	 * Holds the full restored list after recreation, and after sendNewSort runs holds only the
	 * albums whose sort index changed.
	 */
	private ArrayList<Album> newOrderList = new ArrayList<Album>();
	/**
	 * Previous sort indexes, kept at the same positions as their albums in newOrderList so a
	 * rejected update can put them back.
	 */
	private ArrayList<Integer> oldSortIndexList = new ArrayList<Integer>();
	private ProgressDialog progressDialog;
	
	/**
	 * Opens the screen in edit mode with the given title; context must be an Activity because it
	 * is cast to apply the slide transition.
	 */
	public static void switchUi(Context context, String title) {
		Intent intent = new Intent(context, SortedCollectAlbumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(context.getString(R.string.TITLE_KEY), title);
		bundle.putBoolean(context.getString(R.string.ISEDIT), true);
		intent.putExtras(bundle);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSavedInstanceState outstate is null:" + (outState == null));
		// Saves the adapter's current dragged order so onCreate can rebuild the list from it
		// instead of from the provider.
		outState.putParcelableArrayList(getString(R.string.adapter), (ArrayList<? extends Parcelable>) adapter.getDataList());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate so that any getAdapter call made during it already sees
		// the saved order.
		if (savedInstanceState != null) 
			newOrderList = savedInstanceState.getParcelableArrayList(getString(R.string.adapter));
		super.onCreate(savedInstanceState);
		
		//send to GA
		MelnolinTracker.getInstance(this).sendEventToGA("UI操作", "點擊", "14.4 排序", 1L);
	}
	
	@Override
	protected String getAlertMessage() {
		return getString(R.string.m9_2_10);
	}
	
	@Override
	protected ArrayAdapter<?> getAdapter() {
		ArrayList<Album> dataList = new ArrayList<Album>();
		if(newOrderList != null && newOrderList.size() > 0){
			Log.e(TAG, "new order list size bigger than 0");
			// setnewOrderListDesc later clears newOrderList, so the adapter gets a separate
			// shallow copy; the Album objects themselves stay shared.
			dataList = (ArrayList<Album>) newOrderList.clone();

		}else {
			Cursor cursor = null;
			try{
				// Descending order matches setnewOrderListDesc, where the first row receives the
				// largest index.
				cursor = getContentResolver().query(CollectAlbumContract.CONTENT_URI, null, null, null, "sort_index DESC");
				cursor.moveToFirst();
				dataList = Album.getListFromCursor(cursor);
			}catch(Exception e){
				
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		adapter = new AbstractSortedAlbumListAdapter(this, getImageFetcher(), dataList);
		return adapter;
	}

	@Override
	protected void onDropListView(int from, int to) {
		// Remove then insert moves the album, and the target index applies to the list after
		// removal, so moving item 0 to 2 in [A,B,C] gives [B,C,A].
		Album tmpAlbum = adapter.getItem(from);
		adapter.remove(tmpAlbum);
		adapter.insert(tmpAlbum, to);
	}

	@Override
	public void sendNewSort() {
		// Must run first because it rebuilds newOrderList and oldSortIndexList from the current
		// adapter order.
		setnewOrderListDesc();
		// With no changed index there is nothing to send, and the screen simply closes through
		// cancelAction.
		if(newOrderList.size() > 0){
			CollectUpdateApi apiTask = new CollectUpdateApi(this);
			apiTask.setApiCallback(new CollectUpdateApi.Callback() {
				
				@Override
				public void onCompleted(CollectUpdateApi.Result result, MelnolinRESTTask.Response response) {
					// The reply can arrive while the screen is closing, so nothing is touched
					// then.
					if (isFinishing()) 
						return;
					
					if (response.getError() != null){
						if(progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(SortedCollectAlbumActivity.this, "排序失敗", Toast.LENGTH_SHORT).show();
						// A request error closes the screen without any provider writes.
						finish();
					}
					else {
						if (result.isSuccess) {
							for(Album album : newOrderList){
								// Each changed album row is addressed by its album id appended to
								// the provider URI and gets the new index plus the server
								// timestamp.
								Uri uri = Uri.withAppendedPath(CollectAlbumContract.CONTENT_URI,album.getAlbumId());
								ContentValues values = new ContentValues();
								values.put("sort_index",album.getSortIndex());
								values.put("ts", result.timestamp);
								getContentResolver().update(uri, values, null, null);
							}
							
							if(progressDialog != null)
								progressDialog.dismiss();
							
							cancelAction();
						}
						else{
							// A rejected update puts the previous indexes back on the in-memory
							// albums and keeps the screen open so the user can retry.
							restoreSortIndexes();
							if(progressDialog != null)
								progressDialog.dismiss();
							Toast.makeText(SortedCollectAlbumActivity.this, "排序失敗", Toast.LENGTH_SHORT).show();
						}
					}

				}
			});

			progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
			// The album list goes in the third argument and the fourth is null.
			apiTask.execute(0, 1,newOrderList, null);
		}else
			cancelAction();
		

	}
	/**
	 * Numbers the list from its size down to 1 and collects only albums whose index differs.
	 * Example: indexes [3,1,2] in display order are expected to be 3,2,1, so the second and third
	 * albums change, newOrderList becomes those two with indexes 2 and 1, and oldSortIndexList
	 * becomes [1,2].
	 */
	private void setnewOrderListDesc(){

		int descSortIndex = adapter.getDataList().size();
		newOrderList.clear();
		oldSortIndexList.clear();
		for(Album album : adapter.getDataList() ){
			if(descSortIndex != album.getSortIndex()){
				oldSortIndexList.add(album.getSortIndex());
				album.setSortIndex(descSortIndex);
				newOrderList.add(album);
				Log.e("FFF", "singerName:" + album.getAlbumTitle() + ",singerID:" + album.getAlbumId() + ",index:" + album.getSortIndex());
			}
			descSortIndex --;
		}


	}

	private void restoreSortIndexes(){
		// Both lists are appended together in setnewOrderListDesc, so position i pairs each album
		// with its old index; the double bound stops at the shorter list.
		for(int i = 0; i < newOrderList.size() && i < oldSortIndexList.size(); i++){
			newOrderList.get(i).setSortIndex(oldSortIndexList.get(i));
		}
	}
	
	
}
