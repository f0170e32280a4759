/*
 * HTTP helpers on HttpURLConnection: opening GET and form-POST connections, following 301 and 302
 * redirects by hand, downloading to a file, reading a body as text and checking names.
 * postEncrypted is the main path. It opens a POST connection and appends the app version to the
 * form parameters. It then encrypts them with AesCipher into a single q field and writes that with
 * writeBody. On HTTP 200 it reads the body with readResponseBody and decrypts it. Failures end in
 * an empty string instead of an exception.
 */
package com.tordenia.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import streams.StreamCopier;

public class HttpUtility {
  private static final String TAG = "g";

  public static HttpURLConnection openConnection(String urlString) throws IOException {
    URL url = new URL(urlString);
    return (HttpURLConnection) url.openConnection();
  }

  public static HttpURLConnection openPostConnection(String urlString, int connTimeout, int readTimeout) throws IOException {
    URL url = new URL(urlString);
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    // Here the connection follows redirects itself, unlike openConnectionFollowRedirects.
    conn.setInstanceFollowRedirects(true);
    conn.setRequestMethod("POST");
    conn.setRequestProperty("Accept-Charset", "UTF-8");
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

    conn.setDoInput(true);
    conn.setDoOutput(true);
    conn.setUseCaches(false);

    // A zero or negative timeout leaves the connection's default in place.
    if (connTimeout > 0) {
      conn.setConnectTimeout(connTimeout);
    }

    if (readTimeout > 0) {
      conn.setReadTimeout(readTimeout);
    }

    return conn;
  }

  public static void logResponse(String tag, String responseText) {
    // no-op
  }

  // 遵循HTTP重新定向（回應碼是301或302的狀況）
  public static HttpURLConnection openConnectionFollowRedirects(String urlString) throws IOException {
    URL url = new URL(urlString);
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    // Automatic following is switched off so that each hop's code and Location header can be read
    // and the loop below can count hops.
    conn.setInstanceFollowRedirects(false);
    // getResponseCode sends the request, so each hop costs one round trip.
    int responseCode = conn.getResponseCode();
    String location = conn.getHeaderField("Location");

    String debugStr = "conn.getURL(): " + conn.getURL() + '\n';
    debugStr += "responseCode 0: " + responseCode + ", location: " + location;

    int redirects = 0;
    // new location is in the "Location" field of the response
    while (responseCode == HttpURLConnection.HTTP_MOVED_PERM // 301
        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) { // 302

      redirects++;
      // After 16 hops are followed, the loop stops and returns the last connection, which still
      // holds a 301 or 302 response.
      if (redirects > 16) {
        Log.e(TAG, "redirects: " + " " + redirects);
        break;
      }

      // Location is parsed on its own as a full URL and is not resolved against the current one.
      url = new URL(location);
      conn = (HttpURLConnection) url.openConnection();
      conn.setInstanceFollowRedirects(false);
      responseCode = conn.getResponseCode();
      location = conn.getHeaderField("Location");

      debugStr += "\nresponseCode " + redirects + ": " + responseCode + ", location: " + location;
    }
    return conn;
  }

