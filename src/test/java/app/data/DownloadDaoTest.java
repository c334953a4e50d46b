/*
 * Exercises DatabaseHelper and DownloadDao against Robolectric's SQLite. A fresh database is
 * version 4 with Downloads and News tables. A version-3 file holding only News still accepts an
 * insert through DownloadDao. existsByPageUrl matches only the exact stored page URL.
 */
package app.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseHasBothTablesAndVersion3GainsDownloads() {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        assertEquals(4, db.getVersion());
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"});
        StringBuilder names = new StringBuilder();
        while (c.moveToNext()) names.append(c.getString(0)).append(' ');
        c.close();
        assertTrue(names.toString(), names.toString().contains("Downloads News"));
        db.close();

        context.deleteDatabase("downloads.db");
        // Recreates the file at version 3 with only a News table. The insert below can only
        // succeed if Downloads is added when DownloadDao opens this older file.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "downloads.db", null, 3) {
            public void onCreate(SQLiteDatabase d) { d.execSQL("CREATE TABLE News(_id INTEGER PRIMARY KEY)"); }
            public void onUpgrade(SQLiteDatabase d, int o, int n) { }
        };
        old.getWritableDatabase().close();
        // A row id above 0 is taken as a successful insert.
        assertTrue(new DownloadDao(context).insertDownload("t", "p", "i", "c") > 0);
    }

    @Test
    public void existsByPageUrlTakesOnlyTheExactUrl() {
        DownloadDao dao = new DownloadDao(context);
        dao.insertDownload("عنوان", "https://www.instagram.com/p/a_b/", "img.jpg", "[]");

        assertTrue(dao.existsByPageUrl("https://www.instagram.com/p/a_b/"));
        // a_b against axb checks that the underscore is not matched as a one-character wildcard.
        // The next line checks that the match is case-sensitive.
        assertFalse(dao.existsByPageUrl("https://www.instagram.com/p/axb/"));
        assertFalse(dao.existsByPageUrl("https://www.instagram.com/P/A_B/"));
        assertFalse(dao.existsByPageUrl("https://www.instagram.com/p/none/"));
    }
}
