/*
 * Shows a song list passed in the arguments, marks the row at the media service's play index, and
 * starts playback of the tapped song. A tap is first checked by a CommandValidator holding an
 * M932Command. Online playback needs a network connection; offline playback needs the song stored
 * locally and downloaded. For station or following categories the whole shown list becomes a new
 * play list, otherwise the tapped position is played from the service's current list. The
 * SingerPlayerBackActivity passed to the constructor supplies the media service for the playing
 * marker and dismisses its progress dialog when there is no network.
 */
package com.melnolin.gPhone.view;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.activity.SingerPlayerBackActivity;
import com.melnolin.gPhone.adapter.SongListAdapter;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.validator.CommandValidator;
import com.melnolin.gPhone.validator.ICommand;
import com.melnolin.gPhone.validator.M932Command;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

/**
 * Shows the currently playing song list and plays the song the user clicks.
 */
public class PlayingSongListFragment extends SongListFragment {

	/**
	 * Argument key for the ArrayList of Song shown by this fragment.
	 */
	public final static String ARG_SONG_LIST = "ARG_SONG_LIST";
	private PlayingSongListAdapter adapter;
	/**
	 * Set only by the one-argument constructor; getView and the no-network click path call into
	 * it.
	 */
	SingerPlayerBackActivity singerbackactivity;
	
	public PlayingSongListFragment(SingerPlayerBackActivity singerbackactivity){
		this.singerbackactivity = singerbackactivity;
	}
	
	public PlayingSongListFragment(){
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		ArrayList<Song> songList;

		// getArguments is dereferenced directly, so arguments must be set before the fragment is
		// attached.
		if (arguments.containsKey(ARG_SONG_LIST)) {
			songList = (ArrayList<Song>) arguments.get(ARG_SONG_LIST);
		} else {
			songList = new ArrayList<Song>();
		}

		adapter = new PlayingSongListAdapter(getActivity(), songList,
				getImageFetcher());
		setListAdapter(adapter);

		setEmptyText(getResources().getString(R.string.LABEL_ALLSONGS_NoSongList));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The song is read through the list view's adapter at the clicked position.
		Song song = (Song) l.getAdapter().getItem(position);
		CommandValidator validator = new CommandValidator();
		ICommand mcommand = new M932Command(getActivity(), song);
		validator.addCommand(mcommand);
		// Playback proceeds only when validate returns null; otherwise the tap does nothing here.
		if (validator.validate(getActivity()) == null) {
			if (!MelnolinAccountManager.getInstance().isOffline()) {// 判斷在線播歌
				if (Utils.networkIsConnected(getActivity())) {
					// In station or following mode the service's list is replaced by this
					// adapter's list starting at the tapped position; in any other mode the
					// position is used as an index into the list the service already holds.
					if (MediaPlayerService.getCategory() == MediaPlayerService.Category.STATION
							|| MediaPlayerService.getCategory() == MediaPlayerService.Category.FOLLOWING) {
						MediaPlayerHelper.playNewList(getActivity(),
								((SongListAdapter) l.getAdapter()).getDataList(),
								position);
					}
					else {
						MediaPlayerHelper.playByIndex(getActivity(), position);
					}
				} else {				//如果手機沒有網路訊號
					// No network: the activity's progress dialog is dismissed before alert 9109 is
					// shown.
					singerbackactivity.callDismissProgressDialog();
					MelnolinAlert melnolinAlert = new MelnolinAlert();
					AlertDialog alertDialog = melnolinAlert.create(getActivity(), 9109);
					alertDialog.show();
				}
			}else{			//如果是離線就進入else
				// Offline, only a song that exists locally and is downloaded can be played;
				// otherwise alert 9301 is shown.
				ContentResolver contentResolver = getActivity().getContentResolver();				
				if(MelnolinContentManager.isLocalSongExistAndDownloaded(contentResolver, song.getSongId())){
					if (MediaPlayerService.getCategory() == MediaPlayerService.Category.STATION
							|| MediaPlayerService.getCategory() == MediaPlayerService.Category.FOLLOWING) {
						MediaPlayerHelper.playNewList(getActivity(),
								((SongListAdapter) l.getAdapter()).getDataList(),
								position);
					}
					else {
						MediaPlayerHelper.playByIndex(getActivity(), position);
					}
				}else{
					MelnolinAlert melnolinAlert = new MelnolinAlert();
					AlertDialog alertDialog = melnolinAlert.create(getActivity(), 9301);
					alertDialog.show();
				}
			}
		}

	}

