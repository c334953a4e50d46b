package com.ellatro.indown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import app.instagram.media.HttpHelper;
import app.torvavan.ui.DownloadFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityLoginTest.RecordingWebView.class)
public class ActivityLoginTest {

    /** The host's part for WebViews the app keeps nowhere: records each one that loads and what. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Holds each WebView once, in the order of its first load; pageReached picks one by that
         * order.
         */
        static final List<WebView> views = new ArrayList<>();
        /**
         * Holds every URL loaded, repeats included, so a test can count the JavaScript injections.
         */
        static final List<String> loads = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // A WebView that loads again is not added twice, so views.size() counts WebViews, not
            // loads.
            if (!views.contains(realView)) {
                views.add((WebView) realView);
            }
            loads.add(url);
            super.loadUrl(url);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String URL = "https://www.instagram.com/p/hidden1/";
    static final String SIGNED_IN = "<div>{\"viewer\":{\"full_name\":\"آزمون\",\"username\":\"tester\"}}</div>";
    Application app;
    ActivityMain main;
    DownloadFragment list;

    @Before
    public void start() throws Exception {
        RecordingWebView.views.clear();
        RecordingWebView.loads.clear();
        // A static flag, reset so an earlier test cannot leave it set.
        ActivityLogin.isForeground = false;
        app = RuntimeEnvironment.getApplication();
        TestHost.grantStorage(app);
        // One post, "hidden1", with a picture and a 200000-byte file named "private".
        TestHost.post(tmp.getRoot(), "hidden1", "پست خصوصی", 0x2255aa, "a.jpg", "private");
        TestHost.instagram(tmp.getRoot());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QW2", true).commit();
    }

    void submit(boolean signedIn) {
        // Written before ActivityMain starts, so the list reads the value from its first pass.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QW3", signedIn).commit();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The list is the first fragment; 500 ms of settling lets it set up before the link is
        // typed and submitted.
        list = (DownloadFragment) main.getSupportFragmentManager().getFragments().get(0);
        TestHost.settle(500);
        list.urlInput.setText(URL);
        list.goButton.performClick();
    }

    static void call(Object bridge, String method, String html) throws Exception {
        // getMethod finds only public methods; the bridge method takes the HTML as its one String
        // argument.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, html);
    }

    /** The WebView loadPage made: the browser reaches the given URL; returns it after its 2 s wait. */
    WebView pageReached(int count, String reached) {
        // Waits for the count-th WebView, checks that it was asked for URL, then reports the page
        // as finished at reached.
        TestHost.waitUntil(() -> RecordingWebView.views.size() == count);
        WebView page = RecordingWebView.views.get(count - 1);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, reached);
        // The bridge call is expected 2 s after the page finishes; 2.1 s covers that wait.
        TestHost.settle(2100);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.OUTPUT.OnHtml("));
        return page;
    }

    void rowBecomes(int id) {
        // Expects exactly one row, with viewType equal to id.
        TestHost.waitUntil(() -> list.rows.size() == 1 && list.rows.get(0).viewType == id);
        TestHost.settle(300);
    }

    View rowButton(int id) {
        return list.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(id);
    }

    @Test
    public void privatePostEndsAsPreviewAfterSigningIn() throws Exception {
        submit(false);
        rowBecomes(14);
        rowButton(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The mask keeps the low 16 bits, where a fragment's own request code sits once
        // FragmentActivity has put its index above them.
        assertEquals(13, request.requestCode & 0xffff);
        assertEquals(URL, request.intent.getStringExtra("URL_TO_DOWNLOAD_KEY"));

        ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class, request.intent).setup();
        ActivityLogin login = controller.get();
        assertTrue(shadowOf(login.webView).getLastLoadedUrl().startsWith("https://www.instagram.com/accounts/login/"));
        // Left during the wait on the home page: on return the page loads again and is read.
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, "https://www.instagram.com/");
        controller.pause().stop();
        TestHost.settle(2100);
        controller.restart().resume();
        // Coming back makes the WebView reload once.
        assertEquals(1, shadowOf(login.webView).getReloadInvocations());
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, "https://www.instagram.com/");
        // The WebView stays hidden while the page is read.
        assertEquals(View.INVISIBLE, login.webView.getVisibility());
        TestHost.settle(2100);
        assertTrue(shadowOf(login.webView).getLastLoadedUrl().startsWith("javascript:window.OUTPUT.onFetched("));
        // HTML that holds the viewer's full_name and username counts as signed in: the login
        // finishes with LOGIN_KEY 1 and sets QW3.
        call(shadowOf(login.webView).getJavascriptInterface("OUTPUT"), "onFetched", "<html><body>" + SIGNED_IN + "</body></html>");
        assertTrue(login.isFinishing());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(1, result.getIntExtra("LOGIN_KEY", 0));
        assertTrue(list.prefs.prefs.getBoolean("QW3", false));
        controller.pause().stop().destroy();

        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), result);
        // Delivering the result makes a second WebView load the post.
        WebView page = pageReached(2, URL);
        call(shadowOf(page).getJavascriptInterface("OUTPUT"), "OnHtml", HttpHelper.fetchBody(URL).replace("</body>", SIGNED_IN + "</body>"));
        rowBecomes(4);
        assertEquals("پست خصوصی", list.rows.get(0).title);
        assertEquals(1, list.rows.get(0).pages.size());
        // pageLoads is expected to be empty once the preview row is shown.
        assertTrue(list.pageLoads.isEmpty());
    }

    @Test
    public void signedInReadThatFailsAsksLoginAgainThenSkipRowRemovesItself() throws Exception {
        // With QW3 true the post page is read at once, with no login row first.
        submit(true);
        // The session is gone: the post page lands on the login page, whose HTML is not signed in.
        WebView page = pageReached(1, "https://www.instagram.com/accounts/login/?next=/p/hidden1/");
        // HTML without the viewer marker clears QW3, and ActivityLogin is requested under request
        // code 14.
        call(shadowOf(page).getJavascriptInterface("OUTPUT"), "OnHtml", "<html><body><form>ورود</form></body></html>");
        assertTrue(!list.prefs.prefs.getBoolean("QW3", true));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(14, request.requestCode & 0xffff);
        assertEquals(ActivityLogin.class.getName(), request.intent.getComponent().getClassName());

        // Signed in again: the page loads anew, its HTML is read once however often it finishes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("LOGIN_KEY", 1));
        // Cleared so the count below sees only the loads of the new WebView.
        RecordingWebView.loads.clear();
        page = pageReached(2, URL);
        // A second finish of the same page; the count below shows it adds no second injection.
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
        TestHost.settle(2100);
        assertEquals(1, RecordingWebView.loads.stream().filter(u -> u.startsWith("javascript:")).count());

        // Signed in, yet the account's page stays closed: the skip row, whose button removes it.
        call(shadowOf(page).getJavascriptInterface("OUTPUT"), "OnHtml", "<html><body>" + SIGNED_IN + "<h2>This Account is Private</h2></body></html>");
        // Signed-in HTML that still marks the account private gives a row with viewType 12.
        rowBecomes(12);
        rowButton(R.id.btn_skip).performClick();
        TestHost.settle(500);
        assertEquals(0, list.rows.size());
        assertEquals(0, list.recyclerView.getAdapter().getItemCount());
    }
}
