/*
 * Lets the user pick collected singers stored in the local content provider and delete them on the
 * server and then locally. onCreate loads the singers, newest sort_index first, or takes the list
 * from saved state, and gives it to a list fragment through the inner adapter. The adapter's
 * checkboxes store selection on each Singer and enable or disable the delete button. The delete
 * button sends the selected singers through CollectUpdateApi behind a progress dialog. On a
 * successful result the callback removes the matching provider rows by singer_id, updates collect
 * timestamps and finishes.
 */
package com.melnolin.gPhone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.MelnolinListAdapter;
import com.melnolin.gPhone.api.CollectUpdateApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.model.Singer;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.DelSingerCollectSelectFragment;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

public class DeleteCollectSingerActivity extends SingleFragmentActivity {
	private static final String TAG = DeleteCollectSingerActivity.class
			.getName();
	private ProgressDialog progressDialog;
	private Button actionBtn;
	private Button cancelBtn;
	private Button selectAllBtn;
	/**
	 * Flipped on every press of select-all; the first press selects every singer.
	 */
	private boolean isSelectAll = false;

	/**
	 * Null when the provider returns no rows; select-all returns early in that case.
	 */
	private ArrayList<Singer> singerList;
	private DelSingerCollectSelectFragment listFragment;

	/**
	 * The context must be an Activity because it is cast to set the slide transition.
	 */
	public static void switchUi(Context context, String albumTitle) {
		Intent it = new Intent(context, DeleteCollectSingerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(context.getString(R.string.TITLE_KEY), albumTitle);
		bundle.putBoolean(context.getString(R.string.ISEDIT), true);
		it.putExtras(bundle);
		context.startActivity(it);
		((Activity) context).overridePendingTransition(R.drawable.slide_in,
				R.drawable.slide_out);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.d(TAG,
				"onSavedInstanceState outstate is null:" + (outState == null));

		// Saves selection flags with the list so a recreated screen keeps the user's choices.
		outState.putParcelableArrayList(getString(R.string.adapter), singerList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_song_list);

		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString(getString(R.string.TITLE_KEY)));

		// Replaced further down when onCreate receives saved state.
		singerList = getSingerList();

		actionBtn = (Button) findViewById(R.id.actionBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		selectAllBtn = (Button) findViewById(R.id.selectBtn);

		// Enabled only once a row checkbox selects a singer.
		actionBtn.setEnabled(false);
		actionBtn.setText(getResources().getString(R.string.delete));

		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quoted, comma-separated singer ids for the IN clause
				String mDeleteIdLink = "";
				final ArrayList<Singer> delSingerList = new ArrayList<Singer>();

				// Builds a quoted, comma-terminated id list, e.g. ids 5 and 9 give "'5','9',".
				for (Singer item : singerList) {
					if (item.isSelected()) {
						delSingerList.add(item);
						mDeleteIdLink += "'" + item.getSingerId() + "',";
					}
				}

				// Trims the final comma, turning "'5','9'," into "'5','9'"; this expects at least
				// one selected singer.
				final String ids = mDeleteIdLink.substring(0,
						mDeleteIdLink.length() - 1);

				CollectUpdateApi task = new CollectUpdateApi(
						DeleteCollectSingerActivity.this);
				task.setApiCallback(new CollectUpdateApi.Callback() {

					@Override
					public void onCompleted(CollectUpdateApi.Result result,
							MelnolinRESTTask.Response res) {
						// Does nothing if the activity is already finishing.
						if (!DeleteCollectSingerActivity.this.isFinishing()) {
							if (res.getError() != null) {
								progressDialog.dismiss();
								Toast.makeText(DeleteCollectSingerActivity.this,
										"刪除失敗", Toast.LENGTH_SHORT).show();
							} else {
								// Deletes locally only after the server reports success, matching
								// singer_id against the captured ids.
								if (result.isSuccess) {
									DeleteCollectSingerActivity.this
											.getContentResolver()
											.delete(CollectSingerContract.CONTENT_URI,
													"singer_id IN (" + ids
															+ ")", null);
									// Brings stored collect timestamps in line with the server's
									// timestamp.
									Singer.updateAllCollectTimestamp(
											DeleteCollectSingerActivity.this
													.getContentResolver(),
											result.timestamp);

									Log.d(TAG, "[Debug] status "
											+ "Success" + " timestamp:"
											+ result.timestamp);

									progressDialog.dismiss();
									finish();
								} else {
									Log.w(TAG, "[Debug] status failed "
											+ " /reason:" + result.reason);
									progressDialog.dismiss();
									Toast.makeText(DeleteCollectSingerActivity.this,
											"刪除失敗", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});

				// The singer list goes in the fourth slot and null in the third, the reverse of
				// the album screen.
				task.execute(1, 2, null, delSingerList);
				// The callback dismisses this dialog in each branch it handles while the activity
				// is alive.
				progressDialog = ProgressDialog
						.show(DeleteCollectSingerActivity.this, "",
								getString(R.string.loading));
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		selectAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (singerList == null)
					return;
				// Forces every singer to the toggled state regardless of individual checks, then
				// rebinds the rows.
				isSelectAll = !isSelectAll;
				for (Singer item : singerList) {
					item.setSelected(isSelectAll);
				}

				((BaseAdapter) listFragment.getListView().getAdapter())
						.notifyDataSetChanged();
			}
		});

		// Builds and attaches the fragment only when the content view is present.
		if (findViewById(android.R.id.content) != null) {
			if (savedInstanceState != null) {
				singerList = savedInstanceState
						.getParcelableArrayList(getString(R.string.adapter));
			}

			FragmentManager fm = getSupportFragmentManager();

			// Receives the restored list when there is one, so selections reappear.
			listFragment = new DelSingerCollectSelectFragment(
					getSelectListAdapterInstance(this, singerList,
							getImageFetcher()));

			fm.beginTransaction().replace(R.id.list, listFragment).commit();
		}
	}

	/**
	 * Returns null, not an empty list, when the provider has no rows.
	 */
	private ArrayList<Singer> getSingerList() {
		ArrayList<Singer> list = null;
		ArrayList<Singer> albumList = new ArrayList<Singer>();
		Cursor c = getContentResolver().query(
				CollectSingerContract.CONTENT_URI, null, null, null,
				"sort_index DESC");
		assert (c != null);

		if (c.getCount() <= 0) {
			c.close();
			return null;
		}

		albumList = Singer.getListFromCursor(c);

		c.close();
		list = albumList;
		return list;
	}

	@SuppressLint("ValidFragment")
	public CollectSelectAdapter getSelectListAdapterInstance(Activity activity,
			ArrayList<Singer> li, ImageFetcher im) {
		return new CollectSelectAdapter(activity, li, im);
	}

	public class CollectSelectAdapter extends MelnolinListAdapter<Singer> {
		public static final int BLACK_THEME = 0;
		private int layout;

		private static final int default_layout = R.layout.adapter_singer_list;
		private static final int black_layout = R.layout.adapter_singer_list_black;

		public CollectSelectAdapter(Context context, ArrayList<Singer> list,
				ImageFetcher im, int THEME) {
			super(context, list);
			// Value 0 picks the black singer layout; anything else uses the default.
			switch (THEME) {
			case BLACK_THEME:
				layout = black_layout;
				break;
			default:
				layout = default_layout;
				break;
			}
			initImageFetcher(im);
		}

		public CollectSelectAdapter(Context context, ArrayList<Singer> list,
				ImageFetcher im) {
			super(context, list);
			layout = default_layout;
			initImageFetcher(im);
		}

		private ImageFetcher mImageFetcher;

		/**
		 * Sets the thumbnail size, a default singer placeholder shown while loading, and no
		 * fade-in.
		 */
		private void initImageFetcher(ImageFetcher im) {
			mImageFetcher = im;
			mImageFetcher.setImageSize(context.getResources()
					.getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
			mImageFetcher.setLoadingImage(R.drawable.white_default_singer);
			mImageFetcher.setImageFadeIn(false);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With no data the adapter returns no view.
			if (dataList == null)
				return null;

			ViewHolder viewHolder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layout, null, true);

				viewHolder = new ViewHolder();
				viewHolder.albumImg = (ImageView) convertView
						.findViewById(R.id.albumImg);
				viewHolder.singerNameText = (TextView) convertView
						.findViewById(R.id.singerNameText);

				viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.selectBox);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The singer is captured final so the checkbox callback updates this row's item.
			final Singer singer = dataList.get(position);

			viewHolder.selectBox.setVisibility(View.VISIBLE);
			// Replaced before setChecked so the change fired by setChecked goes to the current
			// singer, not one that a recycled view showed before.
			viewHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					singer.setSelected(isChecked);

					// Unchecking leaves the button enabled while any singer remains selected.
					if (!isChecked) {
						for (Singer item : dataList) {
							if (item.isSelected()) {
								actionBtn.setEnabled(true);

								return;
							}
						}
						actionBtn.setEnabled(false);
					} else {
						actionBtn.setEnabled(true);
					}
				}
			});

			viewHolder.selectBox.setChecked(singer.isSelected());

			mImageFetcher.loadImage(singer.getSingerPicUrl(), viewHolder.albumImg);

			viewHolder.singerNameText.setText(singer.getSingerName());

			// Storing the holder each time lets convertView reuse find it through getTag.
			convertView.setTag(viewHolder);

			return convertView;
		}

		class ViewHolder {
			ImageView albumImg;
			TextView singerNameText;
			CheckBox selectBox;
		}
	}
}
