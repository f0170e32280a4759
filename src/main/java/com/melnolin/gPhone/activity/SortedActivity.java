/*
 * Base screen for reordering a list by drag and drop. Subclasses supply the adapter, the swap done
 * on a drop, the confirmation text and sendNewSort. hasChangeSort records whether a drop moved an
 * item. With a change, OK sends the new order directly, while Back and the back key ask for
 * confirmation first. With no change, all three close through cancelAction.
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.DragAndDropListView;

public abstract class SortedActivity extends SingleFragmentActivity {

	private static final String TAG = SortedActivity.class.getName();
	private Button okBtn;
	private Button cancelBtn;
	private DragAndDropListView mList;
	//排序有變動，或由已儲存的狀態重建時為true
	private Boolean hasChangeSort = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before setContentView, which runs initView through the base class.
		if (savedInstanceState != null) {
			hasChangeSort = true;
		}
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorted_list);
	}
	
	@Override
	public void onBackPressed() {
		// Skips super, so the base's switchUIBack runs only through cancelAction.
		BackPressAction();
	}	
	
	//手機Back鍵處理事件，用途等同於上述onBackPressed()
	public void BackPressAction() {
		if (hasChangeSort) {
			showAlert();
		} else {
			cancelAction();
		}
	}
	
	//跳dialog出來提示是否確定
	private void showAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setMessage(getAlertMessage());
		dialog.setCancelable(false);
		dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendNewSort();
			}
		});
		// Cancel just dismisses the dialog and leaves the screen open.
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}
	
	protected void cancelAction() {
		finish();
		BaseService.switchUIBack(SortedActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean used = false;
		// Consuming the back key here keeps the system from also handling it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackPressAction();
			used = true;
		}else {
			used = super.onKeyDown(keyCode, event);
		}
		return used;
	}
	
	@Override
	protected void initView() {
		super.initView();
		Bundle bundle = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.titleText);
		// Assumes the extras exist and carry TITLE_KEY.
		Log.e(TAG, "title:"+bundle.getString(getString(R.string.TITLE_KEY)));
		title.setText(bundle.getString(getString(R.string.TITLE_KEY)));
		okBtn = (Button) findViewById(R.id.okBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		mList = (DragAndDropListView) findViewById(R.id.list);
		mList.setAdapter(getAdapter());
		loadingCircle.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
		mList.setDropListener(new DragAndDropListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// A drop back onto the same position counts as no change.
				if(from != to) {
					hasChangeSort = true;
					//在onDropListView實作交換list位置
					onDropListView(from, to);
				}
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasChangeSort)
				sendNewSort();
				else
				cancelAction();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAction();
			}
		});
	}
	
	protected abstract void onDropListView(int from, int to);
	
	protected abstract ArrayAdapter<?> getAdapter();
	
	protected abstract String getAlertMessage();
	
	public abstract void sendNewSort();
}
