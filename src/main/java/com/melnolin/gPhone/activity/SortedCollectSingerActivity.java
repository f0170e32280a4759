/*
 * Lets the user drag collected singers into a new order and saves that order on the server and in
 * the local singer provider. The list comes from saved instance state when present, otherwise from
 * the provider sorted by sort_index descending, and drags move singers inside the adapter. On
 * confirm, sendNewSort gives the top row the highest index, sends only singers whose index
 * changed, and on success stores each new index with the server timestamp. newOrderList is shared
 * by onCreate, getAdapter, the renumbering and the API callback, and holds different contents at
 * each stage.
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
import com.melnolin.gPhone.adapter.AbstractSortedSingerListAdapter;
import com.melnolin.gPhone.api.CollectUpdateApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.model.Singer;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.gPhone.util.Log;

import java.util.ArrayList;

public class SortedCollectSingerActivity extends SortedActivity {

	private static final String TAG = SortedCollectSingerActivity.class.getName();
	private AbstractSortedSingerListAdapter adapter;
	/**
	 * After recreation holds the full saved list; after setnewOrderListDesc holds only the singers
	 * whose index changed.
	 */
	private ArrayList<Singer> newOrderList = new ArrayList<Singer>();
	private ProgressDialog progressDialog;
	
	/**
	 * context must be an Activity because it is cast to apply the slide transition; the screen
	 * always opens in edit mode.
	 */
	public static void switchUi(Context context, String title) {
		Intent intent = new Intent(context, SortedCollectSingerActivity.class);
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
		// Stores the adapter's current order so a recreated screen still shows the user's unsaved
		// drags.
		outState.putParcelableArrayList(getString(R.string.adapter), (ArrayList<? extends Parcelable>) adapter.getDataList());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so a getAdapter call made during it can use the saved list.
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
		ArrayList<Singer> dataList = new ArrayList<Singer>();
		if(newOrderList != null && newOrderList.size() >0){
			Log.e(TAG, "new order list size bigger than 0");
			// A shallow copy keeps the adapter's list apart from newOrderList, which
			// setnewOrderListDesc clears; the Singer objects remain shared.
			dataList = (ArrayList<Singer>) newOrderList.clone();

		}else {
			Cursor cursor = null;
			try{
				// Highest sort_index first, matching the descending numbering used when sending.
				cursor = getContentResolver().query(CollectSingerContract.CONTENT_URI, null, null, null, "sort_index DESC");
				cursor.moveToFirst();
				dataList = Singer.getListFromCursor(cursor);
			}catch(Exception e){
				
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}

		adapter = new AbstractSortedSingerListAdapter(this, getImageFetcher(), dataList);
		return adapter;
	}

	@Override
	protected void onDropListView(int from, int to) {
		// The target index applies after removal, so moving position 2 to 0 in [A,B,C] gives
		// [C,A,B].
		Singer item = adapter.getItem(from);
		adapter.remove(item);
		adapter.insert(item, to);
	}

	@Override
	public void sendNewSort() {
		// Rebuilds newOrderList from the adapter order, and the size check below depends on it.
		setnewOrderListDesc();
		if(newOrderList.size()>0){
			CollectUpdateApi apiTask = new CollectUpdateApi(this);
			apiTask.setApiCallback(new CollectUpdateApi.Callback() {
				
				@Override
				public void onCompleted(CollectUpdateApi.Result result, MelnolinRESTTask.Response response) {
					// Skips all work if the reply comes back while the activity is finishing.
					if (isFinishing()) 
						return;
					
					if (response.getError() != null){
						if(progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(SortedCollectSingerActivity.this, "排序失敗", Toast.LENGTH_SHORT).show();
						// An error from the request itself closes the screen with no provider
						// writes.
						finish();
					}
					else {
						if (result.isSuccess) {
							for(Singer singer : newOrderList){
								// Rows are addressed by singer id appended to the provider URI,
								// and only changed singers are written.
								Uri uri = Uri.withAppendedPath(CollectSingerContract.CONTENT_URI,singer.getSingerId());
								Log.w("FFF", "uri:" + uri + ",index:"+ singer.getSortIndex());
								ContentValues values = new ContentValues();
								values.put("sort_index",singer.getSortIndex());
								values.put("ts", result.timestamp);
								getContentResolver().update(uri, values, null, null);
							}
							
							if(progressDialog != null)
								progressDialog.dismiss();
							// Leaves the screen once the local rows match what the server
							// accepted.
							cancelAction();
						}
						else{
							// On a rejected update the changed singers' in-memory indexes become
							// 0, and since expected indexes run from the list size down to 1, a
							// retry sees each of them as changed and sends it again; the screen
							// stays open.
							for(Singer singer : newOrderList)
								singer.setSortIndex(0);
							if(progressDialog != null)
								progressDialog.dismiss();
							Toast.makeText(SortedCollectSingerActivity.this, "排序失敗", Toast.LENGTH_SHORT).show();
						}
					}

				}
			});
			progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
			// The singer list goes in the fourth argument and the third is null, the reverse of
			// the album screen.
			apiTask.execute(1, 1,null, newOrderList);
		}else
			cancelAction();
		

	}
	/**
	 * Walks the adapter list with an expected index counting down from its size to 1. For four
	 * singers with indexes [4,3,1,2] the first two match, the third becomes 2 and the fourth 1,
	 * and only those two are added to newOrderList.
	 */
	private void setnewOrderListDesc(){

		int descSortIndex = adapter.getDataList().size();
		newOrderList.clear();
		for(Singer singer : adapter.getDataList() ){
			if(descSortIndex != singer.getSortIndex()){
				singer.setSortIndex(descSortIndex);
				newOrderList.add(singer);
				Log.e("FFF", "singerName:" + singer.getSingerName() + ",singerID:" + singer.getSingerId() + ",index:" + singer.getSortIndex());
			}
			descSortIndex --;
		}


	}

}
