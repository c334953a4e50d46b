/*
 * Creates and upgrades the SQLite store "downloads.db" at schema version 4, which holds a News
 * table and a Downloads table. The constructor opens a writable connection right away, so creation
 * or upgrade runs while the helper is being built rather than on the first query.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "downloads.db", null, 4);
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE News(_id INTEGER PRIMARY KEY AUTOINCREMENT ,_news_title TEXT  ,_news_desc TEXT  ,_link_title TEXT  ,_link_url TEXT  ,_pe_date TEXT  ,_en_date TEXT  ,_time TEXT  ,_expire TEXT  ,_status TEXT );");
        db.execSQL(" CREATE TABLE Downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT ,_title TEXT  ,_type TEXT  ,_path TEXT  ,_child TEXT  ,_video_url TEXT  ,_image_url TEXT  ,_page_url TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any install below version 4 gets only the Downloads table added, and News is not
        // touched.
        if (oldVersion < 4) {
            db.execSQL(" CREATE TABLE Downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT ,_title TEXT  ,_type TEXT  ,_path TEXT  ,_child TEXT  ,_video_url TEXT  ,_image_url TEXT  ,_page_url TEXT );");
        }
    }
}
