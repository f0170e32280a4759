/*
 * Turns a song cache file into a playable temporary file off the main thread and hands it to a
 * MyMediaPlayer. doInBackground first publishes progress 0, which onProgressUpdate uses to put the
 * player into PREPARING. It then decodes the file into tempFile and opens it as cacheStream.
 * onPostExecute uses those two fields from the same run: it feeds the descriptor to the player
 * only if the player is still PREPARING, and otherwise discards them. On failure it either falls
 * back to playing songPath or reports an error through the player's onError.
 */
package com.melnolin.cache;

import android.content.Context;
import android.util.Log;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.AesCipher;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;
import com.melnolin.utility.MelnolinFileUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import ioutil.FileSystemHelper;
import streams.StreamCopier;

public class SongCacheLoadTask extends SimulateAsyncTask<Void, Integer, Integer> {
	@Override
	public String getTaskName() {
		return SongCacheLoadTask.class.getSimpleName();
	}

	private static final String LOG_TAG = "b";
	/**
	 * Held weakly so a pending task does not keep the player reachable. onPostExecute and
	 * onProgressUpdate do nothing once the player has been collected.
	 */
	private final WeakReference<MyMediaPlayer> playerRef;
	private Context context;
	private File cacheFile;
	private String songPath;
	private String cacheKey;
	private int seekPosition;

	/**
	 * Outcome codes passed from doInBackground to onPostExecute. The file-not-found, IO and
	 * unknown codes map to onError extras 1, 2 and 3.
	 */
	private final int RESULT_OK = 1;
	private final int RESULT_CANCEL = 2;
	private final int RESULT_FILE_NOT_FOUND = 3;
	private final int RESULT_IO_ERROR = 4;
	private final int RESULT_UNKNOWN = 5;
	private File tempFile;
	private FileInputStream cacheStream;

	public SongCacheLoadTask(MyMediaPlayer player, Context context, String songPath, String cacheKey, int seekPosition) {
		this.playerRef = new WeakReference<MyMediaPlayer>(player);
		this.context = context;
		this.songPath = songPath;
		this.cacheKey = cacheKey;
		this.seekPosition = seekPosition;
		// Resolved once at construction through SongCache.getSongCacheFile, so it is the same path
		// that SongCache uses for this key.
		this.cacheFile = SongCache.getSongCacheFile(context, cacheKey, true);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;
		try {
			if (isCancelled()) {
				return RESULT_CANCEL;
			}
			publishProgress(0);
			bin = new BufferedInputStream(new FileInputStream(cacheFile));
			// The cache file starts with a 4-byte length followed by an encrypted header
			byte[] buf = new byte[4];
			StreamCopier.readFully(bin, buf);
			ByteBuffer bb = ByteBuffer.wrap(buf);
			// ByteBuffer reads big-endian by default, so the bytes 00 00 01 00 give a header
			// length of 256. The encrypted header of that length is read next.
			int headerLen = bb.getInt();
			byte[] headerByte = new byte[headerLen];
			StreamCopier.readFully(bin, headerByte);
			String headerStr = AesCipher.decryptWithRand("AES/CBC/PKCS5Padding",
			        new String(headerByte));
			Log.e(LOG_TAG, "header String:" + headerStr);
			tempFile = File.createTempFile(cacheKey, ".mp3",
			        MelnolinFileUtility.getCacheDirFile(context));
			FileOutputStream fout = new FileOutputStream(tempFile);
			bout = new BufferedOutputStream(fout);
			byte[] bytes = new byte[32 * 1024];
			// A decrypted header containing ".flac" means the remaining bytes are copied
			// unchanged. Any other header sends them through copyWithBlockSwap with 4096-byte
			// blocks.
			int idx = headerStr.indexOf(".flac");
			if (idx >= 0) {
				Log.e(LOG_TAG, "flac...");
				StreamCopier.copy(bin, bout, bytes);
				MelnolinFileUtility.closeStreams(bin, bout);
			} else {
				MelnolinFileUtility.copyWithBlockSwap(context, bin, bout, bytes, 4096);
			}
			// Opened here in the background, so onPostExecute only has to pass its descriptor to
			// the player.
			cacheStream = new FileInputStream(tempFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return RESULT_FILE_NOT_FOUND;
		} catch (IOException e1) {
			e1.printStackTrace();
			return RESULT_IO_ERROR;
		} catch (Exception e2) {
			e2.printStackTrace();
			return RESULT_UNKNOWN;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return RESULT_UNKNOWN;
		} finally {
			MelnolinFileUtility.closeStreams(bin, bout);
		}

		return RESULT_OK;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (playerRef == null) {
			Log.e(LOG_TAG, "mpReference == null");
			return;
		}
		MyMediaPlayer mp = playerRef.get();
		if (mp == null) {
			Log.e(LOG_TAG, "MyMediaPlayer == null");
			return;
		}

		switch (result.intValue()) {
			case RESULT_OK:
				// Decoding may finish after the player was stopped or switched songs. Only a
				// player still in PREPARING, as set by onProgressUpdate, receives the data.
				if (mp.getState() == PlayerState.PREPARING) {
					try {
						mp.setDataSource(cacheStream.getFD());
						mp.prepareAsync();
						if (tempFile.exists()) {
							FileSystemHelper.delete(tempFile);
							Log.e(LOG_TAG, "delete cache");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A cache file that fails to play is deleted so a later attempt does not
						// reuse it. Playback then restarts from songPath at seekPosition.
						FileSystemHelper.delete(cacheFile);
						try {
							mp.playFromPath(songPath, seekPosition, true);
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
						} catch (SecurityException e1) {
							e1.printStackTrace();
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} finally {
						try {
							cacheStream.close();
							cacheFile = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					// The player has moved on, so the opened stream and temp file are discarded
					// without touching the player.
					MelnolinFileUtility.closeStreams(cacheStream, null);
					if (tempFile.exists()) {
						FileSystemHelper.delete(tempFile);
					}
				}
				break;
			case RESULT_CANCEL:
				Log.e(LOG_TAG, "CANCEL");
				break;
			case RESULT_FILE_NOT_FOUND:
				mp.onError(mp, 12345, 1);
				Log.e(LOG_TAG, "ERROR_FILE_NOT_FOUND");
				break;
			case RESULT_IO_ERROR:
				mp.onError(mp, 12345, 2);
				Log.e(LOG_TAG, "ERROR_IO_EXCEPTION");
				break;
			case RESULT_UNKNOWN:
				mp.onError(mp, 12345, 3);
				Log.e(LOG_TAG, "ERROR_UNKNOWN");
				break;
			default:
				Log.e(LOG_TAG, "default");
				break;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (playerRef != null) {
			MyMediaPlayer mp = playerRef.get();
			// Only the value 0, published at the start of doInBackground, switches the player to
			// PREPARING.
			if (mp != null && values[0].intValue() == 0) {
				mp.setState(PlayerState.PREPARING);
			}
		}
	}
}
