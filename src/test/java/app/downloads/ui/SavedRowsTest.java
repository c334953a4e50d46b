package app.downloads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
import app.instagram.media.MediaHelper;
import app.model.Page;
import app.torvavan.ui.DownloadFragment;

@RunWith(RobolectricTestRunner.class)
public class SavedRowsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stores a row as completeDownload does (files copied into the app folder, thumbnails, pages as
     * JSON); ".mp4" is a video page. AppFolders keeps the first test's folder: storage follows it.
     */
    public static long saveRow(File tmp, String code, String... files) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(AppFolders.appFolderPath);
        folder.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        File post = TestHost.post(tmp, code, "", 0xFF3366CC, files);
        MediaHelper media = new MediaHelper(app);
        List<Page> pages = new ArrayList<>();
        String picture = files[0].endsWith(".mp4") ? files[1] : files[0];
        for (String name : files) {
            Page page = new Page();
            page.mime = "https://cdn.example/" + name;
            page.path = new File(post, name).getPath();
            page.url = name.endsWith(".mp4") ? page.mime : null;
            page.label = media.saveThumbnail(media.decodeBitmap(new File(post, picture).getPath()));
            page.size = 0xFF102030 + pages.size();
            page.name = media.copyToAppDirectory(new File(page.path));
            pages.add(page);
        }
        return new DownloadDao(app).insertDownload(code, "https://www.instagram.com/p/" + code + "/", pages.get(0).mime, new Gson().toJson(pages));
    }

    /** Starts the app as the launcher does, past the tutorial question, and waits for the rows. */
    public static ActivityMain startList(int rows) {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.grantStorage(app);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QW2", true).commit();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        TestHost.settle(300);
        return main;
    }

    public static View row(ActivityMain main, int position) {
        return ((RecyclerView) main.findViewById(R.id.rv)).getLayoutManager().findViewByPosition(position);
    }

    public static DownloadFragment fragment(ActivityMain main) {
        return (DownloadFragment) main.getSupportFragmentManager().findFragmentByTag(DownloadFragment.class.getName());
    }

    static PopupMenu menu(View row) {
        row.findViewById(R.id.iv_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void click(PopupMenu popup, int id) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    public static int stored(long id) {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.openDatabase();
        return dao.queryById(id).getCount();
    }

    static Intent next(ActivityMain main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        return started == null ? shadowOf(main).getNextStartedActivity() : started.intent;
    }

    @Test
    public void savedPictureRowOpensItsMenuOpensSharesAndDeletes() throws IOException {
        long id = saveRow(tmp.getRoot(), "pic1", "a.jpg");
        ActivityMain main = startList(1);
        View row = row(main, 0);

        row.findViewById(R.id.cl).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityPlay.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(id, open.intent.getLongExtra("id", -1));
        assertEquals(11, open.requestCode & 0xffff);

        PopupMenu popup = menu(row);
        assertEquals(main.getString(R.string.open), popup.getMenu().findItem(R.id.action_open).getTitle().toString());
        click(popup, R.id.action_open);
        assertEquals(id, next(main).getLongExtra("id", -1));
        click(popup, R.id.action_open_page);
        assertEquals("https://www.instagram.com/p/pic1/", next(main).getDataString());
        click(popup, R.id.action_share);
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());

        File file = new File(fragment(main).rows.get(0).extras.get(0).name);
        click(popup, R.id.action_delete);
        TestHost.settle(300);
        assertFalse(file.exists());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals(0, stored(id));
    }

    @Test
    public void videoRowMenuSaysPlayAndAMissingFileOrPermissionStopsOpening() throws IOException {
        saveRow(tmp.getRoot(), "vid1", "v.mp4", "a.jpg");
        ActivityMain main = startList(1);
        View row = row(main, 0);
        PopupMenu popup = menu(row);
        assertEquals(main.getString(R.string.play_video), popup.getMenu().findItem(R.id.action_open).getTitle().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_multiple).getVisibility());

        // The file is deleted behind the app's back.
        new File(fragment(main).rows.get(0).extras.get(0).name).delete();
        row.findViewById(R.id.cl).performClick();
        assertEquals(main.getString(R.string.file_has_beed_deleted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowToast.reset();
        click(popup, R.id.action_share);
        assertEquals(main.getString(R.string.file_has_beed_deleted), ShadowToast.getTextOfLatestToast());

        // Storage permission taken away: open asks through the fragment, share through the activity.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(popup, R.id.action_open);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode & 0xffff);
        click(popup, R.id.action_share);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    /**
     * The several-items row layout (id 8): nothing in the app gives a row id 8 (saved rows of several
     * items stay id 2 with the "multiple" mark), so the saved row is switched to it here.
     */
    @Test
    public void severalItemsRowGridOpensSharesAndDeleteAllRemovesEverything() throws IOException {
        long id = saveRow(tmp.getRoot(), "multi1", "a.jpg", "b.png");
        ActivityMain main = startList(1);
        DownloadFragment fragment = fragment(main);
        List<Page> pages = fragment.rows.get(0).extras;
        fragment.rows.get(0).id = 8;
        fragment.adapter.notifyItemChanged(0);
        TestHost.settle(300);
        View row = row(main, 0);
        RecyclerView grid = row.findViewById(R.id.rv);
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(id, next(main).getLongExtra("id", -1));
        grid.getLayoutManager().findViewByPosition(1).performLongClick();
        assertEquals(Intent.ACTION_CHOOSER, next(main).getAction());

        PopupMenu popup = menu(row);
        assertFalse(popup.getMenu().findItem(R.id.action_open).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.action_share).isVisible());
        assertEquals(main.getString(R.string.delete_all), popup.getMenu().findItem(R.id.action_delete).getTitle().toString());
        click(popup, R.id.action_open_page);
        assertEquals("https://www.instagram.com/p/multi1/", next(main).getDataString());
        click(popup, R.id.action_delete);
        assertFalse(new File(pages.get(0).name).exists());
        assertFalse(new File(pages.get(1).name).exists());
        assertEquals(0, fragment.adapter.getItemCount());
        assertEquals(0, stored(id));
    }
}
