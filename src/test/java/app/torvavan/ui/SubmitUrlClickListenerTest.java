/*
 * Drives DownloadFragment in ActivityMain end to end. A URL is typed, goButton fetches it from an
 * InstagramStandIn serving posts from a temporary folder, and the top row moves from fetching to
 * preview to saved. Each test builds its posts with TestHost.post, launches through launch or
 * launchAsIs, and submits with go or press; holder, text and stored then read the view holders and
 * downloads.db. The fragment, the posts folder and the server are per-test state. tearDown stops
 * the server and clears ServiceClipboard.pendingUrls, a static list that would otherwise carry
 * into the next test.
 */
package app.torvavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;


import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.ellatro.indown.activity.ActivityMain;
import com.ellatro.indown.service.ServiceClipboard;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.data.DownloadDao;
import app.downloads.ui.DownloadsAdapter;
import app.instagram.media.AppFolders;
import stubs.instagram.InstagramStandIn;

/** Analysing a post URL typed into ActivityMain and saving its pictures, with the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitUrlClickListenerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    public File posts;
    public InstagramStandIn instagram;
    /**
     * Set by each test so that press and assertToast can reach it.
     */
    public DownloadFragment fragment;

    @Before
    public void setUp() throws Exception {
        posts = temp.newFolder("posts");
        instagram = TestHost.instagram(posts);
    }

    @After
    public void tearDown() {
        TestHost.stopInstagram(instagram);
        ServiceClipboard.pendingUrls.clear();
    }

    /** Starts ActivityMain as the launcher does (storage granted, tutorial question answered) and waits for the history. */
    public static DownloadFragment launch() {
        // With storage granted before launch, a save skips the permission prompt; launchAsIs
        // leaves storage ungranted.
        TestHost.grantStorage(RuntimeEnvironment.getApplication());
        return launchAsIs();
    }

    public static DownloadFragment launchAsIs() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage outlives the process on a device; the app folder path is resolved once per process.
        new File(AppFolders.appFolderPath).mkdirs();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QW2", true).commit();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        DownloadFragment fragment = (DownloadFragment) activity.getSupportFragmentManager().findFragmentByTag(DownloadFragment.class.getName());
        // An empty list also ends the wait, since a launch with no saved pages has no row that
        // could leave type 5.
        TestHost.waitUntil(() -> fragment.rows.isEmpty() || fragment.rows.get(0).viewType != 5);
        return fragment;
    }

    /** Types the URL, presses go and waits until the top row leaves the fetching state (3). */
    public static void go(DownloadFragment fragment, String url) {
        // In mode 2, which a successful analysis leaves behind, goButton clears the field and
        // returns to mode 1 instead of fetching, as goButtonChecksTheFieldBeforeFetching shows;
        // this extra press lets go follow any earlier call.
        if (fragment.mode == 2) {
            fragment.goButton.performClick();
        }
        fragment.urlInput.setText(url);
        fragment.goButton.performClick();
        // An empty list also ends the wait, and the 300 ms after it let the adapter bind the new
        // row.
        TestHost.waitUntil(() -> fragment.rows.isEmpty() || fragment.rows.get(0).viewType != 3);
        TestHost.settle(300);
    }

    /**
     * Unchecked cast: the caller's assigned type picks T, so a wrong row type fails with
     * ClassCastException at the call site. The result is null when the position is not laid out.
     */
    public static <T> T holder(DownloadFragment fragment, int position) {
        TestHost.settle(100);
        return (T) fragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    public static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /** Rows in downloads.db for the page URL: _child, _video_url, _path of the first, their count, and _title. */
    public static String[] stored(String pageUrl) {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.openDatabase();
        Cursor c = dao.database.query("Downloads", new String[]{"_child", "_video_url", "_path", "_title"}, "_page_url = ?", new String[]{pageUrl}, null, null, null);
        // With no match, the count is "0" and every other field null; otherwise the first matching
        // row fills the rest.
        String[] row = {null, null, null, String.valueOf(c.getCount()), null};
        if (c.moveToFirst()) {
            row = new String[]{c.getString(0), c.getString(1), c.getString(2), String.valueOf(c.getCount()), c.getString(3)};
        }
        c.close();
        // The database is closed here, so each call opens its own connection.
        dao.database.close();
        return row;
    }

    /**
     * Unlike go, press neither leaves mode 2 nor waits, so the toast it triggers can be read at
     * once.
     */
    public void press(String text) {
        fragment.urlInput.setText(text);
        fragment.goButton.performClick();
    }

    /**
     * Only the most recent toast is compared, so if no new toast appears, an earlier one with the
     * same text would still pass.
     */
    public void assertToast(int message) {
        assertEquals(fragment.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedPostIsAnalysedAndItsPictureSaved() throws Exception {
        TestHost.post(posts, "B1pic", "یک عکس", 0xff102060, "a.png");
        fragment = launch();
        String url = "https://www.instagram.com/p/B1pic/";
        go(fragment, url);

        assertEquals(4, fragment.rows.get(0).viewType);
        assertEquals("یک عکس", fragment.rows.get(0).title);
        assertEquals(2, fragment.mode);
        // The preview's colour is kept in the first page's size field; the check only compares its
        // blue and red channels.
        int colour = fragment.rows.get(0).pages.get(0).size;
        assertTrue(Color.blue(colour) > Color.red(colour));
        DownloadsAdapter.PreviewViewHolder preview = holder(fragment, 0);
        assertEquals(fragment.getString(R.string.save_picture), text(preview.downloadText));
        // A single-picture post shows the save-picture label and no gallery icon; the sidecar test
        // checks the opposite.
        assertEquals(View.GONE, preview.galleryImage.getVisibility());

        preview.downloadLayout.performClick();
        TestHost.settle(300);
        // Type 2 is the saved row: the file lands in AppFolders.appFolderPath, and one database
        // row names it in _child.
        assertEquals(2, fragment.rows.get(0).viewType);
        assertTrue(new File(AppFolders.appFolderPath, "a.png").isFile());
        assertEquals("1", stored(url)[3]);
        assertTrue(stored(url)[0].contains("a.png"));
        // The URL leaves pendingUrls once the save has ended.
        assertTrue(fragment.pendingUrls.isEmpty());
        DownloadsAdapter.DownloadedViewHolder saved = holder(fragment, 0);
        assertEquals(url, text(saved.url));
        assertEquals(View.GONE, saved.multipleIcon.getVisibility());
    }

    @Test
    public void saveWithoutStorageAsksForItAndTheGrantSaves() throws Exception {
        TestHost.post(posts, "B1ask", "اجازه", 0xff102060, "a.png");
        fragment = launchAsIs();
        String url = "https://www.instagram.com/p/B1ask/";
        go(fragment, url);
        ((DownloadsAdapter.PreviewViewHolder) holder(fragment, 0)).downloadLayout.performClick();
        // Without storage the click only asks for permission, and the row stays a preview until
        // the answer comes.
        assertEquals(4, fragment.rows.get(0).viewType);
        int request = shadowOf(fragment.activity).getLastRequestedPermission().requestCode;
        // The fragment host adds its own bits above the low 16, so only those bits hold the
        // fragment's request code 12.
        assertEquals(12, request & 0xffff);

        // The system's answer to the prompt: granted, delivered to the activity, which hands it to the fragment.
        TestHost.grantStorage(RuntimeEnvironment.getApplication());
        // 0 is PackageManager.PERMISSION_GRANTED. The save runs straight away with no settle, so
        // the row is type 2 at once.
        fragment.activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(2, fragment.rows.get(0).viewType);
        assertEquals("1", stored(url)[3]);
    }

    @Test
    public void goButtonChecksTheFieldBeforeFetching() throws Exception {
        TestHost.post(posts, "B1again", "دوباره", 0xff102060, "a.png");
        String saved = "https://www.instagram.com/p/B1saved/";
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.insertDownload("ذخیره شده", saved, "x.jpg", "[{\"name\":\"/x/x.jpg\"}]");
        fragment = launch();
        // The page inserted above is the only history row.
        assertEquals(1, fragment.rows.size());

        // The checks run in this order: blank text, a host other than Instagram, a URL already
        // queued in the fragment, and one queued in ServiceClipboard. Each only shows a toast, so
        // the list keeps its one row.
        press(" \n ");
        assertToast(R.string.enter_page_url);
        press("https://example.com/p/B1saved/");
        assertToast(R.string.enter_instagram_url_correctly);
        fragment.pendingUrls.add("https://www.instagram.com/p/B1queued/");
        press("https://www.instagram.com/p/B1queued/");
        assertToast(R.string.page_is_in_queue);
        ServiceClipboard.pendingUrls.add("https://www.instagram.com/p/B1clip/");
        press("https://www.instagram.com/p/B1clip/");
        assertToast(R.string.is_downloading_with_automatic_downloader);
        assertEquals(1, fragment.rows.size());

        // A saved and listed page is highlighted once, not fetched.
        press(saved);
        assertTrue(fragment.rows.get(0).highlighted);
        TestHost.settle(300);
        assertEquals(1, fragment.rows.size());
        assertFalse(fragment.rows.get(0).highlighted);

        // Saved but not listed: fetched again; then go (mode 2) clears the field.
        String again = "https://www.instagram.com/p/B1again/";
        // Inserted after launch, so the page is in downloads.db but not in rows, and it is fetched
        // again.
        dao.insertDownload("دوباره", again, "a.jpg", "[]");
        go(fragment, again);
        assertEquals(4, fragment.rows.get(0).viewType);
        // mode is 2 after the fetch, so this press clears the field instead of fetching.
        fragment.goButton.performClick();
        assertEquals(1, fragment.mode);
        assertEquals("", fragment.urlInput.getText().toString());
    }

    @Test
    public void unavailableAndFailedPages() throws Exception {
        File bad = TestHost.post(posts, "B1bad", "خراب", 0, "a.png");
        // The picture is overwritten with plain text, so the fetched file can't be decoded.
        Files.write(new File(bad, "a.png").toPath(), "not a picture".getBytes());
        // B1none gets no picture, only an empty no-data file.
        new File(TestHost.post(posts, "B1none", "بی عکس", 0), "no-data").createNewFile();
        TestHost.post(posts, "B1late", "دیر", 0xff102060, "a.png");
        fragment = launch();

        // A post that was never written to the folder gives a row of type 14 and mode 1.
        go(fragment, "https://www.instagram.com/p/B1gone/");
        assertEquals(14, fragment.rows.get(0).viewType);
        assertEquals(1, fragment.mode);
        for (String code : new String[]{"B1bad", "B1none"}) {
            go(fragment, "https://www.instagram.com/p/" + code + "/");
            // Each failure adds no row and drops the URL from pendingUrls, so a later press of it
            // is not refused as already queued.
            assertEquals(1, fragment.rows.size());
            assertToast(R.string.error_occured_in_download_file);
            assertFalse(fragment.pendingUrls.contains("https://www.instagram.com/p/" + code + "/"));
        }
        // Reset so that the toast checked next comes from the stopped-server fetch and not from
        // the loop above.
        ShadowToast.reset();
        // The post exists, but with the server stopped its fetch fails with the same toast.
        instagram.stop();
        go(fragment, "https://www.instagram.com/p/B1late/");
        assertEquals(1, fragment.rows.size());
        assertToast(R.string.error_occured_in_download_file);
    }

    @Test
    public void sidecarSingleAndOgOnlyPosts() throws Exception {
        TestHost.post(posts, "B1side", "دو عکس", 0xff102060, "a.png", "b.png");
        new File(TestHost.post(posts, "B1single", "تک", 0xff102060, "s.png"), "no-og").createNewFile();
        new File(TestHost.post(posts, "B1og", "فقط og", 0xff102060, "o.png"), "no-data").createNewFile();
        fragment = launch();

        String side = "https://www.instagram.com/p/B1side/";
        // The main looper is held until the fetch has ended: its progress texts then land after the caption.
        press(side);
        // Polls with Thread.sleep, for at most 600 × 50 ms = 30 s and without running the looper,
        // until the top row has pages.
        for (int i = 0; i < 600 && fragment.rows.get(0).pages == null; i++) {
            Thread.sleep(50);
        }
        TestHost.settle(300);
        // A two-picture post gives two pages and progress 2; the single post below gives progress
        // 1 and the og-only post gives 0.
        assertEquals(2, fragment.rows.get(0).pages.size());
        assertEquals(2, fragment.rows.get(0).progress);
        assertEquals("دو عکس", fragment.rows.get(0).title);
        DownloadsAdapter.PreviewViewHolder preview = holder(fragment, 0);
        assertEquals(fragment.getString(R.string.save_files), text(preview.downloadText));
        // With several pictures, the label reads save-files and the gallery icon is shown.
        assertEquals(View.VISIBLE, preview.galleryImage.getVisibility());
        preview.downloadLayout.performClick();
        TestHost.settle(300);
        assertEquals(2, fragment.rows.get(0).viewType);
        assertTrue(new File(AppFolders.appFolderPath, "a.png").isFile() && new File(AppFolders.appFolderPath, "b.png").isFile());
        assertEquals("1", stored(side)[3]);
        // The caption is saved in _title, which stored returns at index 4.
        assertEquals("دو عکس", stored(side)[4]);
        assertEquals(View.VISIBLE, ((DownloadsAdapter.DownloadedViewHolder) holder(fragment, 0)).multipleIcon.getVisibility());

        go(fragment, "https://www.instagram.com/p/B1single/");
        assertEquals(4, fragment.rows.get(0).viewType);
        assertEquals(1, fragment.rows.get(0).progress);
        // B1single has a no-og file, yet its page's mime field still ends with /s.png.
        assertTrue(fragment.rows.get(0).pages.get(0).mime.endsWith("/s.png"));
        assertEquals("تک", fragment.rows.get(0).title);

        go(fragment, "https://www.instagram.com/p/B1og/");
        assertEquals(4, fragment.rows.get(0).viewType);
        assertEquals(0, fragment.rows.get(0).progress);
        // B1og has a no-data file, yet its picture is still found, with progress 0.
        assertTrue(fragment.rows.get(0).pages.get(0).mime.endsWith("/o.png"));
        assertEquals("فقط og", fragment.rows.get(0).title);
    }
}
