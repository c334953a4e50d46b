/*
 * Checks the first-run showcase on ActivityMain. The list starts ActivityHowToQuestion for request
 * 12, and the answer's USER_LEARN_ACTION decides whether a QueuedDialog overlay appears around the
 * fab. showcase() searches the window's view tree for that overlay, and question() takes and
 * checks the recorded request. The first test skips the question, checks the overlay's texts and
 * position, dismisses it, and relaunches to see nothing come back. The second test shows that a
 * DialogTracker count of -1 for "fab" keeps the overlay away.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.ellatro.indown.activity.ActivityHowToQuestion;
import com.ellatro.indown.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {

    /** The showcase overlay in the activity's window, or null. */
    public static QueuedDialog showcase(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Searches depth-first and returns the first QueuedDialog in child order. The loop condition
     * also ends at views that are not ViewGroups, so leaves fall through to null.
     */
    private static QueuedDialog find(View view) {
        if (view instanceof QueuedDialog) {
            return (QueuedDialog) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            QueuedDialog found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tutorial question the list asks for on first run (request 12). */
    public static ShadowActivity.IntentForResult question(ActivityMain main) {
        TestHost.settle(1000);
        // If no activity was started for a result, request is null and the next line throws
        // NullPointerException instead of failing an assertion.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The mask keeps the low 16 bits. A request started from a fragment carries the fragment's
        // index in the upper bits, so 12 from a fragment still compares equal.
        assertEquals(12, request.requestCode & 0xffff);
        assertEquals(ActivityHowToQuestion.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    @Test
    public void skippingTheQuestionShowsTheShowcaseOnce() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowActivity.IntentForResult request = question(main);
        ActivityHowToQuestion asked = Robolectric.buildActivity(ActivityHowToQuestion.class, request.intent).setup().get();
        asked.skipButton.performClick();
        assertTrue(asked.isFinishing());
        // Skipping must answer 1. The default 0 makes a missing extra fail here.
        assertEquals(1, shadowOf(asked).getResultIntent().getIntExtra("USER_LEARN_ACTION", 0));
        // Hands the skip's result back to main as if the question activity had returned; the
        // showcase assertions below depend on this delivery.
        shadowOf(main).receiveResult(request.intent, shadowOf(asked).getResultCode(), shadowOf(asked).getResultIntent());
        TestHost.settle(2000);

        QueuedDialog dialog = showcase(main);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals(main.getString(R.string.fab_learning_desc), dialog.contentText.getText().toString());
        assertEquals(main.getString(R.string.ok), dialog.dismissText.getText().toString());
        View fab = main.findViewById(R.id.fab);
        int[] at = new int[2];
        fab.getLocationInWindow(at);
        Point hole = dialog.holeCenter();
        // The hole centre must lie within 2 pixels of the fab's centre in window coordinates. For
        // example, a fab at x 900 that is 168 wide gives 900 + 84 = 984.
        assertEquals(at[0] + fab.getWidth() / 2, hole.x, 2);
        assertEquals(at[1] + fab.getHeight() / 2, hole.y, 2);
        // The cut-out radius must at least reach the fab's half-width, so the whole fab shows
        // through.
        assertTrue(dialog.shape.radius >= fab.getWidth() / 2);

        dialog.dismissText.performClick();
        TestHost.settle(2000);
        assertNull(showcase(main));
        // Dismissing must leave QW2 stored as true and a fresh tracker for "fab" reading -1. Both
        // are read back through new objects, so they must be persisted.
        assertTrue(main.prefs.prefs.getBoolean("QW2", false));
        assertEquals(-1, new DialogTracker(main, "fab").getCount());

        // A second launch with those stored values must neither ask the question again nor show
        // the overlay.
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestHost.settle(1000);
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertNull(showcase(again));
    }

    @Test
    public void trackerMinusOneKeepsTheShowcaseAway() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowActivity.IntentForResult request = question(main);

        // With "fab" done, the question's answer shows no showcase and leaves QW2 unset.
        new DialogTracker(main, "fab").update(-1);
        // The answer is the same 1 the skip produced in the first test, so only the tracker value
        // differs between the two tests.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("USER_LEARN_ACTION", 1));
        TestHost.settle(2000);
        assertNull(showcase(main));
        assertTrue(!main.prefs.prefs.getBoolean("QW2", false));
    }
}
