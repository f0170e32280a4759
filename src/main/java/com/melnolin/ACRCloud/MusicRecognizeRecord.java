/*
 * Maps a recognition record to a database row and back. fromCursor reads the cursor's current row
 * by column name, and toContentValues writes the same seven column names, so a column renamed in
 * one place must be renamed in the other. Getters and setters do nothing beyond plain field
 * access.
 */
package com.melnolin.ACRCloud;

import android.content.ContentValues;
import android.database.Cursor;

public class MusicRecognizeRecord {

    /**
     * Fields start empty, so an unset record writes empty strings; fromCursor may still store null
     * where a column holds SQL NULL.
     */
    private String timestamp = "";
    private String type = "";
    private String songNumber = "";
    private String photoUrl1 = "";
    private String photoUrl2 = "";
    private String photoUrl3 = "";
    private String photoUrl4 = "";

    public MusicRecognizeRecord() {
    }

    public static MusicRecognizeRecord fromCursor(Cursor cursor) {
        // Returns null for a null or empty cursor. It never moves the cursor, so the caller must
        // first place it on a row.
        if (cursor == null || cursor.getCount() == 0) return null;

        MusicRecognizeRecord song = new MusicRecognizeRecord();

        // getColumnIndex gives -1 for a missing column, and getString then throws instead of
        // returning a default.
        final int timestampIndex = cursor.getColumnIndex("music_recognize_timestamp");
        song.setTimestamp(cursor.getString(timestampIndex));

        final int typeIndex = cursor.getColumnIndex("music_recognize_type");
        song.setType(cursor.getString(typeIndex));

        final int songNumberIndex = cursor.getColumnIndex("music_recognize_song_number");
        song.setSongNumber(cursor.getString(songNumberIndex));

        final int photoUrl1Index = cursor.getColumnIndex("song_photo_url1");
        song.setPhotoUrl1(cursor.getString(photoUrl1Index));

        final int photoUrl2Index = cursor.getColumnIndex("song_photo_url2");
        song.setPhotoUrl2(cursor.getString(photoUrl2Index));

        final int photoUrl3Index = cursor.getColumnIndex("song_photo_url3");
        song.setPhotoUrl3(cursor.getString(photoUrl3Index));

        final int photoUrl4Index = cursor.getColumnIndex("song_photo_url4");
        song.setPhotoUrl4(cursor.getString(photoUrl4Index));

        return song;

    }

    /**
     * Writes no id column, so after an insert the table holds the row key and this object never
     * does.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("music_recognize_timestamp", getTimestamp());
        values.put("music_recognize_type", getType());
        values.put("music_recognize_song_number", getSongNumber());
        values.put("song_photo_url1", getPhotoUrl1());
        values.put("song_photo_url2", getPhotoUrl2());
        values.put("song_photo_url3", getPhotoUrl3());
        values.put("song_photo_url4", getPhotoUrl4());

        return values;
    }

    public String getPhotoUrl1() {
        return photoUrl1;
    }

    public String getPhotoUrl2() {
        return photoUrl2;
    }

    public String getPhotoUrl3() {
        return photoUrl3;
    }

    public String getPhotoUrl4() {
        return photoUrl4;
    }

    public String getSongNumber() {
        return songNumber;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setPhotoUrl1(String photoUrl1) {
        this.photoUrl1 = photoUrl1;
    }

    public void setPhotoUrl2(String photoUrl2) {
        this.photoUrl2 = photoUrl2;
    }

    public void setPhotoUrl3(String photoUrl3) {
        this.photoUrl3 = photoUrl3;
    }

    public void setPhotoUrl4(String photoUrl4) {
        this.photoUrl4 = photoUrl4;
    }

    public void setSongNumber(String songNumber) {
        this.songNumber = songNumber;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

}
