package com.ellatro.indown.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.ellatro.indown.TestHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.DownloadDao;
import app.torvavan.ui.DownloadFragment;
import stubs.instagram.InstagramStandIn;

/** Sharing a post into the app: ACTION_SEND text, the url extra, and onNewIntent on a running list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainShareTest {
    /**
     * Its code "shared" matches the first post folder that setUp writes.
     */
    private static final String URL = "https://www.instagram.com/p/shared/";
    private Application app;
    private InstagramStandIn instagram;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File posts = Files.createTempDirectory("posts").toFile();
        TestHost.post(posts, "shared", "پست هم رسانی شده", 0x445566, "s.jpg");
        TestHost.post(posts, "second", "دومی", 0x665544, "t.jpg");
        instagram = TestHost.instagram(posts);
    }

    @After
    public void tearDown() {
        TestHost.stopInstagram(instagram);
    }

    private static DownloadFragment list(ActivityController<ActivityMain> controller) {
        // The list is taken as the first fragment that ActivityMain holds.
        return (DownloadFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    private static void waitForPreview(DownloadFragment list, int index, String url) {
        // Waits for a row at index with viewType 4 and pageUrl equal to url, then checks that the
        // link also sits in the input field.
        TestHost.waitUntil(() -> list.rows.size() > index && list.rows.get(index).viewType == 4 && url.equals(list.rows.get(index).pageUrl));
        assertEquals(url, list.urlInput.getText().toString());
    }

    @Test
    public void sharedTextWithoutStorageIsAnalysedAtOnce() {
        Intent send = new Intent(app, ActivityMain.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, URL);
        waitForPreview(list(Robolectric.buildActivity(ActivityMain.class, send).setup()), 0, URL);
    }

    @Test
    public void urlExtraWithStorageLandsAboveTheHistory() {
        TestHost.grantStorage(app);
        // A saved row exists before the start, so the list ends with two rows: the preview at 0
        // and the saved row at 1, with viewType 2.
        new DownloadDao(app).insertDownload("قبلی", "https://www.instagram.com/p/old/", "o.jpg", "[{\"name\":\"/x/o.jpg\"}]");
        Intent open = new Intent(app, ActivityMain.class).putExtra("url", URL);
        DownloadFragment list = list(Robolectric.buildActivity(ActivityMain.class, open).setup());
        waitForPreview(list, 0, URL);
        assertEquals(2, list.rows.size());
        assertEquals(2, list.rows.get(1).viewType);
    }

    @Test
    public void newIntentWithUrlOnRunningList() {
        TestHost.grantStorage(app);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        DownloadFragment list = list(controller);
        // Waits until the list has loaded and holds no rows before the new intent arrives.
        TestHost.waitUntil(() -> list.rows.isEmpty());
        controller.newIntent(new Intent(app, ActivityMain.class).putExtra("url", URL));
        waitForPreview(list, 0, URL);
        // A second link after the first analysis is analysed too, not just cleared away.
        String second = "https://www.instagram.com/p/second/";
        controller.newIntent(new Intent(app, ActivityMain.class).putExtra("url", second));
        // The second link's preview must take index 0 in place of the first.
        waitForPreview(list, 0, second);
    }
}
