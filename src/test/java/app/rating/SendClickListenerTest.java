/*
 * Drives the opinion form of ActivityRating against a local OpinionServerStandIn, through the
 * no-network case, empty text, a server error and then a success. OpinionApi.client is pointed at
 * that server, and each step reads the latest toast, the text the server received and the form's
 * widgets. The steps share one activity and one fragment, so their order matters: the text typed
 * for the error case is what the success click sends. A second activity is then destroyed while
 * its send is in flight, to check that the request still arrives before the server is stopped.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.ellatro.indown.rating.ActivityRating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import stubs.HostRedirect;
import stubs.opinion.OpinionServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SendClickListenerTest {

    @Test
    public void sendChecksTheNetworkThenTheTextKeepsItOnAnErrorAndClosesWhenTaken() throws Exception {
        OpinionServerStandIn server = new OpinionServerStandIn();
        server.start();
        server.setStatus("error");
        OpinionApi.client = new OkHttpClient.Builder().addInterceptor(new HostRedirect("www.store.example", server.port())).build();
        ActivityRating rating = Robolectric.buildActivity(ActivityRating.class).setup().get();
        rating.showFragmentAt(2);
        // Waits 600 ms so the fragment is attached before it is looked up by its class-name tag.
        TestHost.settle(600);
        OpinionFragment opinion = (OpinionFragment) rating.getSupportFragmentManager().findFragmentByTag(OpinionFragment.class.getName());

        ConnectivityManager cm = (ConnectivityManager) rating.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connection can be put back after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        opinion.input.setText("نظر");
        // Text is present here, so the no-connection toast shows that the network is checked
        // first; the empty-text case follows once the network is back.
        opinion.sendButton.performClick();
        assertEquals(rating.getString(R.string.internet_is_not_connected), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        opinion.input.setText("");
        opinion.sendButton.performClick();
        assertEquals(rating.getString(R.string.please_enter_your_opinion), ShadowToast.getTextOfLatestToast());
        TestHost.settle(500);
        // Null means no request reached the server for the empty text.
        assertNull(server.text());

        opinion.input.setText("نظر");
        opinion.sendButton.performClick();
        // The wait ends when the send button is visible again, which the test takes as the end of
        // the failed request.
        TestHost.waitUntil(() -> opinion.sendButton.getVisibility() == View.VISIBLE);
        assertEquals(rating.getString(R.string.unfortunately_error_occurred), ShadowToast.getTextOfLatestToast());
        assertEquals("نظر", server.text());
        assertFalse(rating.isFinishing());
        // After an error the typed text, the activity and the form all stay, so one more click
        // retries.
        assertEquals("نظر", opinion.input.getText().toString());
        assertEquals(View.GONE, opinion.progressBar.getVisibility());

        server.setStatus("ok");
        // No new text is typed: the retained text is sent again, and the success closes the
        // activity.
        opinion.sendButton.performClick();
        TestHost.waitUntil(() -> rating.isFinishing());
        assertEquals(rating.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());

        // Closed while the form waits to show the keyboard and the answer is on its way: nothing is left to run.
        ActivityController<ActivityRating> left = Robolectric.buildActivity(ActivityRating.class).setup();
        left.get().showFragmentAt(3);
        // Only 100 ms here, against 600 above, so the click lands while the form is still
        // settling.
        TestHost.settle(100);
        OpinionFragment leftOpinion = (OpinionFragment) left.get().getSupportFragmentManager().findFragmentByTag(OpinionFragment.class.getName());
        leftOpinion.input.setText("دوم");
        leftOpinion.sendButton.performClick();
        left.pause().stop().destroy();
        // Destroying the activity does not cancel the request: the server still receives the
        // second text.
        TestHost.waitUntil(() -> "دوم".equals(server.text()));
        // Gives any work the closed form left pending time to run before the server is stopped.
        TestHost.settle(600);
        server.stop();
    }
}
