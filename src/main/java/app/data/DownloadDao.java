package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Access to the Downloads table. Methods that open the writable database close it again before
 * returning.
 */
public class DownloadDao {
    public Context context;
    public SQLiteDatabase database;
    public DatabaseHelper helper;

    public void deleteById(long j) {
        openDatabase();
        this.database.delete("Downloads", "_id = " + j, null);
        this.database.close();
    }

    /**
     * Stores a row typed "video" with no video url. Returns the new row id, or -1 when SQLite
     * rejects the insert.
     */
    public long insertDownload(String str, String str2, String str3, String str4) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append("\n");
        sb.append(str2);
        sb.append("\n");
        sb.append(str3);
        sb.append("\n");
        sb.append(str4);
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_title", str);
        contentValues.put("_page_url", str2);
        contentValues.put("_image_url", str3);
        contentValues.put("_type", "video");
        contentValues.put("_child", str4);
        long insert = this.database.insert("Downloads", null, contentValues);
        this.database.close();
        return insert;
    }

    /**
     * Like insertDownload but also stores a video url. Mind the order: str3 is the image url and
     * str4 the video url.
     */
    public long insertDownloadWithVideo(String str, String str2, String str3, String str4, String str5) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_title", str);
        contentValues.put("_page_url", str2);
        contentValues.put("_video_url", str4);
        contentValues.put("_image_url", str3);
        contentValues.put("_type", "video");
        contentValues.put("_child", str5);
        long insert = this.database.insert("Downloads", null, contentValues);
        this.database.close();
        return insert;
    }

    /**
     * LIKE treats % and _ as wildcards and ignores ASCII case, so "a_b" also matches "axb". Each
     * hit is therefore rechecked with equals for an exact match.
     */
    public boolean existsByPageUrl(String str) {
        boolean z = false;
        openDatabase();
        Cursor query = this.database.query("Downloads", null, "_page_url like ?", new String[]{str}, null, null, null);
        if (query != null) {
            if (!(query.getCount() == 0)) {
                query.moveToFirst();
                for (int i = 0; i < query.getCount(); i++) {
                    if (query.getString(query.getColumnIndex("_page_url")).equals(str)) {
                        z = true;
                        break;
                    }
                    query.moveToNext();
                }
            }
            query.close();
        }
        this.database.close();
        return z;
    }

    /**
     * Every row whose video url matches str2 under LIKE gets this path, so more than one row may
     * change.
     */
    public void updatePath(String str, String str2) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_path", str);
        this.database.update("Downloads", contentValues, "_video_url LIKE ?", new String[]{str2});
        this.database.close();
    }

    public DownloadDao(Context context) {
        this.helper = new DatabaseHelper(context);
        this.context = context;
    }

    public void openDatabase() {
        this.database = this.helper.getWritableDatabase();
    }

    /**
     * Uses the current database field without opening it. openDatabase must run first, and the
     * caller closes the cursor.
     */
    public Cursor queryById(long j) {
        return this.database.query("Downloads", null, "_id =" + j, null, null, null, null);
    }

    /**
     * Writes str to a cache file named json/<current millis> and returns its path, or null when
     * writing fails.
     */
    public String writeJsonToCache(String str) {
        File file = new File(this.context.getCacheDir() + File.separator + "json");
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(file.getAbsolutePath());
            sb.append(File.separator);
            sb.append(System.currentTimeMillis());
            File file2 = new File(sb.toString());
            FileWriter fileWriter = new FileWriter(file2);
            fileWriter.write(str);
            fileWriter.close();
            return file2.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
