/*
 * Creates and migrates the app's SQLite schema of seven tables (local_song, pin, record, playlist,
 * song, collect_album, collect_singer) from CREATE statements held in static strings, four of
 * which take their names from the contract classes. SQLiteOpenHelper calls onCreate on a fresh
 * database, which runs all seven statements and then seeds the pin table through initDatabase and
 * initPinTable. On an existing database, onUpgrade first handles old versions 1 and 2 in a switch.
 * It then runs cumulative "oldVersion < N" blocks, so a database at version 3 passes through every
 * block from 4 to 7. ishaveColumn guards the column additions and the sub-title renames, and
 * onDowngrade reuses the same upgrade path.
 */
package com.melnolin.gPhone.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.util.Log;

import java.util.HashMap;

public class MelnolinDbHelper extends SQLiteOpenHelper {
	
	private static final String LOG_TAG = "MelnolinDbHelper";
	
	/**
	 * Column names come from PlaylistContract.Entry, four of which in turn come from this class's
	 * public COL_ constants; _ID is the INTEGER PRIMARY KEY, so SQLite uses it as the rowid.
	 */
	private static final String PLAYLIST_CREATE = "CREATE TABLE "
            + PlaylistContract.Entry.TABLE_NAME + "( "
            + PlaylistContract.Entry._ID + " INTEGER PRIMARY KEY,"
            + PlaylistContract.Entry.COL_ID + " TEXT,"
            + PlaylistContract.Entry.COL_TITLE + " TEXT,"
            + PlaylistContract.Entry.COL_TYPE + " INTEGER,"
            + PlaylistContract.Entry.COL_INDEX + " INTEGER,"
            + PlaylistContract.Entry.COL_TS + " INTEGER,"
            + PlaylistContract.Entry.COL_CONTENT_UPDATED + " INTEGER,"
            + PlaylistContract.Entry.COL_DELETED + " INTEGER,"
            + PlaylistContract.Entry.COL_DIRTY + " INTEGER )";
    
    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    private static final String PLAYLIST_DELETE = "DROP TABLE IF EXISTS " + PlaylistContract.Entry.TABLE_NAME;
    
    /**
     * playlist_id is stored as TEXT, the same type as the playlist table's id column, and
     * sort_index is the only INTEGER column here besides _ID.
     */
    private static final String SONG_CREATE = "CREATE TABLE "
            + SongContract.Entry.TABLE_NAME + " ("
            + SongContract.Entry._ID + " INTEGER PRIMARY KEY,"
            + SongContract.Entry.COL_PLAYLIST_ID + " TEXT,"
            + SongContract.Entry.COL_TITLE + " TEXT,"
            + SongContract.Entry.COL_SONG_ID + " TEXT,"
            + SongContract.Entry.COL_ALBUM_TITLE + " TEXT,"
            + SongContract.Entry.COL_ALBUN_RELEASE_DATE + " TEXT,"
            + SongContract.Entry.COL_ALBUM_ID + " TEXT,"
            + SongContract.Entry.COL_SINGER + " TEXT,"
            + SongContract.Entry.COL_SINGER_ID + " TEXT,"
            + SongContract.Entry.COL_RIGHTS + " TEXT,"
            + SongContract.Entry.COL_PLAY_URL + " TEXT,"
            + SongContract.Entry.COL_PIC_URL + " TEXT,"
            + SongContract.Entry.COL_SONG_ORDER + " TEXT,"
            + SongContract.Entry.COL_LYC_TYPE + " TEXT,"
            + SongContract.Entry.COL_LYC + " TEXT,"
            + SongContract.Entry.COL_LYC_URL + " TEXT,"
            + SongContract.Entry.COL_SORT_INDEX + " INTEGER )";
    
    /**
     * Used by onCreate and by the version 1 upgrade; the version 2 upgrade writes the same columns
     * as a literal statement.
     */
    private static final String RECORD_CREATE = "CREATE TABLE "
            + RecordContract.Entry.TABLE_NAME + "( "
            + RecordContract.Entry._ID + " INTEGER PRIMARY KEY,"
            + RecordContract.Entry.COL_SONG_ID + " TEXT,"
            + RecordContract.Entry.COL_TYPE + " INTEGER,"
            + RecordContract.Entry.COL_COUNT + " INTEGER,"
            + RecordContract.Entry.COL_TS + " INTEGER,"
            + RecordContract.Entry.COL_VERSION_NAME + " TEXT,"
            + RecordContract.Entry.COL_UUID + " TEXT )";
    
