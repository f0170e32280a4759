/*
 * Lets the user pick collected albums stored in the local content provider and delete them on the
 * server and then locally. onCreate loads the albums, newest sort_index first, or takes the list
 * from saved state, and hands it to a list fragment through the inner adapter. The adapter's
 * checkboxes store selection on each Album and enable or disable the delete button. The delete
 * button sends the selected albums through CollectUpdateApi behind a progress dialog. On a
 * successful result the callback removes the matching provider rows, updates collect timestamps
 * and finishes.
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
import com.melnolin.gPhone.model.Album;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.DelAlbumCollectSelectFragment;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

public class DeleteCollectAlbumActivity extends SingleFragmentActivity {
	private static final String TAG = DeleteCollectAlbumActivity.class
			.getName();
	private ProgressDialog progressDialog;
	private Button actionBtn;
	private Button cancelBtn;
	private Button selectAllBtn;
	/**
	 * Flipped on every press of the select-all button; starting false means the first press
	 * selects everything.
	 */
	private boolean isSelectAll = false;

	/**
	 * Null when the provider has no rows, so handlers that walk it must cope with null.
	 */
	private ArrayList<Album> albumList;
	private DelAlbumCollectSelectFragment listFragment;

	/**
	 * Casts the context to Activity for the slide transition, so callers must pass an Activity.
	 */
	public static void switchUi(Context context, String albumTitle) {
		Intent it = new Intent(context, DeleteCollectAlbumActivity.class);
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

		// Stores the list with its selection flags under the same key that onCreate reads back.
		outState.putParcelableArrayList(getString(R.string.adapter), albumList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_song_list);

		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString(getString(R.string.TITLE_KEY)));

		// Read from the provider first and replaced below when saved state exists.
		albumList = getAlbumList();

		actionBtn = (Button) findViewById(R.id.actionBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		selectAllBtn = (Button) findViewById(R.id.selectBtn);

		// Stays disabled until a row checkbox selects an album.
		actionBtn.setEnabled(false);
		actionBtn.setText(getResources().getString(R.string.delete));

		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quoted, comma-separated album ids for the IN clause
				String mDeleteIdLink = "";
				final ArrayList<Album> delAlbumList = new ArrayList<Album>();

				// Each selected id is quoted and followed by a comma, e.g. ids 12 and 34 give
				// "'12','34',".
				for (Album item : albumList) {
					if (item.isSelected()) {
						delAlbumList.add(item);
						mDeleteIdLink += "'" + item.getAlbumId() + "',";
					}
				}

				// Drops the trailing comma: "'12','34'," becomes "'12','34'"; this assumes at
				// least one album was selected.
				final String ids = mDeleteIdLink.substring(0,
						mDeleteIdLink.length() - 1);

				CollectUpdateApi task = new CollectUpdateApi(
						DeleteCollectAlbumActivity.this);
				task.setApiCallback(new CollectUpdateApi.Callback() {

					@Override
					public void onCompleted(CollectUpdateApi.Result result,
							MelnolinRESTTask.Response res) {
						// Skips all UI work once the activity is closing.
						if (!DeleteCollectAlbumActivity.this.isFinishing()) {
							// A transport error and a server-reported failure both show the same
							// failure toast, but only the second logs a reason.
							if (res.getError() != null) {
								progressDialog.dismiss();
								Toast.makeText(DeleteCollectAlbumActivity.this,
										"刪除失敗", Toast.LENGTH_SHORT).show();
							} else {
								if (result.isSuccess) {
									// Local rows are removed only after the server confirms, using
									// the id string built before the request.
									DeleteCollectAlbumActivity.this
											.getContentResolver()
											.delete(CollectAlbumContract.CONTENT_URI,
													"album_id IN (" + ids
															+ ")", null);
									// Brings the stored collect timestamps in line with the
									// server's reported timestamp.
									Album.updateAllCollectTimestamp(
											DeleteCollectAlbumActivity.this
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
									Toast.makeText(DeleteCollectAlbumActivity.this,
											"刪除失敗", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});

				// Passes the album list in the third slot and null in the fourth; the singer
				// screen swaps these.
				task.execute(0, 2, delAlbumList, null);
				// Every callback branch that runs while the activity is alive dismisses this
				// dialog.
				progressDialog = ProgressDialog
						.show(DeleteCollectAlbumActivity.this, "",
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
				if (albumList == null)
					return;
				// Sets every item to the same state, so a mixed selection becomes all selected or
				// all cleared; notifyDataSetChanged rebinds the rows so the checkboxes follow.
				isSelectAll = !isSelectAll;
				for (Album item : albumList) {
					item.setSelected(isSelectAll);
				}

				((BaseAdapter) listFragment.getListView().getAdapter())
						.notifyDataSetChanged();
			}
		});

		// The fragment is created only when the content view exists.
		if (findViewById(android.R.id.content) != null) {
			if (savedInstanceState != null) {
				albumList = savedInstanceState
						.getParcelableArrayList(getString(R.string.adapter));
			}

			FragmentManager fm = getSupportFragmentManager();

			// Uses albumList after any restore, so restored selection flags show in the rows.
			listFragment = new DelAlbumCollectSelectFragment(
					getSelectListAdapterInstance(this, albumList,
							getImageFetcher()));

			fm.beginTransaction().replace(R.id.list, listFragment).commit();
		}
	}

	/**
	 * Returns null instead of an empty list when the provider has no rows.
	 */
	private ArrayList<Album> getAlbumList() {
		ArrayList<Album> list = null;
		ArrayList<Album> albumList = new ArrayList<Album>();
		Cursor c = getContentResolver().query(CollectAlbumContract.CONTENT_URI,
				null, null, null, "sort_index DESC");
		assert (c != null);

		if (c.getCount() > 0) {
			albumList = Album.getListFromCursor(c);
			c.close();
			list = albumList;
		} else {
			c.close();
		}
		return list;
	}

	@SuppressLint("ValidFragment")
	public CollectSelectAdapter getSelectListAdapterInstance(Activity activity,
			ArrayList<Album> li, ImageFetcher im) {
		return new CollectSelectAdapter(activity, li, im);
	}

	public class CollectSelectAdapter extends MelnolinListAdapter<Album> {
		public static final int BLACK_THEME = 0;
		private int layout;
		private static final int default_layout = R.layout.adapter_album_list;
		private static final int black_layout = R.layout.adapter_album_list_black;

		public CollectSelectAdapter(Context context, ArrayList<Album> list,
				ImageFetcher im, int THEME) {
			super(context, list);
			// Only value 0 selects the black layout; any other value falls back to the default.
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

		public CollectSelectAdapter(Context context, ArrayList<Album> list,
				ImageFetcher im) {
			super(context, list);
			layout = default_layout;
			initImageFetcher(im);
		}

		private ImageFetcher mImageFetcher;

		/**
		 * Applies the list thumbnail size to the fetcher that the activity supplies.
		 */
		private void initImageFetcher(ImageFetcher im) {
			mImageFetcher = im;
			mImageFetcher.setImageSize(context.getResources()
					.getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (dataList == null)
				return null;

			ViewHolder viewHolder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates without a parent, so the inflated root's layout params are not applied.
				convertView = inflater.inflate(layout, null, true);

				viewHolder = new ViewHolder();
				viewHolder.albumImg = (ImageView) convertView
						.findViewById(R.id.albumImg);
				viewHolder.albumImgTag = (ImageView) convertView
						.findViewById(R.id.albumImgTag);
				viewHolder.albumNameText = (TextView) convertView
						.findViewById(R.id.albumNameText);
				viewHolder.singerNameText = (TextView) convertView
						.findViewById(R.id.singerNameText);
				viewHolder.salesDateText = (TextView) convertView
						.findViewById(R.id.salesDateText);

				// Hidden once at inflation; recycled rows keep it hidden.
				convertView.findViewById(R.id.arrowImg).setVisibility(View.GONE);

				viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.selectBox);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Album album = dataList.get(position);
			
			viewHolder.selectBox.setVisibility(View.VISIBLE);
			// The listener is replaced before setChecked below, so the callback fired by
			// setChecked updates this row's album rather than the album a recycled view showed
			// before.
			viewHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					album.setSelected(isChecked);

					// On uncheck, the button stays enabled if any other item is still selected,
					// else it is disabled.
					if (!isChecked) {
						for (Album item : dataList) {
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

			viewHolder.selectBox.setChecked(album.isSelected());
			
			mImageFetcher.loadImage(album.getPicUrl(), viewHolder.albumImg);

			// A filetype of 2 shows the tag overlay; any other value hides it.
			if (album.getFiletype() == 2) {
				viewHolder.albumImgTag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.albumImgTag.setVisibility(View.GONE);
			}
			viewHolder.albumNameText.setText(album.getAlbumTitle());
			viewHolder.singerNameText.setText(album.getSinger());
			viewHolder.salesDateText.setText(album.getSalesDate());

			// Storing the holder on every bind lets recycled views read it back through getTag.
			convertView.setTag(viewHolder);

			return convertView;
		}

		class ViewHolder {
			ImageView albumImg;
			ImageView albumImgTag;
			TextView albumNameText;
			TextView singerNameText;
			TextView salesDateText;
			CheckBox selectBox;
		}
	}
}
