/*
 * Lets the user confirm a preselected list of songs for download and then queues them.
 * onSelectedSongAction checks readiness and a per-user download limit. Over the limit it offers a
 * jump to the downloaded-songs screen; otherwise it passes the list to downloadJob and finishes.
 * downloadJob is static and works on a background thread: for each song it fetches the cover
 * through DownloadBitmap, records a LocalSong in the content provider and queues the audio
 * download. The AccountHelper is opened in onCreate and closed in onDestroy, so uid lookups only
 * work in between.
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.Toast;

import com.melnolin.gPhone.MelnolinSharedPreferences;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountHelper;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.utility.MelnolinFileUtility;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadSongListActivity extends SelectSongListActivity {
	static String TAG = DownloadSongListActivity.class.getName();
	AccountHelper ah;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ah = new AccountHelper(this, null);
		
		setTitle(getResources().getString(R.string.TITLE_DownloadSongList));
		setActionBtnText(getResources().getString(R.string.download));
		setDownloadSelectable(false);
		setUnauthorizedSelectable(false);
		
		
		// Starts with the selectable songs selected; the reminder loop below still scans the whole
		// list returned by getSongList.
		selectAll();
		
		//若所選擇的商品中包含有CD品質，則提示用戶要使用較大的儲存空間
		for(Song song : getSongList()){
			if(song.getFiletype()==2){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提醒您")
				.setMessage("下載CD音質歌曲將會使用較大儲存空間")
								.setPositiveButton(getString(R.string.ok), null);
				builder.show();
				break;
			}
		}
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		ah.close();
	}

	
	
	/** 下載歌曲，品質為 99 時依照用戶的設定
	 * @param context: application context
	 * @param songList: 要下載的歌曲清單
	 */
	public static void downloadJob(final Context context, final ArrayList<Song> songList){
		// check offline mode and network connect
		if(!MelnolinAccountManager.getInstance().isOffline() && Utils.networkIsConnected(context)){

				// Read once on the calling thread before the worker starts; songs whose filetype
				// is 99 take this value, falling back to the account's default file type when no
				// setting is stored.
				final int quality = AccountSharedPreferences.getInt(context, "SETTINGS_QUALITY", MelnolinAccountManager.getInstance().getSong_FILE_DEFAULT());
				HandlerThread task = new HandlerThread("song"){
					
					@Override
					public void run(){
						// write into content provider
						String currentPicPath = "";
						// Each song has its own try block, so a failure on one song shows a toast
						// and the loop moves on to the next.
						for(Song song:songList){
							try {
								// setFiletype acts on the Song objects held in the caller's list.
								if(song.getFiletype() == 99)
									song.setFiletype(quality);
								// The cover is stored in the image cache directory as
								// <songId>.jpg, so song 123 goes to .../123.jpg, and an existing
								// file of that name is overwritten.
								currentPicPath = MelnolinFileUtility.getImageCacheDir(context)+File.separator+song.getSongId()+"."+"jpg";
								DownloadBitmap(song.getPicUrl(),currentPicPath);
								
								LocalSong localSong = new LocalSong(song);
								localSong.setPicDataPath(currentPicPath);
								
								// The audio download is queued only when the insert returns zero
								// or more; a negative result skips the song without a message.
								if(MelnolinContentManager.addLocalSong(context.getContentResolver(), localSong)>=0){
									DownloadMusicHelper.getInstance().addDownloadRequest(song, false);
								}
							} catch (Exception e) {
								Log.w(TAG,e.toString());
								//出現exception時跳至主執行緒提示toast
								Handler h = new Handler(Looper.getMainLooper());
								h.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "下載失敗", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}

				};
				task.start();

				// Shown right after the thread starts and before any song is processed, so it only
				// confirms that the job was queued.
				Toast.makeText(context, "加入下載", Toast.LENGTH_SHORT).show();
		} else{
				//離線或沒有網路時提示
				MelnolinAlert oa = new MelnolinAlert();
				AlertDialog alert = oa.create(context,9109);
				alert.show();

		}
	}
	
	/**
	 * 將網路上的圖片下載並存到指定路徑
	 * @param imgURL
	 * @param Path
	 * @throws IOException
	 */
	public static void DownloadBitmap(String imgURL, String Path) throws IOException{
		URL url = new URL(imgURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setInstanceFollowRedirects(true);
		InputStream input = new BufferedInputStream(url.openStream());
		OutputStream output = null;
		try {
			output = new FileOutputStream(Path);

			byte data[] = new byte[8192];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
		} finally {
			try {
				if (output != null)
					output.close();
			} finally {
				input.close();
			}
		}
	}
	
	/**
	 * Returns the per-user limit stored under "<uid>-DownloadNumber", or 200 when the value is
	 * missing or not a number, since Integer.valueOf throws NumberFormatException in both cases.
	 */
	private int getCurrentDownloadSetting(){
		int tempDownloadNumber=200;
		try {
			tempDownloadNumber =Integer.valueOf(MelnolinSharedPreferences.getString(this, String.valueOf(ah.getUid())+"-"+"DownloadNumber"));
		} catch (NumberFormatException e) {}
		
		return tempDownloadNumber;	
	}
	

	@Override
	public void onSelectedSongAction(final ArrayList<Song> selectedSongList){
			//下載歌曲
			if(CheckUi.isRedayOnDownload(this)){
				// check if over the limit
				String currtentM9_4_2 = getResources().getString(R.string.m9_4_2);
				int num1=selectedSongList.size();
				int DownloadedSongSize=MelnolinContentManager.getLocalSongSize(getContentResolver());
				// num2 is how many songs would exceed the limit after this batch: with 10
				// selected, 195 already downloaded and a limit of 200, num2 = 205 - 200 = 5, so
				// the dialog opens; zero or less goes straight to downloading.
				int num2 =(selectedSongList.size()+DownloadedSongSize )-(getCurrentDownloadSetting());
				
				currtentM9_4_2 = String.format(currtentM9_4_2, num1,num2 );
				
				if ((num2) > 0) {
					final Context mContext = this;
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setMessage(currtentM9_4_2);
					dialog.setCancelable(false);
					dialog.setPositiveButton("前往已下載歌曲", new DialogInterface.OnClickListener(){
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(DownloadSongListActivity.this, DownloadedTabActivity.class);
								// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on; older
								// systems instead get a local broadcast with that action name
								// before the new-task launch.
								if(Utils.hasHoneycomb()){
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}else{
									Intent localIntent = new Intent();
									localIntent.setAction("FLAG_ACTIVITY_CLEAR_TASK");

									LocalBroadcastManager broadcaster = LocalBroadcastManager
											.getInstance(DownloadSongListActivity.this);
									broadcaster.sendBroadcast(localIntent);
									
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}					        	
					        }
					});
					dialog.setNegativeButton("下次再說", null);


					dialog.show();				
				}else{
					downloadJob(this, selectedSongList);
		    		this.finish();
					
				}
			}
	}

	
}
