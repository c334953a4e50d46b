/*
 * Runs the ad flow against a local AdServerStandIn. ActivityMain's list queues AdService intents,
 * and runAdService plays the system's part by handling them on the test thread. A fetched ad then
 * opens ActivityAdsAppWithDetail or ActivityAdsFullscreenBanner, is cached and broadcast for rows,
 * or is ignored. The static ads field is set in setUp and read by the static JSON builder ad, so
 * ad works only after setUp. Once a screen's link is opened, a further runAdService call carries
 * the view report to the server, and the tests check it through viewedIds.
 */
package com.melledex.Avazegar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ellatro.indown.TestHost;
import com.ellatro.indown.activity.ActivityMain;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import app.data.DownloadDao;
import app.torvavan.ui.DownloadFragment;
import network.ad.api.client.AdApi;
import stubs.HostRedirect;
import stubs.ads.AdServerStandIn;

/** The ad service with the ad server stand-in: its two screens, its ad types and the daily ad. */
@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    public static AdServerStandIn ads;
    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ads = new AdServerStandIn();
        ads.start();
        okhttp3.OkHttpClient.Builder builder = AdApi.client.newBuilder();
        // AdApi.client is static, so a HostRedirect from an earlier setUp may still be on it;
        // removing it first leaves only the redirect to this test's port.
        builder.interceptors().removeIf(i -> i instanceof HostRedirect);
        AdApi.client = builder.addInterceptor(new HostRedirect("www.ads.example", ads.port())).build();
    }

    @After
    public void tearDown() {
        ads.stop();
    }

    public static String ad(String type, int id, String webUrl) {
        // Icon and banner URLs point at this server; the app ad test expects the icon at RIGHT
        // plus BOTTOM gravity for the right value given here.
        return "{\"ad_type\":\"" + type + "\",\"id\":" + id + ",\"ad_info\":{\"status_bar\":\"#4dd0e1\",\"cover\":\"c.png\","
                + "\"icon\":\"" + ads.url() + "icon.png\",\"image\":\"" + ads.url() + "banner.png\",\"icon_gravity\":\"right\","
                + "\"background_color\":\"#112233\",\"background_text_color\":\"#ffffff\",\"button_color\":\"#00ff00\","
                + "\"button_text_color\":\"#000000\",\"header\":\"برنامه تازه\",\"details\":\"توضیح برنامه\","
                + "\"button_type\":\"نصب\",\"web_url\":\"" + webUrl + "\"}}";
    }

    /** Saves rows, starts ActivityMain as the launcher does and waits for the history. */
    public static DownloadFragment launch(int savedRows) {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.grantStorage(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QW2", true).commit();
        DownloadDao dao = new DownloadDao(app);
        // Rows stay in the same database across launches within one test, so launch(0) keeps
        // earlier rows.
        for (int i = 0; i < savedRows; i++) {
            dao.insertDownload("پست " + i, "https://www.instagram.com/p/p" + i + "/", "p.jpg", "[{\"name\":\"/x/p" + i + ".jpg\"}]");
        }
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        DownloadFragment fragment = (DownloadFragment) activity.getSupportFragmentManager().findFragmentByTag(DownloadFragment.class.getName());
        // The same wait as in the clipboard tests: the top row must no longer be of viewType 5, or
        // the list must be empty.
        TestHost.waitUntil(() -> fragment.rows.isEmpty() || fragment.rows.get(0).viewType != 5);
        return fragment;
    }

    /**
     * The system's part: runs the AdService requests the app started (only in-row ones, only the
     * others, or all for null) on this thread; returns how many ad requests ran.
     */
    public static int runAdService(Boolean inRows) {
        Application app = RuntimeEnvironment.getApplication();
        int requests = 0;
        // Drains the whole started-service queue: intents filtered out here are consumed too, not
        // kept for a later call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            boolean get = "ACTION_GET_AD".equals(intent.getAction());
            // Actions other than the get request, such as the view report, always run; get
            // requests run when inRows is null or equals their IN_ROWS extra, which defaults to
            // false. For example, runAdService(false) runs the list's ordinary request and drops
            // an in-row one.
            if (intent.getComponent().getClassName().equals(AdService.class.getName())
                    && (!get || inRows == null || inRows == intent.getBooleanExtra("IN_ROWS", false))) {
                // onHandleIntent is called directly, so each request completes before the loop
                // reads the next intent.
                Robolectric.buildService(AdService.class, intent).create().get().onHandleIntent(intent);
                requests += get ? 1 : 0;
            }
        }
        // Lets what the handled intents started, such as a screen or a broadcast, take effect
        // before the caller checks it.
        TestHost.settle(200);
        return requests;
    }

    /** The system's part: starts the next activity of this class that the app asked for. */
    public static <T extends android.app.Activity> T startScreen(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Activities started before the wanted one are consumed and dropped; the first match is
        // built from its own intent, and no match fails the test.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    public static Intent nextView() {
        Application app = RuntimeEnvironment.getApplication();
        // Returns the first VIEW intent, dropping any other started activity read on the way, or
        // null when none is queued.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void appAdOpensItsScreenCountsDownOpensItsPageAndReportsTheView() throws Exception {
        ads.setAd(ad("app_with_detail", 7, "https://shop.example/app"));
        launch(1);
        // Exactly one ordinary request ran, and it is the one that opened the screen below.
        assertEquals(1, runAdService(false));
        ActivityAdsAppWithDetail screen = startScreen(ActivityAdsAppWithDetail.class);

        assertEquals("برنامه تازه", screen.headerText.getText().toString());
        assertEquals("توضیح برنامه", screen.detailsText.getText().toString());
        assertEquals("نصب", screen.buttonText.getText().toString());
        assertEquals(Color.parseColor("#4dd0e1"), screen.getWindow().getStatusBarColor());
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((CoordinatorLayout.LayoutParams) screen.iconImage.getLayoutParams()).gravity);
        // Back is ignored while the countdown runs.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // At 2.1 s the countdown is still running; by 5.3 s in total it has ended, and the
        // switcher shows child 1.
        TestHost.settle(2100);
        assertFalse(screen.timerFinished);
        TestHost.settle(3200);
        assertTrue(screen.timerFinished);
        assertEquals(1, screen.switcher.getDisplayedChild());

        screen.buttonText.performClick();
        assertEquals("https://shop.example/app", nextView().getDataString());
        assertTrue(screen.isFinishing());
        // Runs the queued view report so the server records id 7.
        runAdService(null);
        assertEquals(Collections.singletonList("7"), ads.viewedIds());

        // Switched away while the countdown runs: the close control shows on return.
        ActivityController<ActivityAdsAppWithDetail> away = Robolectric.buildActivity(ActivityAdsAppWithDetail.class, screen.getIntent()).setup().pause().stop();
        TestHost.settle(5200);
        assertEquals(0, away.get().switcher.getDisplayedChild());
        away.restart();
        assertEquals(1, away.get().switcher.getDisplayedChild());
    }

    @Test
    public void bannerAdOpensItsScreenAndTheImageOpensItsPageAndReportsTheView() throws Exception {
        ads.setAd(ad("banner_full_screen", 8, "https://shop.example/banner"));
        launch(1);
        assertEquals(1, runAdService(false));
        ActivityAdsFullscreenBanner screen = startScreen(ActivityAdsFullscreenBanner.class);

        assertEquals("https://shop.example/banner", screen.webUrl);
        assertEquals(Color.parseColor("#4dd0e1"), screen.getWindow().getStatusBarColor());
        TestHost.settle(1500);
        // After 1.5 s the timer text shows the running countdown.
        assertTrue(screen.timerText.getText().toString().endsWith("ثانیه"));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // 5.5 s in total is enough for the countdown to end.
        TestHost.settle(4000);
        assertTrue(screen.timerFinished);

        screen.imageView.performClick();
        assertEquals("https://shop.example/banner", nextView().getDataString());
        assertTrue(screen.isFinishing());
        runAdService(null);
        assertEquals(Collections.singletonList("8"), ads.viewedIds());
    }

    @Test
    public void inRowAdIsCachedAndBroadcastDisableClearsItOnlyForRowsAnUnknownTypeDoesNothing() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String inRow = ad("in_rows", 9, "https://shop.example/row");
        ads.setAd(inRow);
        AdService.requestInRowAd(app, app.getPackageName(), "model", "35");
        runAdService(true);
        // The in-row ad's JSON is cached unchanged in LAST_IN_ROWS and sent unchanged in a
        // BROADCAST_IN_ROW broadcast.
        assertEquals(inRow, prefs.getString("LAST_IN_ROWS", null));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("BROADCAST_IN_ROW", sent.getAction());
        assertEquals(inRow, sent.getStringExtra("BROADCAST_IN_ROW_DATA"));

        ads.setAd(ad("disable", 10, ""));
        AdService.requestAd(app, app.getPackageName(), "model", "35");
        runAdService(false);
        // A disable answer to an ordinary request leaves the row cache alone; only an in-row
        // request that gets disable empties it to an empty string.
        assertEquals(inRow, prefs.getString("LAST_IN_ROWS", null));
        AdService.requestInRowAd(app, app.getPackageName(), "model", "35");
        runAdService(true);
        assertEquals("", prefs.getString("LAST_IN_ROWS", null));

        ads.setAd(ad("video_popup", 11, "https://shop.example/x"));
        AdService.requestInRowAd(app, app.getPackageName(), "model", "35");
        AdService.requestAd(app, app.getPackageName(), "model", "35");
        // An unknown ad type still counts as two handled requests but starts no screen, adds
        // nothing to the single earlier broadcast and keeps the cache empty.
        assertEquals(2, runAdService(null));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("", prefs.getString("LAST_IN_ROWS", null));
    }

    @Test
    public void theListAsksForAnAdAtMostOnceADay() throws Exception {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ads.setAd(ad("disable", 1, ""));
        launch(0);
        assertEquals("an empty list asks for no ad", 0, runAdService(false));
        launch(1);
        assertEquals(1, runAdService(false));
        // The request time is stored in last, in milliseconds, within a minute of now.
        long last = prefs.getLong("last", -1);
        assertTrue(Math.abs(java.util.Calendar.getInstance().getTimeInMillis() - last) < 60000);
        launch(0);
        // This launch(0) still shows the row saved earlier, so the zero comes from the day limit,
        // not from an empty list.
        assertEquals("not again the same day", 0, runAdService(false));
        // Moving last back by 86,400,000 ms (one day) plus 1 s makes the next launch ask again.
        prefs.edit().putLong("last", last - 86400000L - 1000).commit();
        launch(0);
        assertEquals(1, runAdService(false));
    }
}
