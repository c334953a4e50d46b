/*
 * Checks rows loaded from the database at launch. saveRow writes the post's files and a
 * DownloadDao row whose pages are Page JSON. startList launches ActivityMain past the first-run
 * question and waits for the expected row count. The tests then drive a row's tap, its popup menu,
 * a grid cell, a broadcast and delete. One test covers a picture row, the other a video row whose
 * file or storage permission is taken away.
 */
package app.downloads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.ellatro.indown.activity.ActivityMain;
import com.ellatro.indown.activity.ActivityPlay;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.data.DownloadDao;
import app.instagram.media.AppFolders;
import app.model.Page;
import app.torvavan.ui.DownloadFragment;

@RunWith(RobolectricTestRunner.class)
public class SavedRowsTest {

    /**
     * Stores a saved row through DownloadDao, its files in the app folder; ".mp4" is a video page.
     * AppFolders keeps the first test's folder: storage follows it.
     */
    public static long saveRow(String code, String... files) throws IOException {
        File folder = new File(AppFolders.appFolderPath);
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        File post = TestHost.post(folder, code, "", 0xFF3366CC, files);
        // The picture is the first file unless that is a video, in which case it is the second.
        // For example, ("v.mp4", "a.jpg") gives a.jpg.
        String picture = new File(post, files[0].endsWith(".mp4") ? files[1] : files[0]).getPath();
        List<Page> pages = new ArrayList<>();
        for (String name : files) {
            Page page = new Page();
            page.mime = "https://cdn.example/" + name;
            // Only video pages get a url, equal to their mime value; picture pages leave it null.
            page.url = name.endsWith(".mp4") ? page.mime : null;
            page.label = picture;
            // pages.size() is read before the add, so each page's size is one more than the
            // previous page's.
            page.size = 0xFF102030 + pages.size();
            page.name = new File(post, name).getPath();
            pages.add(page);
        }
        // Returns the new row id. The page URL is built from code, the first page's mime is stored
        // as the third value, and all pages go in as JSON.
        return new DownloadDao(RuntimeEnvironment.getApplication()).insertDownload(code, "https://www.instagram.com/p/" + code + "/", pages.get(0).mime, new Gson().toJson(pages));
    }

    /** Starts the app as the launcher does, past the tutorial question, and waits for the rows. */
    public static ActivityMain startList(int rows) {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.grantStorage(app);
        // commit() writes synchronously, so QW2 is already true when the activity reads it and the
        // tutorial question is skipped.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QW2", true).commit();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv);
        // Polls until the adapter holds exactly the expected number of rows.
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        TestHost.settle(300);
        return main;
    }

    public static View row(ActivityMain main, int position) {
        // Returns null when the row at that position is not laid out.
        return ((RecyclerView) main.findViewById(R.id.rv)).getLayoutManager().findViewByPosition(position);
    }

    public static DownloadFragment fragment(ActivityMain main) {
        return (DownloadFragment) main.getSupportFragmentManager().findFragmentByTag(DownloadFragment.class.getName());
    }

    static PopupMenu menu(View row) {
        row.findViewById(R.id.iv_more).performClick();
        // The menu opened by the row's more button is read back through ShadowPopupMenu.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void click(PopupMenu popup, int id) {
        // Calls the popup's item listener directly, as tapping that item would, so the same popup
        // serves several clicks in a row.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    public static int stored(long id) {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.openDatabase();
        // Count of rows with that id: 1 while stored, 0 after delete.
        return dao.queryById(id).getCount();
    }

    static Intent next(ActivityMain main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Open is started for a result while other actions are plain starts, so this takes
        // whichever kind was recorded.
        return started == null ? shadowOf(main).getNextStartedActivity() : started.intent;
    }

    @Test
    public void savedPictureRowOpensItsMenuOpensSharesAndDeletes() throws IOException {
        long id = saveRow("pic1", "a.jpg");
        ActivityMain main = startList(1);
        View row = row(main, 0);

        row.findViewById(R.id.cl).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityPlay.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(id, open.intent.getLongExtra("id", -1));
        // Compared on the low 16 bits, because the fragment index may occupy the upper bits.
        assertEquals(11, open.requestCode & 0xffff);

        PopupMenu popup = menu(row);
        assertEquals(main.getString(R.string.open), popup.getMenu().findItem(R.id.action_open).getTitle().toString());
        click(popup, R.id.action_open);
        assertEquals(id, next(main).getLongExtra("id", -1));
        click(popup, R.id.action_open_page);
        assertEquals("https://www.instagram.com/p/pic1/", next(main).getDataString());
        click(popup, R.id.action_share);
        // Share sends a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());

        // A grid cell's long press shares, and is not taken for a tap as well.
        DownloadedGridAdapter grid = new DownloadedGridAdapter(fragment(main).rows.get(0).extras, fragment(main), main, id);
        RecyclerView.ViewHolder cell = grid.onCreateViewHolder((RecyclerView) main.findViewById(R.id.rv), 0);
        grid.onBindViewHolder(cell, 0);
        // performLongClick returns true only when the listener consumed the press, which is what
        // stops it also counting as a tap.
        assertTrue(cell.itemView.findViewById(R.id.cl).performLongClick());
        assertEquals(Intent.ACTION_SEND, ((Intent) next(main).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The clipboard service announcing the listed row again inserts nothing.
        boolean[] inserted = {false};
        fragment(main).adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = true;
            }
        });
        // A B1 broadcast for an id already in the list must not insert a second row.
        main.sendBroadcast(new Intent("B1").putExtra("id", id));
        TestHost.settle(300);
        assertFalse(inserted[0]);
        assertEquals(1, fragment(main).rows.size());

        // The file path is taken before delete, so its removal from storage can be checked
        // afterwards.
        File file = new File(fragment(main).rows.get(0).extras.get(0).name);
        click(popup, R.id.action_delete);
        TestHost.settle(300);
        assertFalse(file.exists());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals(0, stored(id));
    }

    @Test
    public void videoRowMenuSaysPlayAndAMissingFileOrPermissionStopsOpening() throws IOException {
        saveRow("vid1", "v.mp4", "a.jpg");
        ActivityMain main = startList(1);
        View row = row(main, 0);
        PopupMenu popup = menu(row);
        assertEquals(main.getString(R.string.play_video), popup.getMenu().findItem(R.id.action_open).getTitle().toString());
        // With two pages stored, the row shows its multiple-items badge.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_multiple).getVisibility());

        // The file is deleted behind the app's back.
        new File(fragment(main).rows.get(0).extras.get(0).name).delete();
        row.findViewById(R.id.cl).performClick();
        assertEquals(main.getString(R.string.file_has_beed_deleted), ShadowToast.getTextOfLatestToast());
        // Once the file is missing, the tap shows a toast and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowToast.reset();
        click(popup, R.id.action_share);
        assertEquals(main.getString(R.string.file_has_beed_deleted), ShadowToast.getTextOfLatestToast());

        // Storage permission taken away: open asks through the fragment, share through the activity.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(popup, R.id.action_open);
        // The fragment's request carries the fragment index in its high bits, so only its low 16
        // bits equal 2. The activity's request on the next line is exactly 2.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode & 0xffff);
        click(popup, R.id.action_share);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