	public class PlayingSongListAdapter extends SongListAdapter {
		public PlayingSongListAdapter(Context context, ArrayList<Song> list,
				ImageFetcher im) {
			super(context, list, im, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;

			if (dataList == null)
				return null;
			else {
				ViewHolder vh;
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(layout, null, true);
					vh = new ViewHolder();
					vh.albumImg = (ImageView) v.findViewById(R.id.albumImg);
					vh.albumImgTag = (ImageView) v.findViewById(R.id.albumImgTag);
					vh.songNameText = (TextView) v
							.findViewById(R.id.songNameText);
					vh.albumNameText = (TextView) v
							.findViewById(R.id.albumNameText);
					vh.singerNameText = (TextView) v
							.findViewById(R.id.singerNameText);
					vh.nowPlayingImg = (ImageView) v.findViewById(R.id.nowPlayingImg);
				} else {
					vh = (ViewHolder) convertView.getTag();
					v = convertView;
				}

				Song song = dataList.get(position);

				// albumImg
				Cursor c = null;
				// A local picture for the album is preferred: if the lookup returns a row, its
				// file is decoded to a square of the thumbnail size; otherwise the picture URL
				// goes to the image fetcher. Both paths show albumImgTag only when the file type
				// is 2.
				try {
					int imageSize = context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size);
					ContentResolver contentResolver = context.getContentResolver();
					c = MelnolinContentManager.findLocalPicByAlbumId(contentResolver, song.getAlbumId());
					if(c != null && c.moveToFirst()){
						LocalSong localSong = LocalSong.fromLocalSongCursor(c);
						Bitmap bitmap = ImageFetcher.decodeSampledBitmapFromFile(localSong.getPicDataPath(), imageSize, imageSize, null,true);
						vh.albumImg.setImageBitmap(bitmap);
						if (song.getFiletype() == 2){
							vh.albumImgTag.setVisibility(View.VISIBLE);
						}else {
							vh.albumImgTag.setVisibility(View.GONE);
						}
					}else{
						mImageFetcher.loadImage(song.getPicUrl(), vh.albumImg);
						if (song.getFiletype() == 2){
							vh.albumImgTag.setVisibility(View.VISIBLE);
						}else {
							vh.albumImgTag.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					// On any failure the image is cleared so a recycled row does not keep another
					// song's art.
					vh.albumImg.setImageDrawable(null);
					vh.albumImgTag.setVisibility(song.getFiletype() == 2 ? View.VISIBLE : View.GONE);
					
				} finally {
					// The cursor is closed even when decoding throws. The row then shows no album
					// art and still gets its text.
					if(c != null){
						c.close();
					}
				}

				vh.songNameText.setText(song.getTitle());
				vh.albumNameText.setText(song.getAlbumTitle());
				vh.singerNameText.setText(song.getSinger());
				
				 // Only the row whose position equals the service's play index shows the marker;
				 // with play index 3, row 3 shows it and every other row hides it. Hiding it
				 // explicitly matters because rows are recycled.
				 if(singerbackactivity.getMediaService() != null){
					 if(position == singerbackactivity.getMediaService().getPlayIndex()){
						 vh.nowPlayingImg.setVisibility(View.VISIBLE);
					 } else {
						 vh.nowPlayingImg.setVisibility(View.GONE);
					 }
				 }
				 else vh.nowPlayingImg.setVisibility(View.GONE);

				// Keeps the holder on the view for reuse when the row is recycled.
				v.setTag(vh);
			}

			return v;
		}

		class ViewHolder {
			ImageView albumImg;
			ImageView albumImgTag;
			ImageView nowPlayingImg;
			TextView songNameText;
			TextView albumNameText;
			TextView singerNameText;
		}
	}
}
