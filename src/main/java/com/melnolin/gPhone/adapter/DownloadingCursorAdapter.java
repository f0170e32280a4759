/*
 * Shows queued downloads from a Cursor, combining each row's stored fields with live state looked
 * up in a map of DownloadFileRequest objects keyed by song_id. Until setRequestMap supplies that
 * map, each lookup fails and the status text and progress bar stay hidden. bindView loads the
 * saved album picture from disk with Picasso, toggles the tag icon for filetype 2, sets the title
 * and then refreshes progress through the ViewHolder.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.service.DownloadFileRequest;
import com.melnolin.gPhone.util.FileUtils;
import com.melnolin.gPhone.util.Log;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Map;

public class DownloadingCursorAdapter extends CursorAdapter {
	private final static int layout = R.layout.adapter_download_center;
	private static final String TAG = DownloadingCursorAdapter.class.getName();

	private Context mContext;
	/**
	 * Null until setRequestMap is called; updateProgress then lands in its catch and hides the
	 * status views.
	 */
	private Map<String, DownloadFileRequest> mRequestMap = null;

	/**
	 * Raw Map: entries are read as DownloadFileRequest by song_id key.
	 */
	public void setRequestMap(Map prmap) {
		mRequestMap = prmap;
	}
	
	public DownloadingCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);
		mContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, null, true);
		ViewHolder holder = new ViewHolder();
		holder.albumImg = (ImageView) view.findViewById(R.id.albumImg);
		holder.albumImgTag = (ImageView) view
				.findViewById(R.id.albumImgTag);
		holder.songNameText = (TextView) view.findViewById(R.id.songNameText);
		holder.statusText = (TextView) view.findViewById(R.id.statusText);
		holder.loadingProgress = (ProgressBar) view
				.findViewById(R.id.loadingProgress);
		// Progress is also filled here, from the cursor row newView receives, before the holder is
		// stored in the tag.
		holder.updateProgress(cursor);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if ((view == null) || (cursor == null))
			return;

		ViewHolder holder = (ViewHolder) view.getTag();
		// A null pic_data_path makes new File throw. The catch then shows the default album art
		// for that row.
		try {
			File albumfile = new File(cursor.getString(cursor
					.getColumnIndexOrThrow("pic_data_path")));
			int default_album = R.drawable.default_album;
			Picasso.with(context)
			.load(albumfile)
			.placeholder(default_album)
			.error(default_album)
			.into(holder.albumImg);
		} catch (Exception ex) {
			Log.w(TAG, "Cannot load album picture..." + ex.toString());
			// Cancelling any pending request for this ImageView stops an earlier load from
			// replacing the default art set next.
			Picasso.with(context).cancelRequest(holder.albumImg);
			holder.albumImg.setImageResource(R.drawable.default_album);
		}

		if (cursor.getInt(cursor.getColumnIndexOrThrow("filetype")) == 2) {
			holder.albumImgTag.setVisibility(View.VISIBLE);
		} else {
			holder.albumImgTag.setVisibility(View.GONE);
		}

		holder.songNameText.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("title")));

		// Runs on every bind so a recycled row shows the state of its current request rather than
		// the previous row's.
		holder.updateProgress(cursor);

	}

	class ViewHolder {
		ImageView albumImg;
		ImageView albumImgTag;
		TextView songNameText;
		ProgressBar loadingProgress;
		TextView statusText;

		public void updateProgress(Cursor cursor) {
			try {
				String requestKey = cursor.getString(cursor
						.getColumnIndexOrThrow("song_id"));
				// A key with no entry gives a null request, and calling getStatus on it lands in
				// the catch below, which hides both status views.
				DownloadFileRequest request = mRequestMap.get(requestKey);
				switch (request.getStatus()) {
				// Status 0 shows only an indeterminate bar and hides the text.
				case 0:
					this.statusText.setVisibility(View.GONE);
					this.loadingProgress.setIndeterminate(true);
					this.loadingProgress.setVisibility(View.VISIBLE);
					break;

				case 1:
					// Status 1 puts the progress value into the downloading label and also shows
					// it on a determinate bar; for example, progress 40 sets the bar to 40.
					String progressText = String.format(
							mContext.getString(R.string.LABEL_DOWNLOADING),
							request.getProgress());
					this.statusText.setText(progressText);
					this.statusText.setVisibility(View.VISIBLE);
					this.loadingProgress.setIndeterminate(false);
					this.loadingProgress.setProgress(request.getProgress());
					this.loadingProgress.setVisibility(View.VISIBLE);
					break;
					
				case -1:
					// Status -1 shows the failed label when FileUtils.isCacheEnabled returns true,
					// otherwise a literal fallback message, and hides the bar.
					String errorText = FileUtils.isCacheEnabled(mContext, false) ? 
							mContext.getString(R.string.LABEL_DOWNLOAD_FAILED) : "空間不足";
					this.statusText.setText(errorText);
					this.statusText.setVisibility(View.VISIBLE);
					this.loadingProgress.setVisibility(View.GONE);
					break;
					
				// Any other status hides both the text and the bar.
				default:
					this.statusText.setVisibility(View.GONE);
					this.loadingProgress.setVisibility(View.GONE);
					break;
				}
			} catch (Exception ex) {
				Log.w(TAG, "Cannot get downlading progress..." + ex.toString());
				this.statusText.setVisibility(View.GONE);
				this.loadingProgress.setVisibility(View.GONE);
			}
		}
	}

}
