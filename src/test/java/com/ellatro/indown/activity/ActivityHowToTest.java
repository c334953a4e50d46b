/*
 * Walks the tutorial from ActivityMain's question through ActivityHowTo. The question's tutorial
 * button finishes it and opens ActivityHowTo with FLAG_ACTIVITY_FORWARD_RESULT; there the options
 * are opened and "copy link" is chosen. That result is then handed to ActivityMain under the
 * question's request, after which the list shows its showcase.
 */
package com.ellatro.indown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ellatro.indown.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import app.animation.DialogQueueTest;

@RunWith(RobolectricTestRunner.class)
public class ActivityHowToTest {

    @Test
    public void copyLinkTextAnswersTwoAndBringsTheShowcase() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowActivity.IntentForResult request = DialogQueueTest.question(main);
        ActivityHowToQuestion asked = Robolectric.buildActivity(ActivityHowToQuestion.class, request.intent).setup().get();
        // The question finishes as it opens the tutorial, so the forwarded result can only go back
        // to ActivityMain.
        asked.showTutorialButton.performClick();
        assertTrue(asked.isFinishing());
        Intent tutorial = shadowOf(asked).getNextStartedActivity();
        assertEquals(ActivityHowTo.class.getName(), tutorial.getComponent().getClassName());
        assertTrue((tutorial.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // Its pulse never ends: frames must wait for the clock, not move it (Robolectric's default).
        ShadowChoreographer.setPaused(true);
        ActivityHowTo howTo = Robolectric.buildActivity(ActivityHowTo.class, tutorial).setup().get();
        TestHost.settle(1500);
        assertEquals(View.GONE, howTo.optionsLayout.getVisibility());
        howTo.moreButton.performClick();
        assertEquals(View.VISIBLE, howTo.optionsLayout.getVisibility());
        assertEquals(View.VISIBLE, howTo.darkBg.getVisibility());
        // Opening the options hides redCircle and starts an animation on redRectangle.
        assertEquals(View.GONE, howTo.redCircle.getVisibility());
        assertNotNull(howTo.redRectangle.getAnimation());
        howTo.copyLinkText.performClick();
        assertTrue(howTo.isFinishing());
        // The pulse stops with the screen.
        TestHost.settle(1100);
        // toggleCount is read after 1.1 s and must stay the same over a further 3 s.
        int pulses = howTo.toggleCount;
        TestHost.settle(3000);
        assertEquals(pulses, howTo.toggleCount);
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(howTo).getResultCode());
        assertEquals(2, shadowOf(howTo).getResultIntent().getIntExtra("USER_LEARN_ACTION", 0));

        // FORWARD_RESULT hands this result to the list's request 12.
        assertNull(DialogQueueTest.showcase(main));
        // The result is delivered under the question's own request intent, the route
        // FORWARD_RESULT gives it.
        shadowOf(main).receiveResult(request.intent, shadowOf(howTo).getResultCode(), shadowOf(howTo).getResultIntent());
        TestHost.settle(2000);
        assertNotNull(DialogQueueTest.showcase(main));
    }
}