    private static final String RECORD_DELETE = "DROP TABLE IF EXISTS " + RecordContract.Entry.TABLE_NAME;
    
    /**
     * The pin table that initPinTable seeds; list_order is the column PinContract's default sort
     * orders by.
     */
    private static final String PIN_CREATE = "CREATE TABLE "
            + PinContract.Entry.TABLE_NAME + "( "
            + PinContract.Entry._ID + " INTEGER PRIMARY KEY,"
            + PinContract.Entry.COL_TITLE + " TEXT,"
            + PinContract.Entry.COL_SUB_TITLE + " TEXT,"
            + PinContract.Entry.COL_TAG + " TEXT,"
            + PinContract.Entry.COL_PARAM + " TEXT,"
            + PinContract.Entry.COL_CAT_ID + " TEXT,"
            + PinContract.Entry.COL_TYPE + " INTEGER,"
            + PinContract.Entry.COL_REDIRECT_TYPE + " INTEGER,"
            + PinContract.Entry.COL_LIST_ORDER + " INTEGER )";
    
    private static final String PIN_DELETE = "DROP TABLE IF EXISTS " + PinContract.Entry.TABLE_NAME;

    /**
     * local_song
     */
    private static final String LOCAL_SONG_CREATE = "CREATE TABLE local_song ("
    		+ "_id INTEGER PRIMARY KEY,"
			+ "title TEXT,"
			+ "song_id TEXT,"
			+ "album_title TEXT,"
			+ "album_release_date TEXT,"
			+ "album_id TEXT,"
			+ "singer TEXT,"
			+ "singer_id TEXT,"
			+ "rights TEXT,"
			+ "play_url TEXT,"
			+ "pic_url TEXT,"
			+ "song_order TEXT,"
			+ "lyc_type TEXT,"
			+ "lyc TEXT,"
			+ "lyc_url TEXT,"
			+ "song_data_path TEXT,"
			+ "lyc_data_path TEXT,"
			+ "pic_data_path TEXT,"
			+ "song_data_checksum TEXT,"
			+ "filetype INTEGER )";
    private static final String LOCAL_SONG_DELETE = "DROP TABLE IF EXISTS local_song";
    
    /**
     * 收藏專輯/歌手
     */
    private static final String TEXT_TYPE = " TEXT";
    /**
     * These fragments, like TEXT_TYPE above, carry a leading space so they can follow a column
     * name directly, e.g. "album_id" + TEXT_TYPE + COMMA_SEP gives "album_id TEXT,".
     */
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Both collect tables are built in onCreate and again in the version 5 upgrade block.
     */
    private static final String COLLECT_ALBUM_CREATE = "CREATE TABLE "
            + "collect_album( "
            + "_id INTEGER PRIMARY KEY" + COMMA_SEP
            + "album_id" + TEXT_TYPE + COMMA_SEP
            + "album_title" + TEXT_TYPE + COMMA_SEP
            + "singer" + TEXT_TYPE + COMMA_SEP
            + "pic_url" + TEXT_TYPE + COMMA_SEP
            + "r_date" + TEXT_TYPE + COMMA_SEP
            + "rights" + TEXT_TYPE + COMMA_SEP
            + "sort_index" + INT_TYPE + COMMA_SEP
            + "ts" + INT_TYPE + COMMA_SEP
            + "deleted" + INT_TYPE + COMMA_SEP
            + "dirty" + INT_TYPE
            + " )";
    
    private static final String COLLECT_SINGER_CREATE = "CREATE TABLE "
            + "collect_singer( "
            + "_id INTEGER PRIMARY KEY" + COMMA_SEP
            + "singer_id" + TEXT_TYPE + COMMA_SEP
            + "singer" + TEXT_TYPE + COMMA_SEP
            + "singer_pic" + TEXT_TYPE + COMMA_SEP
            + "rights" + TEXT_TYPE + COMMA_SEP
            + "sort_index" + INT_TYPE + COMMA_SEP
            + "ts" + INT_TYPE + COMMA_SEP
            + "deleted" + INT_TYPE + COMMA_SEP
            + "dirty" + INT_TYPE
            + " )";
    
    /**
     * PlaylistContract.Entry takes COL_INDEX, COL_TS, COL_DELETED and COL_DIRTY from here; the
     * collect tables spell the same names as literals, so a rename here does not reach them.
     */
    public static final String COL_RIGHTS = "rights";
    public static final String COL_INDEX = "sort_index";
    public static final String COL_TS = "ts";
    public static final String COL_DELETED = "deleted";
    public static final String COL_DIRTY = "dirty";
    
