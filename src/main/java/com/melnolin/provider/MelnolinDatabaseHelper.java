/*
 * Creates and migrates the SQLite schema behind the provider: a new database gets every table at
 * once in onCreate, including the seeded pin table, while an older one is moved forward by
 * version-gated steps in onUpgrade. Each upgrade step asks columnExists or tableExists before it
 * alters anything, so a step that finds its column or table already there does nothing. Both
 * lifecycle methods print any exception and swallow it, so one failed statement stops the
 * remaining statements in that call without reaching the caller. Downgrades go through the same
 * upgrade path.
 */
package com.melnolin.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melnolin.gPhone.model.PinItem;

import java.util.HashMap;

/**
 * The version the framework compares against comes from the constructor argument, not from
 * VERSION, so callers must pass VERSION for these upgrade steps to run.
 */
public class MelnolinDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = MelnolinDatabaseHelper.class.getSimpleName();
    /**
     * The schema version; 21 added the pin table of the older screens.
     */
    public static final int VERSION = 21;
    private Context context;
    /**
     * A null CursorFactory makes SQLite use its default cursor. The framework opens the database
     * lazily, on the first getWritableDatabase or getReadableDatabase call, and that call is when
     * onCreate, onUpgrade or onDowngrade runs.
     */
    public MelnolinDatabaseHelper(Context context, String name, int version){
        super(context, name, null, version);
        this.context = context;
    }
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        try {
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return false;
            }
            boolean found = false;
            if (cursor.moveToFirst()) {
                HashMap<String, String> Col = new HashMap<String, String>();
                do {
                    // column 1 of PRAGMA table_info is the column name
                    Col.put(cursor.getString(1), cursor.getString(1));
                    // The lookup is an exact, case-sensitive Java string match. A call that asks
                    // for "Singer_pic" would not find the "singer_pic" column, even though SQLite
                    // treats column names without regard to case.
                    if (Col.containsKey(columnName)) {
                        found = true;
                        // This is only a trace logged at error level; it has no effect on the
                        // result.
                        Log.e(TAG, "col: " + cursor.getString(1));
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every table has a row in sqlite_master with type 'table'. The name is bound as a parameter,
     * and whether the cursor has a first row is the whole answer. Views or indexes with the same
     * name do not count, and errors read as false.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        try {
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
            if (cursor == null) {
                return false;
            }
            boolean exists = cursor.moveToFirst();
            cursor.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * All tables are created in sequence inside one try. If a statement throws, the tables after
     * it are not created and the exception is printed, not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // local_song and song share most of their columns. song adds playlist_id and
            // file_type, and local_song adds the *_data_path columns, song_data_checksum and
            // filetype.
            db.execSQL("CREATE TABLE local_song (_id INTEGER PRIMARY KEY,title TEXT ,song_id TEXT ,album_title TEXT ,album_release_date TEXT ,album_id TEXT ,singer TEXT ,singer_id TEXT ,rights TEXT ,play_url TEXT ,pic_url TEXT ,song_order TEXT ,lyc_type TEXT ,lyc TEXT ,lyc_url TEXT ,song_data_path TEXT ,lyc_data_path TEXT ,pic_data_path TEXT ,song_data_checksum TEXT ,filetype INTEGER ,song_size INTEGER ,sort_index INTEGER ,mv_url TEXT ,mv_play_url TEXT ,updated_at INTEGER ,COL_GOOD_STATUS INTEGER  DEFAULT 0 ,COL_GOOD_TS INTEGER  DEFAULT 0 ,singer_pic TEXT ,rss_feed_url TEXT  )");
            db.execSQL("CREATE TABLE record( _id INTEGER PRIMARY KEY,song_id TEXT ,type INTEGER ,count INTEGER ,timestamp INTEGER ,version_name TEXT ,uuid TEXT ,play_time TEXT ,podcast_id TEXT ,name TEXT ,url TEXT  )");
            db.execSQL("CREATE TABLE playlist( _id INTEGER PRIMARY KEY,id TEXT ,title TEXT ,type INTEGER ,sort_index INTEGER ,ts INTEGER ,content_updated INTEGER ,deleted INTEGER ,dirty INTEGER ,album_pic_url_1 TEXT ,album_pic_url_2 TEXT ,album_pic_url_3 TEXT ,album_pic_url_4 TEXT ,playlist_pic_url TEXT ,attribute TEXT ,userid TEXT ,nick_name TEXT ,playlist_desc TEXT  )");
            db.execSQL("CREATE TABLE song (_id INTEGER PRIMARY KEY,playlist_id TEXT ,title TEXT ,song_id TEXT ,album_title TEXT ,album_release_date TEXT ,album_id TEXT ,singer TEXT ,singer_id TEXT ,rights TEXT ,play_url TEXT ,pic_url TEXT ,song_order TEXT ,lyc_type TEXT ,lyc TEXT ,lyc_url TEXT ,sort_index INTEGER ,mv_url TEXT ,mv_play_url TEXT ,song_size INTEGER  DEFAULT 0 ,updated_at INTEGER  DEFAULT 0 ,COL_GOOD_STATUS INTEGER  DEFAULT 0 ,COL_GOOD_TS INTEGER  DEFAULT 0 ,singer_pic TEXT ,rss_feed_url TEXT ,file_type INTEGER  DEFAULT 0  )");
            db.execSQL("CREATE TABLE collect_album( _id INTEGER PRIMARY KEY,album_id TEXT ,album_title TEXT ,singer TEXT ,pic_url TEXT ,r_date TEXT ,rights TEXT ,sort_index INTEGER ,ts INTEGER ,deleted INTEGER ,dirty INTEGER  )");
            db.execSQL("CREATE TABLE collect_singer( _id INTEGER PRIMARY KEY,singer_id TEXT ,singer TEXT ,singer_pic TEXT ,rights TEXT ,sort_index INTEGER ,ts INTEGER ,deleted INTEGER ,dirty INTEGER  )");
            db.execSQL("CREATE TABLE toasters( _id INTEGER PRIMARY KEY,functionname TEXT ,kindtitle TEXT ,name TEXT ,subname TEXT ,imageurl TEXT ,album_pic_url_1 TEXT ,album_pic_url_2 TEXT ,album_pic_url_3 TEXT ,album_pic_url_4 TEXT ,listposition TEXT ,playtype TEXT ,playid TEXT ,uitype INTEGER ,playlistuid TEXT ,playlistname TEXT ,username TEXT ,issinger INTEGER  )");
            // apicache has no _id. Its key is the pair (title, key), so inserting the same pair
            // twice violates the primary key.
            db.execSQL("CREATE TABLE apicache( title TEXT ,key TEXT ,value TEXT ,COL_TIMESTAMP TEXT ,PRIMARY KEY (title,key) )");
            db.execSQL("CREATE TABLE music_recognize_history( _id INTEGER PRIMARY KEY,music_recognize_timestamp TEXT ,music_recognize_type TEXT ,music_recognize_song_number TEXT ,song_photo_url1 TEXT ,song_photo_url2 TEXT ,song_photo_url3 TEXT ,song_photo_url4 TEXT ,sort_index INTEGER  )");
            db.execSQL("CREATE TABLE music_recognize( _id INTEGER PRIMARY KEY,album_id TEXT ,album_name TEXT ,song_id TEXT ,song_name TEXT ,song_photo_url TEXT ,singer_name TEXT ,score TEXT ,music_recognize_auto_timestamp TEXT ,music_recognize_timestamp TEXT ,music_recognize_type TEXT ,sort_index INTEGER  )");
            db.execSQL("CREATE TABLE feeling_wall_download_contract( _id INTEGER PRIMARY KEY,COL_DOWNLOAD_TYPE INTEGER ,COL_SRC_URL TEXT ,COL_DEST_URL TEXT ,COL_DEST_DIR_NAME TEXT  )");
            db.execSQL("CREATE TABLE podcast_waiting_to_listen( _id INTEGER PRIMARY KEY,podcast_id TEXT ,rss_feed_url TEXT ,channel_title TEXT ,item_title TEXT ,item_id TEXT ,pic_url TEXT ,author_name TEXT ,rss_channel TEXT ,timestamp TEXT ,sort_index INTEGER  )");
            db.execSQL("CREATE TABLE collect_podcast( _id INTEGER PRIMARY KEY,podcast_id TEXT ,rss_feed_url TEXT ,channel_title TEXT ,author_name TEXT ,pic_url TEXT ,timestamp TEXT ,sort_index INTEGER  )");
            // onUpgrade uses the same helper, so new and upgraded databases get the same pin
            // schema and the same seed rows.
            createPinTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks use "<" rather than "==", so the steps accumulate. A database at version 10 runs
     * every block through 21 in order. Each step first checks whether its column or table is
     * there, so it is skipped when that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Each ALTER only adds a column. SQLite fills existing rows with NULL, or with the
            // DEFAULT when one is given, as in the file_type step.
            if (oldVersion < 11) {
                if (!columnExists(db, "apicache", "COL_TIMESTAMP")) {
                    db.execSQL("ALTER TABLE apicache ADD COLUMN COL_TIMESTAMP TEXT ");
                }
            }
            if (oldVersion < 12) {
                if (!columnExists(db, "song", "singer_pic")) {
                    db.execSQL("ALTER TABLE song ADD COLUMN singer_pic TEXT ");
                }
                if (!columnExists(db, "local_song", "singer_pic")) {
                    db.execSQL("ALTER TABLE local_song ADD COLUMN singer_pic TEXT ");
                }
            }
            if (oldVersion < 13) {
                if (!columnExists(db, "playlist", "playlist_desc")) {
                    db.execSQL("ALTER TABLE playlist ADD COLUMN playlist_desc TEXT ");
                }
            }
            if (oldVersion < 14) {
                if (!columnExists(db, "record", "play_time")) {
                    db.execSQL("ALTER TABLE record ADD COLUMN play_time TEXT ");
                }
            }
            if (oldVersion < 15) {
                // This CREATE text must stay identical to the one in onCreate, or new and upgraded
                // installs will end up with different columns.
                if (!tableExists(db, "podcast_waiting_to_listen")) {
                    db.execSQL("CREATE TABLE podcast_waiting_to_listen( _id INTEGER PRIMARY KEY,podcast_id TEXT ,rss_feed_url TEXT ,channel_title TEXT ,item_title TEXT ,item_id TEXT ,pic_url TEXT ,author_name TEXT ,rss_channel TEXT ,timestamp TEXT ,sort_index INTEGER  )");
                }
            }
            if (oldVersion < 16) {
                if (!tableExists(db, "collect_podcast")) {
                    db.execSQL("CREATE TABLE collect_podcast( _id INTEGER PRIMARY KEY,podcast_id TEXT ,rss_feed_url TEXT ,channel_title TEXT ,author_name TEXT ,pic_url TEXT ,timestamp TEXT ,sort_index INTEGER  )");
                }
            }
            if (oldVersion < 17) {
                if (!columnExists(db, "record", "podcast_id")) {
                    db.execSQL("ALTER TABLE record ADD COLUMN podcast_id TEXT ");
                }
                if (!columnExists(db, "record", "name")) {
                    db.execSQL("ALTER TABLE record ADD COLUMN name TEXT ");
                }
                if (!columnExists(db, "record", "url")) {
                    db.execSQL("ALTER TABLE record ADD COLUMN url TEXT ");
                }
            }
            if (oldVersion < 18) {
                if (!columnExists(db, "song", "rss_feed_url")) {
                    db.execSQL("ALTER TABLE song ADD COLUMN rss_feed_url TEXT ");
                }
                if (!columnExists(db, "local_song", "rss_feed_url")) {
                    db.execSQL("ALTER TABLE local_song ADD COLUMN rss_feed_url TEXT ");
                }
            }
            if (oldVersion < 19) {
                // Worked case: at version 14, step 15 creates podcast_waiting_to_listen with
                // pic_url already in it. This check then finds the column, and the ALTER is
                // skipped.
                if (!columnExists(db, "podcast_waiting_to_listen", "pic_url")) {
                    db.execSQL("ALTER TABLE podcast_waiting_to_listen ADD COLUMN pic_url TEXT ");
                }
            }
            if (oldVersion < 20) {
                if (!columnExists(db, "song", "file_type")) {
                    db.execSQL("ALTER TABLE song ADD COLUMN file_type INTEGER  DEFAULT 0 ");
                }
            }
            if (oldVersion < 21) {
                // createPinTable also inserts four seed rows. The tableExists guard means an
                // existing pin table is neither created again nor seeded again.
                if (!tableExists(db, "pin")) {
                    createPinTable(db);
                }
            }
        } catch (Exception e) {
            // One failing step skips every later step in this call. Because the exception is
            // swallowed, onUpgrade returns normally and the framework still records newVersion.
            e.printStackTrace();
        }
    }

    /**
     * The pinned shortcuts of the older music wall (PinContract), with the pins a new wall starts
     * with: new songs, new Mandarin albums, the new-song chart and the artist community.
     */
    private static void createPinTable(SQLiteDatabase db) {
        // Rows come from PinItem.getContentValues, so the keys it emits must match these column
        // names.
        db.execSQL("CREATE TABLE pin( _id INTEGER PRIMARY KEY,title TEXT,sub_title TEXT,tag TEXT,param TEXT,cat_id TEXT,type INTEGER,redirect_type INTEGER,list_order INTEGER )");
        // The two type-1 pins differ by cat_id and list_order (0 and 1). The pin with list_order
        // 100 has no cat_id, tag or param.
        insertPin(db, 1, "99", "搶先聽/新鮮貨", "新歌搶聽", "online_playlist", "type=playlist_pre", 1, 0);
        insertPin(db, 1, "1", "搶先聽/新鮮貨", "國語新專輯", "online_playlist", "type=playlist_album&kind=1", 2, 1);
        insertPin(db, 2, "99", "熱門排行", "新歌排行", "online_playlist", "type=playlist_rank&kind=99", 1, 2);
        insertPin(db, 4, null, "音樂社群", "數位追星", null, null, 3, 100);
    }

    /**
     * Each argument goes into a PinItem, which produces the row. SQLiteDatabase.insert reports
     * failure by returning -1 rather than throwing, and that return value is ignored here.
     */
    private static void insertPin(SQLiteDatabase db, int type, String catId, String title, String subTitle,
            String tag, String param, int redirectType, int order) {
        PinItem pin = new PinItem();
        pin.setType(type);
        pin.setId(catId);
        pin.setTitle(title);
        pin.setSubTitle(subTitle);
        pin.setTag(tag);
        pin.setParam(param);
        pin.setRedirectType(redirectType);
        pin.setOrder(order);
        db.insert("pin", null, pin.getContentValues());
    }

    /**
     * This override replaces the framework default, which throws on downgrade. With oldVersion
     * above newVersion, only blocks whose bound exceeds oldVersion run. For example, going from 22
     * to 21 runs none of them and leaves the schema as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
