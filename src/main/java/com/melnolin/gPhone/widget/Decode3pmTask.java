/*
 * Produces a file for playback off the UI thread and hands it to a MyMediaPlayer. doInBackground
 * does the copy and returns a state code. Publishing progress 0 makes onProgressUpdate move the
 * player to PREPARING. onPostExecute then sets the data source and calls prepareAsync only if the
 * player is still PREPARING, or reports the failure through the player's onError. The player is
 * held weakly, so once it is collected both callbacks do nothing.
 */
package com.melnolin.gPhone.widget;

import android.content.Context;
import android.os.AsyncTask;

import com.melnolin.service.MyMediaPlayer;
import com.melnolin.utility.MelnolinFileUtility;
import com.melnolin.gPhone.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Copies the file at params[0] to decodePath through MelnolinFileUtility.copyWithBlockSwap, then loads
 * decodePath into the player. The result is one of the STATE_ codes.
 */
public class Decode3pmTask extends AsyncTask<String, Integer, Integer> {
	private static final String TAG = Decode3pmTask.class.getName();

	/**
	 * Each code is a final field initialised from constants, which makes it a compile-time
	 * constant and lets onPostExecute use it as a case label. The values run consecutively from 1
	 * (success) to 5 (unknown error).
	 */
	private final int STATE_SUCCESS = 1;
	private final int STATE_CANCEL = STATE_SUCCESS + 1;
	private final int STATE_ERROR_FILE_NOT_FOUND = STATE_CANCEL + 1;
	private final int STATE_ERROR_IO_EXCEPTION = STATE_ERROR_FILE_NOT_FOUND + 1;
	private final int STATE_ERROR_UNKNOWN = STATE_ERROR_IO_EXCEPTION + 1;

	private Context context;
	/**
	 * Held weakly so a running task does not keep the player alive. Each callback checks get() for
	 * null before touching it.
	 */
	private final WeakReference<MyMediaPlayer> mpReference;
	private String decodePath;
	/**
	 * Gives a 32768-byte scratch buffer to copyWithBlockSwap.
	 */
	private static final int IO_BUFFER_SIZE = 32 * 1024;

	public Decode3pmTask(Context cxt, MyMediaPlayer mp, String path) {
		context = cxt;
		mpReference = new WeakReference<MyMediaPlayer>(mp);
		decodePath = path;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer doState;
		String path = params[0];
		BufferedInputStream bis = null;
		BufferedOutputStream baos = null;
		try {

			System.nanoTime();

			// A task cancelled before it starts returns at once, without opening either file.
			if (isCancelled())
				return STATE_CANCEL;

			// Progress 0 is what moves the player to PREPARING, and onPostExecute loads the output
			// only while it still sees that state.
			publishProgress(new Integer[] { 0 });

			Log.d(TAG, "start decoding: " + path);
			Log.d(TAG, "to -> : " + decodePath);

			bis = new BufferedInputStream(
					new FileInputStream(path));
			// A FileNotFoundException from either constructor lands in STATE_ERROR_FILE_NOT_FOUND.
			// FileOutputStream creates decodePath or truncates an existing file.
			baos = new BufferedOutputStream(
					new FileOutputStream(decodePath));

			byte[] buffer = new byte[IO_BUFFER_SIZE];
			MelnolinFileUtility.copyWithBlockSwap(context, bis, baos, buffer, 1024);

			bis.close();
			baos.flush();
			baos.close();

			// Cancellation is checked again only after the copy has finished. A cancel that
			// arrives mid-copy still leaves a complete output file and reports STATE_CANCEL.
			if (isCancelled()) {

				bis.close();
				baos.close();

				doState = STATE_CANCEL;

			} else {

				// onProgressUpdate acts only on 0, so this value does not change the player.
				publishProgress(new Integer[] { 100 });

				doState = STATE_SUCCESS;
			}

		} catch (FileNotFoundException e) {
			Log.e(TAG, e.toString());
			doState = STATE_ERROR_FILE_NOT_FOUND;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			doState = STATE_ERROR_IO_EXCEPTION;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			doState = STATE_ERROR_UNKNOWN;
		} finally {
			// Runs on every path, including the early cancel return, where both streams are still
			// null.
			MelnolinFileUtility.closeStreams(bis, baos);
		}

		return doState;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		if (mpReference != null) {
			final MyMediaPlayer mp = mpReference.get();
			// A null here means the player was collected while the copy ran; the update is then
			// dropped.
			if (mp != null) {
				int progress = values[0];
				if (progress == 0) {
					mp.setState(MyMediaPlayer.States.PREPARING);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {

		// Unboxing is safe on every path that completes, because doInBackground assigns a code in
		// its try block and in each catch.
		int doState = result;

		if (mpReference != null) {
			final MyMediaPlayer mp = mpReference.get();
			if (mp != null) {
				switch (doState) {
				case STATE_SUCCESS:

					// If anything moved the player out of PREPARING while the copy ran, the output
					// file is not loaded and only SUCCESS is logged.
					if (mp.getState() == MyMediaPlayer.States.PREPARING) {

						FileInputStream fin = null;
						try {

							fin = new FileInputStream(decodePath);
							mp.setDataSource(fin.getFD());
							fin.close();
							mp.prepareAsync();

						} catch (IllegalArgumentException e) {
							// A setup failure goes to the player's own onError with a second value
							// of 3, or 2 for an IOException, matching the background failure
							// codes. The return skips the SUCCESS log.
							e.printStackTrace();
							mp.onError(mp, 12345, 3);
							return;
						} catch (SecurityException e) {
							e.printStackTrace();
							mp.onError(mp, 12345, 3);
							return;
						} catch (IllegalStateException e) {
							e.printStackTrace();
							mp.onError(mp, 12345, 3);
							return;
						} catch (IOException e) {
							e.printStackTrace();
							mp.onError(mp, 12345, 2);
							return;
						} finally {
							// Also runs after each catch's return, so fin is closed even when
							// fin.close() above was never reached.
							MelnolinFileUtility.closeStreams(fin, null);
						}

					}
					Log.d(TAG, "SUCCESS");
					break;
				case STATE_CANCEL:
					Log.d(TAG, "CANCEL");
					break;
				case STATE_ERROR_FILE_NOT_FOUND:
					// Background failures reach onError with 12345 as the first code and 1, 2 or 3
					// as the second, by failure kind.
					mp.onError(mp, 12345, 1);
					Log.e(TAG, "ERROR_FILE_NOT_FOUND");
					break;
				case STATE_ERROR_IO_EXCEPTION:
					mp.onError(mp, 12345, 2);
					Log.e(TAG, "ERROR_IO_EXCEPTION");
					break;
				case STATE_ERROR_UNKNOWN:
					mp.onError(mp, 12345, 3);
					Log.e(TAG, "ERROR_UNKNOWN");
					break;
				default:
					break;
				}
			}
		}
	}

}