    /**
     * constructor
     * 
     * @param context
     * @param name database file name
     * @param version Schema version
     */
    public MelnolinDbHelper(Context context, String name, int version) {
    	// A null cursor factory makes SQLiteOpenHelper use its default cursor; the version passed
    	// here decides whether onCreate, onUpgrade or onDowngrade runs when the database is
    	// opened.
    	super(context, name, null, version);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// initialize database schema
        db.execSQL(LOCAL_SONG_CREATE);
        db.execSQL(PIN_CREATE);
        db.execSQL(RECORD_CREATE);
        db.execSQL(PLAYLIST_CREATE);
        db.execSQL(SONG_CREATE);
        db.execSQL(COLLECT_ALBUM_CREATE);
        db.execSQL(COLLECT_SINGER_CREATE);
        Log.i(LOG_TAG, "onCreate:" + db.getPath());
        
        // initialize database values
        initDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// upgrade database schema and data according to version
        switch (oldVersion) {
        // Version 1 lacks the record, playlist and song tables; the break keeps it from also
        // running case 2, though it still goes through every cumulative block below.
        case 1:
            db.execSQL(RECORD_CREATE);
            db.execSQL(PLAYLIST_CREATE);
            db.execSQL(SONG_CREATE);
            break;
        case 2:
        	// recreate the record table
            db.execSQL(RECORD_DELETE);
            // Same columns as RECORD_CREATE, written out literally.
            db.execSQL("CREATE TABLE record( _id INTEGER PRIMARY KEY,song_id TEXT,type INTEGER,count INTEGER,timestamp INTEGER,version_name TEXT,uuid TEXT )");            
            db.execSQL(PLAYLIST_CREATE);
            db.execSQL(SONG_CREATE);
            break;
        // Other versions take nothing from the switch and go straight to the cumulative blocks.
        default:
            break;
        }

        // Each block runs when the stored version predates it, so they apply in order; for
        // example, a database at version 5 runs only the version 6 and 7 blocks.
        if(oldVersion < 4){
            // The column check keeps ALTER TABLE from failing with a duplicate column when the
            // column already exists.
            if (!ishaveColumn( db, "local_song", "song_data_checksum" ))
            	db.execSQL("ALTER TABLE local_song ADD COLUMN song_data_checksum TEXT");
        }

		if( oldVersion < 5 ){
			if (!ishaveColumn(db, "local_song", "filetype"))
				db.execSQL("ALTER TABLE local_song ADD COLUMN filetype INTEGER");
			ContentValues values = new ContentValues();
			values.put("filetype", 0);
			// Backfills older rows: those that ALTER TABLE left null, or that hold an empty
			// string, get filetype 0.
			db.update("local_song", values, "filetype is null or filetype = ?", new String[] {""} );

			// The collect tables are new at this version, so they are created here rather than in
			// the switch.
			db.execSQL(COLLECT_ALBUM_CREATE);
			db.execSQL(COLLECT_SINGER_CREATE);
		}

		if( oldVersion < 6 ){
			ContentValues values = new ContentValues();
			// Gives the pin whose param is type=playlist_pre the cat_id 99, the same id that
			// initPinTable sets on that pin; i is the count of changed rows and is 0 when no pin
			// matches.
			values.put(PinContract.Entry.COL_CAT_ID, "99");
			String where = PinContract.Entry.COL_PARAM+"=?";
			String[] pArg = {"type=playlist_pre"};
			int i = db.update(PinContract.Entry.TABLE_NAME, values, where,
					pArg);
			Log.i(LOG_TAG, "update DB:" + i);
		}

		if( oldVersion < 7 ){
			// rename the sub titles of the pin items
			ContentValues values = new ContentValues();
			
			// Each update matches on both title and old sub_title, so running this again on rows
			// that were already renamed changes nothing.
			if(ishaveColumn( db, PinContract.Entry.TABLE_NAME, PinContract.Entry.COL_SUB_TITLE )){
				Log.i(LOG_TAG, "update DB ishaveColumn() OK");
				
				// values is reused, and each put replaces its single sub_title entry, so every
				// update writes only the new sub_title for its own pair.
				String uTitle="搶先聽/新鮮貨";
				values.put(PinContract.Entry.COL_SUB_TITLE, "國語新專輯");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"國語音樂"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "西洋新專輯");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"西洋音樂"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "日語新專輯");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"日語音樂"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "韓語新專輯");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"韓語音樂"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "台語新專輯");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"台語音樂"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "粵語新專輯");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"粵語音樂"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "新電視原聲帶");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"電視原聲帶"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "新電影原聲帶");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"電影原聲帶"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "爵士新專輯");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"爵士音樂"});
				
				values.put(PinContract.Entry.COL_SUB_TITLE, "古典新專輯");
				db.update(PinContract.Entry.TABLE_NAME, values, 
						PinContract.Entry.COL_TITLE+"=? AND "+PinContract.Entry.COL_SUB_TITLE+"=?", new String[]{uTitle,"古典音樂"});
			} 
			
		}
	}
	
	/**
	 * Checks whether a table has the given column.
	 * 
	 * @param db
	 * @param tableName	table name
	 * @param columnName column name
	 * @return  true:有此欄位， false: 沒有此欄位
	 */
	private boolean ishaveColumn( SQLiteDatabase db, String tableName, String columnName ){
		boolean containCoulmn = true;
		// Get all existing columns info for column check
        final Cursor c_columnInfo = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        // table_info yields one row per column with the column name at index 1; a missing table
        // gives an empty cursor, so the method returns false.
        HashMap<String, String> columnMap = new HashMap<String, String>();
        // Get a list of columns
        if (c_columnInfo.moveToFirst())
        {
            // Names are added to the map and checked after each insert, so the loop stops at the
            // first match, and the cursor is closed on both exit paths.
            do
            {
                // Put all column info
                columnMap.put(c_columnInfo.getString(1), c_columnInfo.getString(1));
                // Upon finding what we need, leave
                if (columnMap.containsKey(columnName)){
                	Log.e(LOG_TAG, "col: " + c_columnInfo.getString(1));
                	c_columnInfo.close();
                	return containCoulmn;
                }
            }
            while (c_columnInfo.moveToNext());
        }
        c_columnInfo.close();
		return false;
	}

	/**
	 * Runs the upgrade path with oldVersion above newVersion, so only blocks whose "oldVersion <
	 * N" still holds will run; going from 7 to 6, for example, runs none of them.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onDowngrade is automatically called by Android when a version
        // number lower than the previous version is requested;
        // just invoke onUpgrade
        onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * initDatabase
	 */
	public void initDatabase(SQLiteDatabase db) {
		// Called from onCreate once every table exists; it only fills the pin table.
		Log.i(LOG_TAG, "initialize DB:" + db.getPath());
        initPinTable(db);
	}
	
	/**
	 * initPinTable, init Pins values
	 */
	public void initPinTable(SQLiteDatabase db) {
		
        // Four default pins are inserted with list_order 0, 1, 2 and 100, so under PinContract's
        // default order the last one sorts last; the columns each row fills come from
        // PinItem.getContentValues().
        PinItem pin1 = new PinItem();
		pin1.setType(1);
		pin1.setId("99");
		pin1.setTitle("搶先聽/新鮮貨");
		pin1.setSubTitle("新歌搶聽");
		pin1.setTag("online_playlist");
		pin1.setParam("type=playlist_pre");
		pin1.setRedirectType(1);
		pin1.setOrder(0);
		db.insert(PinContract.Entry.TABLE_NAME, null, pin1.getContentValues());

		PinItem pin2 = new PinItem();
		pin2.setType(1);
		pin2.setId("1");
		pin2.setTitle("搶先聽/新鮮貨");
		pin2.setSubTitle("國語新專輯");
		pin2.setTag("online_playlist");
		// The param embeds the pin's id, so an id of 1 gives type=playlist_album&kind=1.
		pin2.setParam("type=playlist_album&kind=" + pin2.getId());
		pin2.setRedirectType(2);
		pin2.setOrder(1);
		db.insert(PinContract.Entry.TABLE_NAME, null, pin2.getContentValues());

		PinItem pin4 = new PinItem();
		pin4.setType(2);
		pin4.setId("99");
		pin4.setTitle("熱門排行");
		pin4.setSubTitle("新歌排行");
		pin4.setTag("online_playlist");
		// With id 99, this gives type=playlist_rank&kind=99.
		pin4.setParam("type=playlist_rank&kind=" + pin4.getId());
		pin4.setRedirectType(1);
		pin4.setOrder(2);
		db.insert(PinContract.Entry.TABLE_NAME, null, pin4.getContentValues());
		
		// Unlike the three pins before it, this one sets no id, tag or param.
		PinItem pin16 = new PinItem();
		pin16.setType(4);
		pin16.setTitle("音樂社群");
		pin16.setSubTitle("數位追星");
		pin16.setRedirectType(3);
		pin16.setOrder(100);
		db.insert(PinContract.Entry.TABLE_NAME, null, pin16.getContentValues());
	}
}
