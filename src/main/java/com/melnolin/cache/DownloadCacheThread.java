/*
 * Downloads a URL on its own thread and stores the response in a DiskLruCache entry under key, at
 * value index 0. The entry holds a 4-byte big-endian length, then the header text encrypted with
 * AesCipher, then the body. The body is copied raw when ".flac" appears in the headers and through
 * copyWithBlockSwap otherwise. The edit is committed only when the count returned by the body copy
 * equals Content-Length, and it is aborted on other outcomes. Another thread stops the download
 * through setCancelled, and run only logs the result code.
 */
package com.melnolin.cache;

import android.content.Context;
import android.util.Log;

import com.tordenia.utility.AesCipher;
import com.tordenia.utility.HttpUtility;
import com.melnolin.utility.MelnolinFileUtility;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import streams.StreamCopier;

public class DownloadCacheThread extends Thread {
    private Context context;
    private String url;
    private String key;
    /**
     * volatile, so a setCancelled call from another thread is seen at the next poll.
     */
    private volatile boolean cancelled;
    private DiskLruCache cache;

    private final static String TAG = DownloadCacheThread.class.getSimpleName();
    private final int resultSuccess = 1;
    private final int resultCancel = 2;
    private final int resultFileNotFound = 3;
    private final int resultIoError = 4;
    private final int resultUnknownError = 5;
    private final int resultNetworkError = 6;

    public DownloadCacheThread(Context context, String url, String key, DiskLruCache cache) {
        this.context = context;
        this.key = key;
        this.url = url;
        this.cache = cache;
    }

    /**
     * Swallows errors, so cleanup inside catch blocks cannot throw past the result code being
     * returned.
     */
    private void abortEdit(DiskLruCache.Editor e) {
        try {
            if (e != null) {
                e.abort();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closeConnection(BufferedInputStream in, HttpURLConnection c) {
        MelnolinFileUtility.closeStreams(in, null);
        c.disconnect();
    }

    protected int download() {
        DiskLruCache.Editor editor = null;
        try {
            if (isCancelled())
                return resultCancel;

            HttpURLConnection connection = HttpUtility.openConnectionFollowRedirects(url);
            long contentLength = connection.getContentLength();
            // getInputStream comes before the status check. HttpURLConnection throws from it for
            // error statuses, so those reach the outer catch as resultUnknownError, and the
            // HTTP_OK test only catches other codes such as 204.
            BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
            int responseCode = connection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                closeConnection(inputStream, connection);
                return resultNetworkError;
            }

            // Without a cache, the body is discarded and success is reported.
            if (cache == null) {
                closeConnection(inputStream, connection);
                return resultSuccess;
            }

            Log.e(TAG, "get Key:" + key);
            // An existing entry is kept as it is, and the download counts as success without
            // rewriting it.
            if (cache.get(key) != null) {
                Log.e(TAG, "Already have Key:" + key);
                closeConnection(inputStream, connection);
                return resultSuccess;
            }

            // DiskLruCache returns null while another edit of the same key is in progress. That
            // case also reports success and leaves the entry to the other writer.
            editor = cache.edit(key);
            if (editor == null) {
                Log.e(TAG, "DiskLruCache.Editor is null");
                closeConnection(inputStream, connection);
                return resultSuccess;
            }

            BufferedOutputStream outputStream;
            try {
                if (isCancelled()) {
                    abortEdit(editor);
                    closeConnection(inputStream, connection);
                    return resultCancel;
                }

                outputStream = new BufferedOutputStream(editor.newOutputStream(0), 32 * 1024);
            } catch (FileNotFoundException e1) {
                abortEdit(editor);
                closeConnection(inputStream, connection);
                return resultFileNotFound;
            } catch (Exception e1) {
                Log.e(TAG, "temp file error");
                abortEdit(editor);
                closeConnection(inputStream, connection);
                return resultIoError;
            }

            // dump the response headers
            Log.e(TAG, "reading headers");
            StringBuilder headers = new StringBuilder();
            // The first line is the status message, for example "OK".
            headers.append(connection.getResponseMessage() + "\n");

            Map<String, List<String>> headerFields = connection.getHeaderFields();
            if (headerFields != null) {
                for (String headerName : headerFields.keySet()) {
                    // Only the first value of each header is kept. HttpURLConnection lists the
                    // status line under a null key, so a line such as "null: HTTP/1.1 200 OK"
                    // appears as well.
                    String headerValue = headerFields.get(headerName).get(0);
                    headers.append(headerName + ": " + headerValue + "\n");
                }
            }
            headers.append("\n");

            Log.e(TAG, headers.toString());

            // Searches all the header text, so ".flac" in any header value, such as a file name,
            // selects the raw copy.
            boolean isflac = headers.indexOf(".flac") >= 0;
            String headerString3Pm = AesCipher.encrypt("AES/CBC/PKCS5Padding", headers.toString());
            // The byte length of the encrypted header, written big-endian so a reader can skip
            // past it. For example, 300 bytes are written as 00 00 01 2C.
            byte[] headerLengthBytes = ByteBuffer.allocate(4).putInt(headerString3Pm.getBytes().length).array();
            StreamCopier.write(headerLengthBytes, outputStream);
            StreamCopier.write(headerString3Pm.getBytes(), outputStream);

            byte[] buffer = new byte[32 * 1024];
            long fileLength;

            if (isflac) {
                //copy only
                fileLength = StreamCopier.copy(inputStream, outputStream, buffer);
                MelnolinFileUtility.closeStreams(inputStream, outputStream);
            } else {
                // copy through the file cipher
                fileLength = MelnolinFileUtility.copyWithBlockSwap(context, inputStream, outputStream, buffer, 1024 * 4);
            }

            // Header bytes are not counted in fileLength. When the server sends no length,
            // getContentLength returns -1, so the edit is aborted unless the copy also returned
            // -1.
            if (fileLength == contentLength) {
                editor.commit();
                Log.e(TAG, "DiskLruCache.Editor is commit");
            } else {
                abortEdit(editor);
                return resultNetworkError;
            }


        } catch (Exception e) {
            e.printStackTrace();
            abortEdit(editor);
            return resultUnknownError;
        }

        return resultSuccess;
    }

    @Override
    public void run() {
        // The result only selects a log line, and nothing is reported back to callers.
        int result = download();

        switch (result) {
            case resultCancel:
                Log.e(TAG, "CANCEL");
                break;

            case resultSuccess:
                Log.e(TAG, "STATE_SUCCESS");
                break;

            case resultFileNotFound:
                Log.e(TAG, "ERROR_FILE_NOT_FOUND");
                break;

            case resultIoError:
                Log.e(TAG, "ERROR_IO_EXCEPTION:url-" + url);
                break;

            case resultUnknownError:
                Log.e(TAG, "ERROR_UNKNOWN");
                break;

            case resultNetworkError:
                Log.e(TAG, "STATE_ERROR_NETWORK");
                break;

        }


    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Takes effect only at the two polls before the body copy, so a copy that is already running
     * finishes.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

}
