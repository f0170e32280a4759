/*
 * Holds the feeling-wall editing state in memory and persists it to the private SharedPreferences
 * file "pref_feeling_wall_data". That state is the lyrics and their size, cursor positions, song
 * start second, album cover path, filter name and photo list. Every setter and every photo mutator
 * sets the dirty flag. saveData writes only while the flag is set and then clears it, and
 * restoreData reloads every field and clears it too. The photo list is stored as a single Gson
 * JSON string. loadPhotos reads that string directly and does not change this object's fields.
 */
package com.melnolin.gPhone.FeelingWall;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.tordenia.GPUImage.FilterType;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FeelingWallSharedPreferences {
  
  private static final String TAG = FeelingWallSharedPreferences.class.getSimpleName();
  
  private String mAlbumPhotoPath;        // 專輯封面
  private int mCursorEndPosition;
  private int mCursorStartPosition;
  private int    mLyricsSize;
  private String mLyricsPart = "";
  private String mLyrics = "";
  private int    mSongStartSecond;
  private String mFilterType;
  private ArrayList<FeelingWallPhoto> mFeelingWallPhotoArrayList;
  /**
   * True after any mutator call, until saveData or restoreData finishes; saveData does nothing
   * while it is false.
   */
  private boolean mDirty;
  
  public FeelingWallSharedPreferences() {
    mDirty                      = false;
    mAlbumPhotoPath             = "";
    // restoreData falls back to the literal "NON_FILTER" when no filter has been stored.
    mFilterType                 = FilterType.NON_FILTER.toString();
    mFeelingWallPhotoArrayList  = new ArrayList<FeelingWallPhoto>();
    mLyrics                     = "";
    mLyricsPart                 = "";
    // These defaults match the fallback values in restoreData, so a fresh object and an empty file
    // produce the same state.
    mLyricsSize                 = 12;
    mCursorStartPosition        = 50;
    mCursorEndPosition          = 100;
    mSongStartSecond            = 0; // 要播放的歌曲的起始時間, 時間為秒
  }

  /**
   * A Type is passed instead of a class because a generic ArrayList<FeelingWallPhoto> loses its
   * element type at runtime.
   */
  private static String toJson(Object o, Type type) {
    Gson gson = new Gson();
    return gson.toJson(o, type);
  }

  /**
   * Gson returns null for an empty string, which is the value read when no photo list has been
   * stored.
   */
  private static Object fromJson(String o, Type type) {
    Gson gson = new Gson();
    return gson.fromJson(o, type);
  }
  
  public void addPhoto(FeelingWallPhoto feelingWallPhoto) {
    setDirty(true);
    mFeelingWallPhotoArrayList.add(feelingWallPhoto);
  }
  
  /**
   * Allows an add while the count is from 0 to 4, so the list holds at most 5 photos. The lower
   * bound always holds, since size is never negative.
   */
  public boolean canAddPhoto() {
    return 0 <= getPhotoCount() && getPhotoCount() < 5;
  }
  
  /**
   * Removes every key from the file but leaves the in-memory fields and the dirty flag as they
   * are. A later saveData with the flag set writes them back.
   */
  public void clearData(Context context) {
    try {
      SharedPreferences sharedPref = context.getSharedPreferences("pref_feeling_wall_data", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.clear();
      // commit runs synchronously. The success message is logged even after a failed commit.
      if (!editor.commit())  
        Log.e(TAG, "Clear FeelingWall Data fail");
      Log.e(TAG, "Clear FeelingWall Data");
    } catch (Exception e) {
      Log.e(TAG, "Clear FeelingWall Data fail");
      e.printStackTrace();
    }
  }

  public String getAlbumPhotoPath() {
    return mAlbumPhotoPath;
  }
  
  public int getCursorEndPosition() {
    return mCursorEndPosition;
  }

  public int getCursorStartPosition() {
    return mCursorStartPosition;
  }

  public String getFilterType() {
    return mFilterType;
  }
  
  /**
   * The text is stored as the photo's DrawView XML path. The object is marked dirty even when the
   * index is out of range, and a negative index throws from ArrayList.get.
   */
  public void setPhotoText(int index, String text) {
    setDirty(true);
    if (index >= mFeelingWallPhotoArrayList.size()) return;
    mFeelingWallPhotoArrayList.get(index).setDrawViewXMLPath(text);
  }
  
  public void setPhotoColor(int index, int color) {
    setDirty(true);
    if (index >= mFeelingWallPhotoArrayList.size()) return;
    mFeelingWallPhotoArrayList.get(index).setMaskColor(color);
  }
  
  public int getPhotoCount() {
    return mFeelingWallPhotoArrayList.size(); 
  }

  public String getPhotoText(int index) {
    if (index >= mFeelingWallPhotoArrayList.size()) return "";
    return mFeelingWallPhotoArrayList.get(index).getDrawViewXMLPath() ;
  }

  public int getPhotoColor(int index) {
    // Out-of-range indices return this fixed value instead of a photo's mask color.
    if (index >= mFeelingWallPhotoArrayList.size()) return 1459617792;
    return mFeelingWallPhotoArrayList.get(index).getMaskColor() ;
  }

  public String getPhotoPaths(int index) {
    if (index >= mFeelingWallPhotoArrayList.size()) return "";
    return mFeelingWallPhotoArrayList.get(index).getPhotoPath() ;
  }

  public String getPhotoFilePath(int index) {
    if (index >= mFeelingWallPhotoArrayList.size()) return "";
    return mFeelingWallPhotoArrayList.get(index).getSavePhotoPath() ;
  }

  public String getLyrics() {
    return mLyrics;
  }

  public String getLyricsPart() {
    return mLyricsPart;
  }

  public int getLyricsSize() {
    return mLyricsSize;
  }
  
  public int getSongStartSecond() {
    return mSongStartSecond;
  }

  public boolean isDirty() {
    return mDirty;
  }

  public void removePhoto(int index) {
    setDirty(true);
    if (null == mFeelingWallPhotoArrayList)               return;
    if (mFeelingWallPhotoArrayList.size() <= index) return;
    mFeelingWallPhotoArrayList.remove(index);
  }

  /**
   * Each key falls back to the constructor's default. If an exception occurs partway, the fields
   * read so far keep their new values, the dirty flag is left unchanged, and the final log still
   * runs.
   */
  public void restoreData(Context context) {
    SharedPreferences sharedPref = context.getSharedPreferences("pref_feeling_wall_data", Context.MODE_PRIVATE);
    try {
      mLyrics                     = sharedPref.getString( "mLyrics"                 , "");
      mLyricsPart                 = sharedPref.getString( "mLyricsPart"             , "");
      mLyricsSize                 = sharedPref.getInt   ( "mLyricsSize"             , 12);
      mCursorStartPosition        = sharedPref.getInt   ( "mCursorStartPosition"    , 50);
      mCursorEndPosition          = sharedPref.getInt   ( "mCursorEndPosition"      , 100);
      mSongStartSecond            = sharedPref.getInt   ( "mSongStartSecond"        , 0);
      mAlbumPhotoPath             = sharedPref.getString( "mAlbumPhotoPath"         , "");
      mFilterType                 = sharedPref.getString( "mFilterType"             , "NON_FILTER");
      Type dataType = new TypeToken<ArrayList<FeelingWallPhoto>>(){}.getType();
      String json = sharedPref.getString( "mFeelingWallPhotoArrayList" , "");
      Log.e(TAG, "json" + json);
      // The JSON is parsed twice, first to test for null and then to assign. When nothing is
      // stored, the current list is kept.
      if( null != ( ArrayList<FeelingWallPhoto>)  fromJson( json , dataType )) {
        mFeelingWallPhotoArrayList  = ( ArrayList<FeelingWallPhoto>)  fromJson( json , dataType ); 
      }
      if( null == mFeelingWallPhotoArrayList) {
        mFeelingWallPhotoArrayList = new ArrayList<FeelingWallPhoto>();
      }
      // After a restore, memory matches storage, so an immediate saveData writes nothing.
      setDirty(false);
    } catch (Exception e) {
      Log.e(TAG, "Restore FeelingWall Data Fail");
      e.printStackTrace();
    }
    Log.e(TAG, "Restore FeelingWall Data");
  }
  
  public void saveData(Context context) {
    // Skipping an unchanged state avoids rewriting the whole file, including the photo JSON.
    if (!isDirty()) return;
    try {
      SharedPreferences sharedPref = context.getSharedPreferences( "pref_feeling_wall_data", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putString( "mLyrics"                 , mLyrics);
      editor.putString( "mLyricsPart"             , mLyricsPart);
      editor.putInt   ( "mLyricsSize"             , mLyricsSize);
      editor.putInt   ( "mCursorStartPosition"    , mCursorStartPosition);
      editor.putInt   ( "mCursorEndPosition"      , mCursorEndPosition);
      editor.putInt   ( "mSongStartSecond"        , mSongStartSecond);
      editor.putString( "mAlbumPhotoPath"         , mAlbumPhotoPath);
      editor.putString( "mFilterType"             , mFilterType);
      Type dataType = new TypeToken<ArrayList<FeelingWallPhoto>>(){}.getType();
      editor.putString( "mFeelingWallPhotoArrayList" , toJson( mFeelingWallPhotoArrayList , dataType));
      // The commit result is not checked, so the dirty flag is cleared even if the write failed.
      editor.commit();
      
      setDirty(false);
    } catch (Exception e) {
      Log.e(TAG, "Save FeelingWall Data Fail");
      e.printStackTrace();
    }
    Log.e(TAG, "Save FeelingWall Data");
  }

  public void setAlbumPhotoPath(String albumPhotoPath) {
    setDirty(true);
    mAlbumPhotoPath = albumPhotoPath;
  }
  
  public void setCursorEndPosition(int endPercent) {
    setDirty(true);
    mCursorEndPosition = endPercent;
  }
  
  public void setCursorStartPosition(int startPercent) {
    setDirty(true);
    mCursorStartPosition = startPercent;
  }
  
  public void setDirty(boolean dirty) {
    mDirty = dirty;
  }

  public void setFilterType(String filterType) {
    setDirty(true);
    mFilterType = filterType;
  }

  public void setLyrics(String lyrics) {
    setDirty(true);
    mLyrics = lyrics;
  }

  public void setLyricsPart(String lyrics) {
    setDirty(true);
    mLyricsPart = lyrics;
  }

  public void setLyricsSize(int lyricsSize) {
    setDirty(true);
    mLyricsSize = lyricsSize;
  }
  
  public void setSongStartSecond(int second) {
    setDirty(true);
    mSongStartSecond = second;
  }

  /**
   * Parses the stored list fresh on each call and returns null when nothing is stored. It reflects
   * the last saveData, not unsaved changes held in this object.
   */
  public ArrayList<FeelingWallPhoto> loadPhotos(Context pContext){
    SharedPreferences sharedPref = pContext.getSharedPreferences( "pref_feeling_wall_data", Context.MODE_PRIVATE);
    Type dataType = new TypeToken<ArrayList<FeelingWallPhoto>>(){}.getType();
    String json = sharedPref.getString( "mFeelingWallPhotoArrayList" , "");
    if( null != ( ArrayList<FeelingWallPhoto>)  fromJson( json , dataType )) {
      return (ArrayList<FeelingWallPhoto>)  fromJson( json , dataType ); 
    }else{
      return null;
    }
  }
  
}
