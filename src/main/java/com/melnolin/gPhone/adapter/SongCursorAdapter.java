/*
 * Binds song rows straight from a database Cursor, reading the title, album title, singer and
 * picture URL columns by name. newView inflates the song row once and stores its ViewHolder as the
 * tag, and bindView fills it for the cursor's current row. The album picture comes from a stored
 * file when the album id has one, otherwise from the picture URL through the ImageFetcher.
 * getDataList turns every cursor row into a Song and puts the cursor back where it was.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

//歌曲列表
public class SongCursorAdapter extends CursorAdapter{
	private ImageFetcher mImageFetcher;
	private static final int layout = R.layout.adapter_song_list;

	private Context mContext;
	
	public SongCursorAdapter(Context context, Cursor c, ImageFetcher iF) {
		// Flags 0 register no content observer, so the list changes only when a new cursor is
		// supplied.
		super(context, c, 0);
		
		mContext= context;
		
		initImageFetcher(iF);
	}
	
	private void initImageFetcher(ImageFetcher iF){
		mImageFetcher = iF;
		mImageFetcher.setImageSize(mContext.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
	}
	
	// gui cover circle in scroll.
	class ViewHolder {
		ImageView albumImg;
		ImageView albumImgTag;
		TextView  songNameText;
		TextView  albumNameText;
		TextView  singerNameText;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = null;
			ViewHolder h;

			LayoutInflater linf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = linf.inflate(layout, null, true);

			h = new ViewHolder();
			h.albumImg = (ImageView) v.findViewById(R.id.albumImg);
			h.albumImgTag = (ImageView) v.findViewById(R.id.albumImgTag);
			h.songNameText = (TextView) v.findViewById(R.id.songNameText);
			h.albumNameText = (TextView)  v.findViewById(R.id.albumNameText);
			h.singerNameText = (TextView)  v.findViewById(R.id.singerNameText);
			
			// bindView reads this tag back, so a view must come from newView before it is bound.
			v.setTag(h);

		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		// A null view or cursor binds nothing.
		if(v == null || cursor == null)	{
			return;
		}
		else{
			ViewHolder h;
			h = (ViewHolder) v.getTag();
			
			cursor.getString(cursor.getColumnIndexOrThrow("song_id"));
			Song m = Song.fromCursor(cursor);
			Cursor pic_cursor = null;
			try {
				int imageSize = -1;
				imageSize = context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size);
				pic_cursor = MelnolinContentManager.findLocalPicByAlbumId(context.getContentResolver(), m.getAlbumId());
				if (pic_cursor != null && pic_cursor.moveToFirst()) {
					LocalSong localSong = LocalSong.fromLocalSongCursor(pic_cursor);
					Bitmap bitmap = ImageFetcher.decodeSampledBitmapFromFile(localSong.getPicDataPath(), imageSize, imageSize, null, true);
					h.albumImg.setImageBitmap(bitmap);
					
					// The filetype 2 tag can only become visible in the local-picture branch; the
					// URL branch and the error path always hide it.
					if(m.getFiletype() == 2){
						h.albumImgTag.setVisibility(View.VISIBLE);
					}
					else{
						h.albumImgTag.setVisibility(View.GONE);
					}
				} else {
					// The fallback URL comes from the "pic_url" column of the list cursor, not
					// from the Song built above.
					String url = cursor.getString(cursor.getColumnIndexOrThrow("pic_url"));
					mImageFetcher.loadImage(url, h.albumImg);
					h.albumImgTag.setVisibility(View.GONE);
				}
			} catch (Exception e) { 
				Log.w("SongCursorAdapter", "Failed to load album picture", e);
				h.albumImg.setImageDrawable(null);
				h.albumImgTag.setVisibility(View.GONE);
			}finally {
				if(pic_cursor != null) {
					pic_cursor.close();
				}
			}
			h.songNameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			h.albumNameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("album_title")));
			h.singerNameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
		}
		
	}
	
	public ArrayList<Song> getDataList(){
		Cursor mCursor = this.getCursor();
		ArrayList<Song> songs = null;
		if(mCursor != null){
			// The position is saved so that walking every row leaves the cursor where the adapter
			// had it; it is restored after the loop.
			int mPosition = mCursor.getPosition();
			songs = new ArrayList<Song>();		
			mCursor.moveToFirst();
			while(!mCursor.isAfterLast()){
				songs.add(Song.fromCursor(mCursor));
				mCursor.moveToNext();
			}
			mCursor.moveToPosition(mPosition);
			return songs;
		}
		else{
			// Without a cursor the result is an empty list, not null.
			songs = new ArrayList<Song>();
		}
		return songs;
	}
	
	
	
}
