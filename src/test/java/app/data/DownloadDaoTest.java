package app.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.nio.file.Files;
import java.nio.file.Paths;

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
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "downloads.db", null, 3) {
            public void onCreate(SQLiteDatabase d) { d.execSQL("CREATE TABLE News(_id INTEGER PRIMARY KEY)"); }
            public void onUpgrade(SQLiteDatabase d, int o, int n) { }
        };
        old.getWritableDatabase().close();
        assertTrue(new DownloadDao(context).insertDownload("t", "p", "i", "c") > 0);
    }

    @Test
    public void rowsAreStoredFoundExactlyUpdatedAndDeleted() {
        DownloadDao dao = new DownloadDao(context);
        long plain = dao.insertDownload("عنوان", "https://www.instagram.com/p/a_b/", "img.jpg", "[]");
        long video = dao.insertDownloadWithVideo("ویدیو", "https://www.instagram.com/p/v/", "img2.jpg", "http://h/v.mp4", "[1]");

        dao.openDatabase();
        Cursor c = dao.queryById(plain);
        assertTrue(c.moveToFirst());
        assertEquals("video", c.getString(c.getColumnIndex("_type")));
        assertNull(c.getString(c.getColumnIndex("_video_url")));
        c.close();
        c = dao.queryById(video);
        assertTrue(c.moveToFirst());
        assertEquals("img2.jpg", c.getString(c.getColumnIndex("_image_url")));
        assertEquals("http://h/v.mp4", c.getString(c.getColumnIndex("_video_url")));
        assertEquals("[1]", c.getString(c.getColumnIndex("_child")));
        c.close();

        assertTrue(dao.existsByPageUrl("https://www.instagram.com/p/a_b/"));
        assertFalse(dao.existsByPageUrl("https://www.instagram.com/p/axb/"));
        assertFalse(dao.existsByPageUrl("https://www.instagram.com/P/A_B/"));
        assertFalse(dao.existsByPageUrl("https://www.instagram.com/p/none/"));

        dao.updatePath("/sdcard/instayar/v.mp4", "http://h/v.mp4");
        dao.openDatabase();
        c = dao.queryById(video);
        c.moveToFirst();
        assertEquals("/sdcard/instayar/v.mp4", c.getString(c.getColumnIndex("_path")));
        c.close();

        dao.deleteById(plain);
        dao.openDatabase();
        c = dao.queryById(plain);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(1, dao.queryById(video).getCount());
    }

    @Test
    public void jsonIsWrittenToTheCacheFolder() throws Exception {
        String path = new DownloadDao(context).writeJsonToCache("{\"a\":1}");
        assertTrue(path.startsWith(context.getCacheDir() + "/json/"));
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
    }
}