  public static void downloadFile(String urlStr, String fileFullPath) {
    HttpURLConnection connection = null;
    InputStream input = null;
    OutputStream output = null;
    try {
      connection = openConnectionFollowRedirects(urlStr);

      //this is the file we are downloading
      input = new BufferedInputStream(connection.getInputStream());
      //output stream to the target file
      output = new FileOutputStream(fileFullPath);

      // Copies in 8 KB chunks until read returns -1 at end of stream.
      byte data[] = new byte[8192];
      int count;
      //now write the bytes to the file from our input stream
      while ((count = input.read(data)) != -1) {
        output.write(data, 0, count);
      }

      output.flush();
      //close the output stream when done
      output.close();
      input.close();
      Log.e(TAG, "downloadFile: " + urlStr);
    } catch (Exception ex) {
      // Any failure is printed, including a non-200 response whose input stream throws. A target
      // file that was opened is deleted, so callers find no partly written file.
      ex.printStackTrace();
      if (output != null) {
        FileUtility.deleteFile(fileFullPath);
      }
    } finally {
      // Runs on success and on failure alike, so both streams and the connection are released even
      // when the copy throws.
      StreamCopier.closeQuietly(output);
      StreamCopier.closeQuietly(input);
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  public static Map<String, String> getHeaderFields(HttpURLConnection connection, ArrayList<String> keyList) {
    Log.e(TAG, "getHeaderField");
    Map<String, String> headerFields = new HashMap<>();
    // Each requested key gets an entry, null when the response lacks that header; a key listed
    // twice keeps a single entry.
    for (String key : keyList) {
      String field = connection.getHeaderField(key);
      headerFields.put(key, field);
    }

    return headerFields;
  }

  public static String readResponseBody(HttpURLConnection conn) throws IOException {
    StringBuffer buffer = new StringBuffer();
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
    String line;
    // readLine drops line breaks, so a multi-line body is joined with no separators.
    while ((line = bufferedReader.readLine()) != null) {
      buffer.append(line);
    }
    bufferedReader.close();
    return buffer.toString();
  }

  /**
   * @param connTimeout 連線逾時
   * @param readTimeout 讀取逾時
   * @return 回應內容，失敗時為空字串
   */
  public static String postEncrypted(Context context, String apiUrl, String apiParams, int connTimeout, int readTimeout, boolean justText) {
    try {
      HttpURLConnection conn = openPostConnection(apiUrl, connTimeout, readTimeout);
      // Null parameters are treated as empty.
      apiParams = apiParams == null ? "" : apiParams;
      if (!justText) {
        // Checks whether the params already end with an ampersand. If so, only appver=V& is
        // appended; otherwise an ampersand goes first, so a=1 becomes a=1&appver=V&, and empty
        // params become &appver=V&.
        if (apiParams.indexOf("&", apiParams.length() - 1) > -1) {
          apiParams += "appver" + "=" + DeviceUtility.getAppVersion(context) + '&';
        } else {
          apiParams += '&' + "appver" + "=" + DeviceUtility.getAppVersion(context) + '&';
        }
      }
      // An empty body is only possible when justText is true, because the appver step always adds
      // text; otherwise the whole encrypted string becomes the value of q.
      String q = !TextUtils.isEmpty(apiParams) ? ("q=" + AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", apiParams)) : "";
      Log.e(TAG, "1. httpPostNoHandleError API TAG = " + apiUrl);
      Log.e(TAG, "2. httpPostNoHandleError API params length = " + apiParams.length());
      Log.e(TAG, "3. httpPostNoHandleError API Request (encrypt) = ");
      Log.e(TAG, apiUrl + "?" + q);
      writeBody(conn, q);

      // Only 200 counts as success; any other status is logged and falls through to the empty
      // result.
      int statusCode = conn.getResponseCode();
      if (statusCode == HttpURLConnection.HTTP_OK) {
        String strResult = readResponseBody(conn);
        // justText also governs the reply: plain-text calls skip decryption.
        if (!justText) {
          strResult = AesCipher.decryptWithRand("AES/CBC/PKCS5Padding", strResult);
        }

        Log.e(TAG, "3. httpPostNoHandleError API Result = ");
        logResponse(TAG, strResult);
        return strResult;
      } else {
        Log.d(TAG, "httpPostNoHandleError Error : statusCode = " + String.valueOf(statusCode));
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
    }

    return "";
  }

  public static String post(Context context, String apiUrl, String apiParams, boolean justText) {
    // Both the connect and read timeouts are 60000 ms.
    return postEncrypted(context, apiUrl, apiParams, 60000, 60000, justText);
  }

  public static void writeBody(HttpURLConnection conn, String body) throws IOException {
    if (body == null) body = "";
    byte[] bytes = body.getBytes("UTF-8");
    // Content-Length is the UTF-8 byte count, not the character count, and it must be set before
    // getOutputStream is called.
    conn.setFixedLengthStreamingMode(bytes.length);
    OutputStream out = conn.getOutputStream();
    out.write(bytes);
    out.close();
  }

  public static boolean isValidName(String text) {
    if (TextUtils.isEmpty(text)) return false;
    try {

      // With 10 checked characters, abc; fails while abcdefghij; passes.
      int size = (text.length() < 10 ? text.length() : 10);//only the first 10 characters are checked

      for (int i = 0; i < size; i++) {
        char chr = text.charAt(i);
        if (!Character.isLetterOrDigit(chr)) {
          // Letters and digits from any script pass, as do hyphen, underscore and comma.
          if ("-_,".indexOf(chr) == -1) return false; //invalid character, such as a semicolon
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

}
