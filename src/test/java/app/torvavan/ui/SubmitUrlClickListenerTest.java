package app.torvavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.ellatro.indown.activity.ActivityMain;
import com.squareup.picasso.PicassoProvider;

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
import org.robolectric.shadows.ShadowToast;

import app.data.DownloadDao;
import app.downloads.ui.DownloadsAdapter;
import app.instagram.media.AppFolders;
import stubs.instagram.InstagramStandIn;

/** Analysing a post URL typed into ActivityMain and saving its pictures, with the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubmitUrlClickListenerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    public File posts;
    public InstagramStandIn instagram;
    public DownloadFragment fragment;

    @Before
    public void setUp() throws Exception {
        posts = temp.newFolder("posts");
        instagram = TestHost.instagram(posts);
    }

    @After
    public void tearDown() {
        instagram.stop();
    }

    /** Starts ActivityMain as the launcher does (storage granted, tutorial question answered) and waits for the history. */
    public static DownloadFragment launch() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.grantStorage(app);
        // Android creates the manifest's providers before the app starts; Robolectric leaves Picasso's to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QW2", true).commit();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        DownloadFragment fragment = (DownloadFragment) activity.getSupportFragmentManager().findFragmentByTag(DownloadFragment.class.getName());
        TestHost.waitUntil(() -> fragment.rows.isEmpty() || fragment.rows.get(0).id != 5);
        return fragment;
    }

    /** Types the URL, presses go and waits until the top row leaves the fetching state (3). */
    public static void go(DownloadFragment fragment, String url) {
        fragment.urlInput.setText(url);
        fragment.goButton.performClick();
        TestHost.waitUntil(() -> fragment.rows.isEmpty() || fragment.rows.get(0).id != 3);
        TestHost.settle(300);
    }

    public static <T> T holder(DownloadFragment fragment, int position) {
        TestHost.settle(100);
        return (T) fragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    public static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /** Rows in downloads.db for the page URL: _child, _video_url, _path of the first, and their count. */
    public static String[] stored(String pageUrl) {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.openDatabase();
        Cursor c = dao.database.query("Downloads", new String[]{"_child", "_video_url", "_path"}, "_page_url = ?", new String[]{pageUrl}, null, null, null);
        String[] row = {null, null, null, String.valueOf(c.getCount())};
        if (c.moveToFirst()) {
            row = new String[]{c.getString(0), c.getString(1), c.getString(2), String.valueOf(c.getCount())};
        }
        c.close();
        dao.database.close();
        return row;
    }

    @Test
    public void typedPostIsAnalysedAndItsPictureSaved() throws Exception {
        TestHost.post(posts, "B1pic", "یک عکس", 0xff2040a0, "a.jpg");
        System.out.println("DBG " + System.currentTimeMillis());
        fragment = launch();
        System.out.println("DBG " + System.currentTimeMillis());
        String url = "https://www.instagram.com/p/B1pic/";
        go(fragment, url);

        assertEquals(4, fragment.rows.get(0).id);
        assertEquals("یک عکس", fragment.rows.get(0).title);
        assertEquals(2, fragment.mode);
        DownloadsAdapter.PreviewViewHolder preview = holder(fragment, 0);
        assertEquals(fragment.getString(R.string.save_picture), text(preview.downloadText));
        assertEquals(View.GONE, preview.galleryImage.getVisibility());
        assertTrue(fragment.rows.get(0).pages.get(0).size != 0);

        preview.downloadLayout.performClick();
        System.out.println("DBG " + System.currentTimeMillis() + " " + AppFolders.appFolderPath + " " + new File(AppFolders.appFolderPath).exists() + " " + android.os.Environment.getExternalStorageDirectory().exists() + " " + fragment.rows.get(0).pages.get(0).path + " " + fragment.rows.get(0).pages.get(0).name+ " " + java.util.Arrays.toString(new File(AppFolders.appFolderPath).list()));
        TestHost.settle(300);
        assertEquals(2, fragment.rows.get(0).id);
        assertTrue(new File(AppFolders.appFolderPath, "a.jpg").isFile());
        assertEquals("1", stored(url)[3]);
        assertTrue(stored(url)[0].contains("a.jpg"));
        assertTrue(fragment.pendingUrls.isEmpty());
        DownloadsAdapter.DownloadedViewHolder saved = holder(fragment, 0);
        assertEquals(url, text(saved.url));
    }
}
