/*
 * Opens ActivitySupport with an email extra and checks that each contact row starts the matching
 * intent: a dialler intent, a mail draft with a fixed subject, and a Telegram VIEW link.
 */
package com.melledex.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySupportTest {

    @Test
    public void rowsDialMailAndOpenTelegram() {
        // The email row's mailto address comes from this extra, and no Telegram extra is set.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivitySupport.class).putExtra("ACTIVITY_SUPPORT_EMAIL", "help@mail.example");
        ActivitySupport support = Robolectric.buildActivity(ActivitySupport.class, start).setup().get();
        // The screen widens its window to full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, support.getWindow().getAttributes().width);

        support.row_call.performClick();
        // Intents are read from the activity in start order, so each check reads the intent
        // started by the row just clicked.
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:05100000000", call.getDataString());

        support.row_email.performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@mail.example", mail.getDataString());
        assertEquals("پشتیبانی نرم افزار اینستایار", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // No Telegram extra: the default channel.
        support.row_telegram.performClick();
        Intent telegram = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://t.me/example_support", telegram.getDataString());
    }
}
