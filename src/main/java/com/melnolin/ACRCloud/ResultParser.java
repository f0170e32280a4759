/*
 * Turns a raw ACRCloud result string into one typed model plus a list of RecognizedSong.
 * parseResult must run first: it clears all state, scans the text for a humming, music or status
 * key, and sets resultType to 2, 1 or 99, or -1 when nothing matches or parsing fails.
 * populateSongs then builds songs from that model, remaps the type in auto mode and stamps every
 * song. One instance holds the state of one parse at a time.
 */
package com.melnolin.ACRCloud;

import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.tordenia.utility.TimeUtils;

import java.util.ArrayList;

public class ResultParser {

    public static final String TAG = "a";

    /**
     * Values: -1 none, 1 music, 2 humming, 99 status only; in auto mode populateSongs turns 1 into
     * 3 and both 2 and 99 into 100.
     */
    private int resultType = -1;

    private String rawResult = "";
    private ACRCloudResultHumming hummingResult = null;
    private ACRCloudResultMusic musicResult = null;
    private ACRCloudResultStatus statusResult = null;

    private ArrayList<RecognizedSong> songs = new ArrayList<RecognizedSong>();

    /**
     * Maps "1", "2", and "3" or "4" to their labels plus a separator: a newline, or " | " when
     * newLine is false. Any other value, such as "100", comes back unchanged. A null type throws
     * inside the try, is caught, and null is returned.
     */
    public static String formatResultType(String type, boolean newLine) {
        String ln = "\n";
        if (!newLine)
            ln = " | ";

        try {
            if (type.equals("1"))
                type = "精準辨識" + ln;
            else if (type.equals("2"))
                type = "哼唱辨識" + ln;
            else if (type.equals("3")
                    || type.equals("4"))
                type = "連續辨識" + ln;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * A missing or empty humming list adds nothing; otherwise songs are appended one per entry in
     * response order.
     */
    private void addHummingSongs(ACRCloudResultHumming hummingResult) {
        if (hummingResult.metadata.humming == null
                || hummingResult.metadata.humming.length == 0) {
            return;
        }

        for (int i = 0; i < hummingResult.metadata.humming.length; ++i) {
            RecognizedSong recognizedSong = RecognizedSong.fromHumming(hummingResult.metadata.humming[i]);
            songs.add(recognizedSong);
        }
    }

    private void addMusicSongs(ACRCloudResultMusic musicResult) {
        if (musicResult.metadata.music == null
                || musicResult.metadata.music.length == 0) {
            return;
        }

        for (int i = 0; i < musicResult.metadata.music.length; ++i) {
            RecognizedSong recognizedSong = RecognizedSong.fromMusic(musicResult.metadata.music[i]);
            songs.add(recognizedSong);
        }
    }

    /**
     * Checks humming, then music, then status-only, matching the order of parseResult. If no model
     * was parsed, or the chosen model's status block is null (the NullPointerException is caught),
     * the default "1001" is returned.
     */
    public String getStatusCode() {
        String code = "1001";

        try {
            if (null != hummingResult) {
                code = hummingResult.status.code;
            } else if (null != musicResult) {
                code = musicResult.status.code;
            } else if (null != statusResult) {
                code = statusResult.status.code;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Songs are appended, not replaced, so a second call without a new parseResult duplicates
     * them.
     */
    public void populateSongs(boolean autoRec, String autoTimestamp) {
        // Read once, so every song from one result shares the same timestamp.
        String timestamp = TimeUtils.getCompactTimestamp();

        if (getResultType() == 2) {
            addHummingSongs(getHummingResult());
        }
        if (getResultType() == 1) {
            addMusicSongs(getMusicResult());
        }
        // A status-only result builds no songs.
        if (getResultType() == 99) {
            getStatusResult();
        }

        // Example: an auto music result (1) becomes 3 and keeps its songs. An auto humming result
        // (2) is thrown away entirely, with all state reset to 100. An auto status-only result
        // (99) becomes 100.
        if (autoRec) {
            if (getResultType() == 1) {
                setResultType(3);
            } else if (getResultType() == 2) {
                Log.e(TAG, "Remove aCRCloudResult.RESULT_TYPE_ONLY_STATUS_AUTO");
                rawResult = "";
                hummingResult = null;
                musicResult = null;
                statusResult = null;
                // A new list replaces the old one, so a list taken earlier from getSongs keeps its
                // old contents.
                songs = new ArrayList<RecognizedSong>();
                setResultType(100);
            } else if (getResultType() == 99) {
                setResultType(100);
            }
        }

        // Read after the auto remap, so auto music songs get "3" rather than "1".
        final String resultType = String.valueOf(getResultType());
        for (RecognizedSong song : songs) {
            song.setTimestamp(timestamp);
            song.setRecognizeType(resultType);
            // Outside auto mode, autoTimestamp stays empty.
            if (autoRec)
                song.setAutoTimestamp(autoTimestamp);
        }
    }

    /**
     * State is reset before the null check, so a null input leaves type -1 with no models and no
     * songs.
     */
    public void parseResult(String result) {
        setResultType(-1);

        hummingResult = null;
        musicResult = null;
        statusResult = null;
        rawResult = "";
        songs.clear();

        if (result == null) {
            return;
        }

        // Holds the input until the HTML decoding below succeeds and replaces it with the decoded
        // text.
        rawResult = result;

        try {
            // The charset-name forms of getBytes and new String declare
            // UnsupportedEncodingException, which is one more reason this runs inside the try.
            byte[] bytes = result.getBytes("UTF-8");
            result = new String(bytes, "UTF-8");

            // Gson parses the HTML-decoded text, so entity-escaped JSON is unescaped before
            // parsing.
            String rawTexts = Html.fromHtml(result).toString();

            rawResult = rawTexts;

            Gson gson = new Gson();

            // Pick the result model by looking at the raw JSON content
            if (result.contains("\"humming\": [") || result.contains("\"humming\":[")) {
                // Humming is checked first: a response with both lists is treated as humming.
                // Key matching uses the unescaped input, not rawTexts.
                setResultType(2);
                hummingResult = gson.fromJson(rawTexts, ACRCloudResultHumming.class);
            } else if (result.contains("\"music\": [") || result.contains("\"music\":[")) {
                setResultType(1);
                musicResult = gson.fromJson(rawTexts, ACRCloudResultMusic.class);
            } else if (result.contains("\"status\":")) {
                setResultType(99);
                statusResult = gson.fromJson(rawTexts, ACRCloudResultStatus.class);
            }
        } catch (Exception e) {
            // If Gson fails, the type is reset to -1 since its model stays null.
            setResultType(-1);
            e.printStackTrace();
        }

    }

    public ACRCloudResultHumming getHummingResult() {
        return hummingResult;
    }

    public ACRCloudResultMusic getMusicResult() {
        return musicResult;
    }

    public ACRCloudResultStatus getStatusResult() {
        return statusResult;
    }

    /**
     * Returns the live list. parseResult clears it in place, so a held reference empties on the
     * next parse.
     */
    public ArrayList<RecognizedSong> getSongs() {
        return songs;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

}
