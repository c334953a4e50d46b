/*
 * Reads and writes rows of the Downloads table through a DatabaseHelper, and writes JSON text to
 * files in the app cache. Most methods call openDatabase, run one statement and close the
 * connection, so each call stands on its own. queryById is the exception: it uses whatever
 * connection the database field already holds. The public fields are shared state: helper is built
 * once in the constructor, and database is replaced on every open.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DownloadDao {
    public Context context;
    public SQLiteDatabase database;
    public DatabaseHelper helper;

    public void deleteById(long id) {
        openDatabase();
        // Rows are matched on the numeric id in the where clause, and an id with no row deletes
        // nothing and raises no error.
        this.database.delete("Downloads", "_id = " + id, null);
        this.database.close();
    }

    public long insertDownload(String title, String pageUrl, String imageUrl, String pagesJson) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_title", title);
        contentValues.put("_page_url", pageUrl);
        contentValues.put("_image_url", imageUrl);
        contentValues.put("_type", "video");
        contentValues.put("_child", pagesJson);
        // Returns the new row id, or -1 if the insert fails. The type is always "video", and _path
        // and _video_url stay null.
        long insert = this.database.insert("Downloads", null, contentValues);
        this.database.close();
        return insert;
    }

    /**
     * Like insertDownload but also stores a video url. Mind the order: imageUrl comes before
     * videoUrl.
     */
    public long insertDownloadWithVideo(String title, String pageUrl, String imageUrl, String videoUrl, String pagesJson) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_title", title);
        contentValues.put("_page_url", pageUrl);
        contentValues.put("_video_url", videoUrl);
        contentValues.put("_image_url", imageUrl);
        contentValues.put("_type", "video");
        contentValues.put("_child", pagesJson);
        // Same row as insertDownload plus _video_url, and it returns the new id or -1 in the same
        // way.
        long insert = this.database.insert("Downloads", null, contentValues);
        this.database.close();
        return insert;
    }

    public boolean existsByPageUrl(String pageUrl) {
        boolean found = false;
        openDatabase();
        // LIKE treats % and _ in pageUrl as wildcards and ignores ASCII case, so rows that are not
        // equal can come back; for example "a_c" matches "abc". The loop below keeps only an exact
        // string match.
        Cursor query = this.database.query("Downloads", null, "_page_url like ?", new String[]{pageUrl}, null, null, null);
        if (query != null) {
            if (!(query.getCount() == 0)) {
                query.moveToFirst();
                for (int i = 0; i < query.getCount(); i++) {
                    if (query.getString(query.getColumnIndex("_page_url")).equals(pageUrl)) {
                        found = true;
                        break;
                    }
                    query.moveToNext();
                }
            }
            query.close();
        }
        // The connection is closed whether or not a match was found.
        this.database.close();
        return found;
    }

    /**
     * Each row whose video url matches videoUrl under LIKE gets this path, so more than one row may
     * change.
     */
    public void updatePath(String path, String videoUrl) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_path", path);
        this.database.update("Downloads", contentValues, "_video_url LIKE ?", new String[]{videoUrl});
        this.database.close();
    }

    public DownloadDao(Context context) {
        this.helper = new DatabaseHelper(context);
        this.context = context;
    }

    public void openDatabase() {
        // getWritableDatabase returns the helper's cached connection and reopens it if an earlier
        // method closed it.
        this.database = this.helper.getWritableDatabase();
    }

    public Cursor queryById(long id) {
        // Callers must call openDatabase first, because the other methods close the connection
        // when they finish.
        return this.database.query("Downloads", null, "_id =" + id, null, null, null, null);
    }

    /**
     * Writes json to a cache file named json/<current millis> and returns its path, or null when
     * writing fails.
     */
    public String writeJsonToCache(String json) {
        File folder = new File(this.context.getCacheDir() + File.separator + "json");
        // mkdir creates only the json folder inside the cache dir; if it fails, the FileWriter
        // below throws and the method returns null.
        if (!folder.exists()) {
            folder.mkdir();
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(folder.getAbsolutePath());
            sb.append(File.separator);
            // The file name is the current millisecond count, so two calls in the same millisecond
            // share a name and the later write replaces the earlier one.
            sb.append(System.currentTimeMillis());
            File jsonFile = new File(sb.toString());
            FileWriter fileWriter = new FileWriter(jsonFile);
            fileWriter.write(json);
            fileWriter.close();
            return jsonFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
