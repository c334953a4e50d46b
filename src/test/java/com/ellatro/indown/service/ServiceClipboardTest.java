/*
 * Exercises ServiceClipboard, which the download list's FAB starts and which acts on each copied
 * post URL. Each URL is looked up against InstagramStandIn, which serves folders created under
 * posts with TestHost.post. A found post is downloaded, saved through DownloadDao and shown as the
 * list's top row with a finished notification. startFromFab opens the list, presses the FAB and
 * creates the service from the intent the app queued, because Robolectric does not create started
 * services itself. The tests check errors, private or missing pages, repeated URLs, the storage
 * prompt and the stop controls against the notifications, the rows, the database and the static
 * ServiceClipboard.pendingUrls.
 */
package com.ellatro.indown.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.ellatro.indown.activity.ActivityMain;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import app.data.DownloadDao;
import app.torvavan.ui.DownloadFragment;
import stubs.instagram.InstagramStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceClipboardTest {
    private Application app;
    /**
     * Temporary folder holding one subfolder per post; adding, deleting or marking files in a
     * post's folder changes what that post's page offers.
     */
    private File posts;
    private InstagramStandIn instagram;
    private ActivityMain activity;
    /**
     * The list fragment of the latest activity; openList replaces it, so tests read it only after
     * opening.
     */
    private DownloadFragment list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage is granted and the downloader bound before any list opens; the permission test
        // revokes storage again itself.
        TestHost.grantStorage(app);
        TestHost.bindFileDownloader(app);
        posts = Files.createTempDirectory("posts").toFile();
        instagram = TestHost.instagram(posts);
    }

    @After
    public void tearDown() {
        // Stops the server and unbinds, so the next test starts with neither in place.
        TestHost.stopInstagram(instagram);
        TestHost.unbindFileDownloader();
    }

    /** Opens the list, presses the FAB and does the system's part: creates the service the app started. */
    private ServiceController<ServiceClipboard> startFromFab() {
        openList();
        list.fab.performClick();
        return serviceStarted();
    }

    private void openList() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        list = (DownloadFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Waits until the list's top row is no longer of viewType 5, or no rows show at all,
        // before anything is pressed.
        TestHost.waitUntil(() -> list.rows.isEmpty() || list.rows.get(0).viewType != 5);
        // Both queues are drained so that serviceStarted reads the start caused by the FAB, not
        // one from startup.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStartedActivity() != null) {
            // the ad requests and the tutorial question the list starts
        }
    }

    private ServiceController<ServiceClipboard> serviceStarted() {
        // The bottom bar shows once the FAB has taken effect; the queued intent is then given a
        // real service lifecycle.
        assertEquals(View.VISIBLE, list.bottomLayout.getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceClipboard.class.getName(), started.getComponent().getClassName());
        // create followed by startCommand with flags 0 and startId 1 mirrors a first start by the
        // system; the stop test later reuses this controller with startId 2.
        return Robolectric.buildService(ServiceClipboard.class, started).create().startCommand(0, 1);
    }

    /**
     * Sets the primary clip as plain text with an empty label, which the running service acts on.
     */
    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    private Notification notificationTitled(int title) {
        // Matches every notification posted so far by its title extra; a missing title becomes the
        // text null and matches no resource, and no match returns null.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : all) {
            if (app.getString(title).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void copiedVideoPostEndsAsTopRowAndFinishedNotification() throws Exception {
        // The post has both an image and a video file, and the saved row below must point at the
        // video.
        TestHost.post(posts, "clipvid", "ویدیوی کپی شده", 0xff3366, "a.jpg", "a.mp4");
        startFromFab();

        // The trailing newline is dropped: the saved page URL has none.
        copy("https://www.instagram.com/p/clipvid/\n");
        // Waits for the top row to reach viewType 2, which comes only with the finished download.
        TestHost.waitUntil(() -> !list.rows.isEmpty() && list.rows.get(0).viewType == 2);

        assertEquals("https://www.instagram.com/p/clipvid/", list.rows.get(0).pageUrl);
        assertEquals("ویدیوی کپی شده", list.rows.get(0).title);
        assertTrue(new File(list.rows.get(0).extras.get(0).name).getName().endsWith(".mp4"));
        assertTrue(new DownloadDao(app).existsByPageUrl("https://www.instagram.com/p/clipvid/"));
        Notification finished = notificationTitled(R.string.download_finished);
        assertTrue(finished != null);
        // Tapping the finished notification delivers the row's timestamp as id, tying the
        // notification to that row.
        Intent play = shadowOf(finished.contentIntent).getSavedIntent();
        assertEquals(list.rows.get(0).timestamp, play.getLongExtra("id", -1));
        assertTrue(ServiceClipboard.pendingUrls.isEmpty());

        // A second finished post leaves the first notification opening the first row.
        TestHost.post(posts, "clippic2", "دومی", 0x22aa44, "p.jpg");
        copy("https://www.instagram.com/p/clippic2/");
        TestHost.waitUntil(() -> list.rows.size() == 2);
        // The new row takes index 0 and pushes the first to 1, while the first notification still
        // carries the older row's timestamp.
        assertEquals(list.rows.get(1).timestamp, shadowOf(finished.contentIntent).getSavedIntent().getLongExtra("id", -1));
    }

    @Test
    public void videoThatFailsToDownloadShowsTheErrorAndFreesTheUrl() throws Exception {
        File post = TestHost.post(posts, "clipfail", "ویدیوی از دست رفته", 0x884422, "f.jpg", "f.mp4");
        ServiceController<ServiceClipboard> service = startFromFab();
        copy("https://www.instagram.com/p/clipfail/");
        // The page lists the video; the file is gone by the time its download starts.
        for (int i = 0; i < 200 && service.get().notifier.items.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The loop above polls up to 200 times at 50 ms, about ten seconds, until the service's
        // notifier holds an item; only then is the video file removed, so the page still lists it.
        new File(post, "f.mp4").delete();
        // The failed file ends in an error notification, with the URL out of pendingUrls and no
        // row added.
        TestHost.waitUntil(() -> notificationTitled(R.string.error) != null);
        assertTrue(ServiceClipboard.pendingUrls.isEmpty());
        assertTrue(list.rows.isEmpty());
    }

    @Test
    public void fabWithoutStorageAsksAndTheGrantPressesItAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openList();
        // Without storage the FAB starts nothing and requests the permission instead.
        list.fab.performClick();
        assertNull(shadowOf(app).getNextStartedService());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        TestHost.grantStorage(app);
        // Result 0 is PackageManager.PERMISSION_GRANTED; answering through the activity is enough
        // for the service start to follow with no second click.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        serviceStarted();
    }

    @Test
    public void savedUrlCopiedAgainOnlyNotifies() throws Exception {
        TestHost.post(posts, "clippic", "عکس", 0x22aa44, "p.jpg");
        startFromFab();
        copy("https://www.instagram.com/p/clippic/");
        TestHost.waitUntil(() -> !list.rows.isEmpty() && list.rows.get(0).viewType == 2);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // The same URL copied again must not download or save a second time.
        copy("https://www.instagram.com/p/clippic/");
        TestHost.settle(1000);

        // Still one row and one entry in the Downloads table, yet a fresh finished notification
        // appears after the earlier ones were cancelled.
        assertEquals(1, list.rows.size());
        DownloadDao dao = new DownloadDao(app);
        dao.openDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(dao.database, "Downloads"));
        assertTrue(notificationTitled(R.string.download_finished) != null);
    }

    @Test
    public void privateOrMissingPageOpensTheListWithTheUrl() throws Exception {
        TestHost.post(posts, "clipprv", "خصوصی", 0x111111, "p.jpg");
        // An empty file named private in the post's folder makes the page private; clipgone has no
        // folder at all.
        new File(posts, "clipprv/private").createNewFile();
        startFromFab();

        for (String url : new String[] {"https://www.instagram.com/p/clipprv/", "https://www.instagram.com/p/clipgone/"}) {
            copy(url);
            // Waits for the app to open an activity, then consumes it so the wait for the next URL
            // starts clean.
            TestHost.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
            assertEquals(url, opened.getStringExtra("url"));
            // NEW_TASK is required when an activity is started from a non-activity context such as
            // a service.
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // Neither URL got as far as a preparing notification.
        assertNull(notificationTitled(R.string.preparing_download));
        assertTrue(ServiceClipboard.pendingUrls.isEmpty());
        assertTrue(list.rows.isEmpty());
    }

    @Test
    public void stopFromNotificationOrPauseTextEndsTheService() throws Exception {
        TestHost.post(posts, "clipstop", "بعد از توقف", 0x3344ff, "p.jpg");
        ServiceController<ServiceClipboard> service = startFromFab();

        // Tapping the foreground notification targets the app's own package, and its first action
        // is the stop control.
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getPackageName(), shadowOf(running.contentIntent).getSavedIntent().getPackage());
        // The action's PendingIntent is sent as the system would, and the stop shows up as a
        // stopped-service record.
        running.actions[0].actionIntent.send();
        TestHost.settle(200);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ServiceClipboard.class.getName(), stopped.getComponent().getClassName());
        // A second start leaves no listener of the first behind.
        service.startCommand(0, 2);
        // After a second start on the same instance and a destroy, a copy must reach no listener
        // left over from either start.
        service.destroy();
        copy("https://www.instagram.com/p/clipstop/");
        assertTrue(ServiceClipboard.pendingUrls.isEmpty());
        TestHost.settle(1000);
        assertTrue(list.rows.isEmpty());

        // The pause text in the bottom bar stops the service, hides the bar and brings the FAB
        // back.
        list.pauseAutoText.performClick();
        TestHost.settle(1000);
        assertEquals(ServiceClipboard.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, list.bottomLayout.getVisibility());
        assertTrue(list.fab.isShown());
    }
}
