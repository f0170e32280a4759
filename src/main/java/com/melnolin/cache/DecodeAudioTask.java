/*
 * Copies an audio file from inputPath to outputPath in the background, then loads the copy into a
 * MyMediaPlayer. A path containing "3pm" goes through MelnolinFileUtility.copyWithBlockSwap, and
 * any other path is copied byte for byte. Progress 0 puts the player into PREPARING. onPostExecute
 * sets the copy as data source and calls prepareAsync only while that state holds. Each failure
 * becomes an int code that onPostExecute forwards to player.onError.
 */
package com.melnolin.cache;

import android.content.Context;
import android.util.Log;

import com.tordenia.async.SimulateAsyncTask;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;
import com.melnolin.utility.MelnolinFileUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import streams.StreamCopier;

public class DecodeAudioTask extends SimulateAsyncTask<String, Integer, Integer> {
    @Override
    public String getTaskName() {
        return DecodeAudioTask.class.getSimpleName();
    }

    private final static String TAG = "c";
    private Context context;
    /**
     * Each callback reads this once into a local. When it has been cleared, results and progress
     * are dropped without any call on the player.
     */
    private final WeakReference<MyMediaPlayer> playerRef;
    private String inputPath;
    private String outputPath;

    /**
     * Result codes 1 to 5. Because they are final with constant initialisers they are constant
     * expressions, which is what lets onPostExecute use them as case labels.
     */
    private final int resultSuccess = 1;
    private final int resultCancel = 2;
    private final int resultFileNotFound = 3;
    private final int resultIoError = 4;
    private final int resultUnknownError = 5;


    public DecodeAudioTask(Context context, MyMediaPlayer player, String input, String output) {
        this.context = context;
        playerRef = new WeakReference<MyMediaPlayer>(player);
        outputPath = output;
        inputPath = input;
    }

    @Override
    protected Integer doInBackground(String... params) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            long startTime = System.nanoTime();

            // Checked before any file is opened, so a task cancelled this early leaves outputPath
            // untouched.
            if (isCancelled())
                return resultCancel;

            // onProgressUpdate turns this into PREPARING on the player, and onPostExecute only
            // loads the file while that state still holds.
            this.publishProgress(0);

            Log.e(TAG, "start decoding: " + inputPath);
            Log.e(TAG, "to -> :         " + outputPath);

            inputStream = new BufferedInputStream(new FileInputStream(inputPath));
            // The input is opened first, so a missing input throws FileNotFoundException before
            // outputPath is created or truncated, giving resultFileNotFound.
            outputStream = new BufferedOutputStream(new FileOutputStream(outputPath));
            byte[] buffer = new byte[32 * 1024];


            // Any occurrence counts, not only a suffix. "/m/a.3pm" and "/m/3pm/a.mp3" both take
            // the block-swap branch, while "/m/a.mp3" gets -1 and a plain copy.
            int pos = inputPath.lastIndexOf("3pm");
            if (pos == -1) {  //it is not enc file
                Log.e(TAG, "is not 3pm");
                StreamCopier.copy(inputStream, outputStream, buffer);
                // Returning here means plain copies skip the later cancel check and never publish
                // progress 100.
                MelnolinFileUtility.closeStreams(inputStream, outputStream);
                return resultSuccess;
            } else {
                MelnolinFileUtility.copyWithBlockSwap(context, inputStream, outputStream, buffer, 1024);
            }

            // A cancel made during the copy is seen only here, after the whole output has been
            // written.
            if (isCancelled())
                return resultCancel;

            this.publishProgress(100);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return resultFileNotFound;
        } catch (IOException e) {
            e.printStackTrace();
            return resultIoError;
        } catch (Exception e) {
            e.printStackTrace();
            return resultUnknownError;
        } finally {
            // Runs on every exit, including the early returns above.
            MelnolinFileUtility.closeStreams(inputStream, outputStream);
        }

        return resultSuccess;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (playerRef == null)
            return;

        MyMediaPlayer player = playerRef.get();
        if (player == null)
            return;

        // doInBackground returns one of the five codes on every path, so this unboxing never meets
        // null.
        switch (result) {
            case resultCancel:
                Log.e(TAG, "CANCEL");
                break;

            case resultSuccess:
                // If the player has left PREPARING, the decoded file is not loaded, but SUCCESS is
                // still logged.
                if (player.getState() == PlayerState.PREPARING) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(outputPath);
                        player.setDataSource(fis.getFD());
                        fis.close();

                        // A cancel at this point leaves the data source set but skips
                        // prepareAsync.
                        if (isCancelled()) {
                            return;
                        }

                        player.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        player.onError(player, 12345, 3);
                        return;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        player.onError(player, 12345, 3);
                        return;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        player.onError(player, 12345, 3);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        player.onError(player, 12345, 2);
                        return;
                    } finally {
                        MelnolinFileUtility.closeStreams(fis, null);
                    }
                }
                Log.e(TAG, "SUCCESS");
                break;

            case resultFileNotFound:
                player.onError(player, 12345, 1);
                Log.e(TAG, "ERROR_FILE_NOT_FOUND");
                break;

            case resultIoError:
                player.onError(player, 12345, 2);
                Log.e(TAG, "ERROR_IO_EXCEPTION");
                break;

            case resultUnknownError:
                player.onError(player, 12345, 3);
                Log.e(TAG, "ERROR_UNKNOWN");
                break;

        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Dropping progress after a cancel keeps a cancelled task from moving the player into
        // PREPARING.
        if (isCancelled()) {
            return;
        }

        if (playerRef == null)
            return;

        MyMediaPlayer player = playerRef.get();
        if (player == null)
            return;

        // Only 0 has an effect. 100 and any other value are ignored.
        switch (values[0]) {
            case 0:
                player.setState(PlayerState.PREPARING);
                break;
            case 100:
                break;


        }
    }
}
