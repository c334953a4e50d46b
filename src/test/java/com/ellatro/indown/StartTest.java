/*
 * Starts ActivityMain over one saved download and checks four things: the list shows the row, the
 * empty view is hidden, the "QW1" preference counts the start, and ActivityHowToQuestion is
 * started for a result. It then swaps in an in-app DownloadFragment and checks the locale. Last,
 * it adds another DownloadFragment after the state is saved and checks the back stack.
 */
package com.ellatro.indown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import com.ellatro.indown.activity.ActivityHowToQuestion;
import com.ellatro.indown.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.DownloadDao;
import app.torvavan.ui.DownloadFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startListsSavedRowsAndAsksForTheTutorial() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted before the row is inserted and the activity starts, so the list reads
        // saved rows instead of staying empty.
        TestHost.grantStorage(app);
        DownloadDao dao = new DownloadDao(app);
        dao.insertDownload("پست ذخیره شده", "https://www.instagram.com/p/abc/", "pic.jpg", "[{\"name\":\"/x/pic.jpg\"}]");

        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv);
        // The list fills off the main thread and posts back, so the looper must run until the
        // single row arrives.
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        TestHost.settle(500);

        assertEquals(View.GONE, activity.findViewById(R.id.cl_empty).getVisibility());
        // After one start the counter is expected to read exactly 1.
        assertEquals(1, activity.prefs.prefs.getInt("QW1", 0));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityHowToQuestion.class.getName(), started.getComponent().getClassName());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(row != null);

        // In in-app mode the list's view, made again, is in Persian.
        DownloadFragment inApp = DownloadFragment.newInstance(true, null);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, inApp).commitNow();
        activity.getSupportFragmentManager().beginTransaction().detach(inApp).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(inApp).commitNow();
        assertEquals("fa", activity.getResources().getConfiguration().locale.getLanguage());

        // A list shown once the state is saved still lands, on the back stack.
        controller.pause().stop().saveInstanceState(new Bundle());
        // After onSaveInstanceState a plain commit throws, yet two back-stack entries show this
        // fragment is still added.
        activity.showFragment(DownloadFragment.newInstance(false, null));
        TestHost.settle(100);
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
