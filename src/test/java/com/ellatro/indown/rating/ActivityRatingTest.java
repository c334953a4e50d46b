/*
 * Drives the rating flow under Robolectric. Pressing back on ActivityMain with a saved download
 * starts ActivityRating, and its mood fragment leads either to OpinionFragment (sad or neutral) or
 * to StarsFragment (happy). OpinionFragment posts the typed text to a local OpinionServerStandIn,
 * and StarsFragment opens the store. The shared helpers tap and moods send real touch events and
 * wait out the intro before a mood is chosen. The SHOULD_SHOW_DIALOG flag and RATING_COUNTER
 * decide through shouldShowRating when the prompt is due, and each mood choice is checked for how
 * it changes that flag.
 */
package com.ellatro.indown.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.ellatro.indown.activity.ActivityMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.DownloadDao;
import app.rating.MoodFragment;
import app.rating.OpinionApi;
import app.rating.OpinionFragment;
import app.rating.StarsFragment;
import okhttp3.OkHttpClient;
import stubs.HostRedirect;
import stubs.opinion.OpinionServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityRatingTest {

    /** A press and release through the window at the view's drawn centre, as a finger would. */
    public static void tap(View view) {
        // The position is taken in window coordinates and the events go to the root view, so the
        // touch passes through normal hit testing, unlike performClick, and is lost if another
        // view covers the target.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down at 0 ms and up at 50 ms at the same centre point make a short tap, not a long
        // press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click and whatever it starts run before the caller checks the result.
        TestHost.settle(300);
    }

    /** The moods once the VIP text has faded. */
    public static MoodFragment moods(ActivityRating rating) {
        // Four seconds must cover the fade of the VIP text; the two asserts fail the test if the
        // moods are not showing by then.
        TestHost.settle(4000);
        MoodFragment mood = (MoodFragment) rating.getSupportFragmentManager().findFragmentByTag(MoodFragment.class.getName());
        assertEquals(View.VISIBLE, mood.moodsLayout.getVisibility());
        assertEquals(View.GONE, mood.vipText.getVisibility());
        return mood;
    }

    @Test
    public void backOnTheListRatesSadAndSendsTheOpinion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.grantStorage(app);
        // One saved row, which the list must show before back is pressed, is present when the back
        // press below starts the rating screen.
        new DownloadDao(app).insertDownload("پست", "https://www.instagram.com/p/abc/", "pic.jpg", "[{\"name\":\"/x/pic.jpg\"}]");
        OpinionServerStandIn server = new OpinionServerStandIn();
        server.start();
        // The static OpinionApi.client is replaced with one carrying a HostRedirect for this
        // server's port, and the server.text() check below shows the send reaches it.
        OpinionApi.client = new OkHttpClient.Builder().addInterceptor(new HostRedirect("www.store.example", server.port())).build();

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        TestHost.settle(500);
        // Empties the queue of activities started while the list set up, so the next one read is
        // the one the back press started.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Back does not finish the list here; it starts ActivityRating.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRating.class.getName(), started.getComponent().getClassName());

        // The intent captured from the list is reused, so the rating screen gets whatever extras
        // the list put on it.
        ActivityRating rating = Robolectric.buildActivity(ActivityRating.class, started).setup().get();
        // Back does not close the rating screen.
        rating.onBackPressed();
        assertFalse(rating.isFinishing());
        tap(moods(rating).sadView);
        OpinionFragment opinion = (OpinionFragment) rating.getSupportFragmentManager().findFragmentByTag(OpinionFragment.class.getName());
        // Sad hands state 3 to OpinionFragment; neutral, at the end of the test, hands 2.
        assertEquals(3, opinion.getArguments().getInt("state"));
        // Choosing sad turns the prompt flag off at once, whereas happy leaves it on until the
        // store link is opened.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHOULD_SHOW_DIALOG", true));

        opinion.input.setText("برنامه کند است");
        opinion.sendButton.performClick();
        // The send finishes asynchronously, so the test waits for the thanks toast before checking
        // what the server received.
        TestHost.waitUntil(() -> rating.getString(R.string.thanks).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("برنامه کند است", server.text());
        assertEquals("com.ellatro.indown", server.packageName());
        assertEquals(View.GONE, opinion.sendButton.getVisibility());
        assertTrue(rating.isFinishing());
        server.stop();

        // Built with no intent at all, the rating screen still offers the moods.
        ActivityRating neutral = Robolectric.buildActivity(ActivityRating.class).setup().get();
        tap(moods(neutral).neutralView);
        opinion = (OpinionFragment) neutral.getSupportFragmentManager().findFragmentByTag(OpinionFragment.class.getName());
        assertEquals(2, opinion.getArguments().getInt("state"));
    }

    @Test
    public void ratingIsDueAtSomeCountsOnlyWhileTheFlagIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> due = new ArrayList<>();
        for (int count = 0; count < 45; count++) {
            // Each call advances RATING_COUNTER by one (see the check at the end), so count is the
            // counter value before that call; Robolectric gives each test a fresh preference store
            // starting at zero.
            if (ActivityRating.shouldShowRating(app)) {
                due.add(count);
            }
        }
        // The prompt is due at 0, then every 3 calls up to 6, then every 6 up to 36; 42 is in
        // range yet absent, so nothing is due after 36.
        assertEquals(Arrays.asList(0, 3, 6, 12, 18, 24, 30, 36), due);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A counter of 0 would be due, so this false comes from the flag alone, and the counter
        // still advances to 1.
        prefs.edit().putInt("RATING_COUNTER", 0).putBoolean("SHOULD_SHOW_DIALOG", false).commit();
        assertFalse(ActivityRating.shouldShowRating(app));
        assertEquals(1, prefs.getInt("RATING_COUNTER", 0));
    }

    @Test
    public void happyFillsTheStarsAndOpensTheStoreOrItsWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityRating rating = Robolectric.buildActivity(ActivityRating.class).setup().get();
        tap(moods(rating).happyView);
        StarsFragment stars = (StarsFragment) rating.getSupportFragmentManager().findFragmentByTag(StarsFragment.class.getName());
        // Happy does not clear the flag yet.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHOULD_SHOW_DIALOG", true));
        TestHost.settle(5000);
        // After five seconds the star animation has filled to currentStar 6.
        assertEquals(6, stars.currentStar);
        stars.submitView.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market link is tried first, with NO_HISTORY so the store screen does not stay on the
        // back stack.
        assertEquals("market://details?id=com.ellatro.indown", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue(rating.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHOULD_SHOW_DIALOG", true));

        // No store app: only a browser takes the page.
        shadowOf(app).checkActivities(true);
        // With activity checking on, starting an intent no activity resolves fails, so the market
        // link finds no taker and the code falls back to this web page, which the http VIEW filter
        // registered below accepts.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ellatro.indown"));
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        rating = Robolectric.buildActivity(ActivityRating.class).setup().get();
        tap(moods(rating).happyView);
        ((StarsFragment) rating.getSupportFragmentManager().findFragmentByTag(StarsFragment.class.getName())).submitView.performClick();
        // Only the web intent was recorded as started, so it is the next one read.
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());
    }
}
