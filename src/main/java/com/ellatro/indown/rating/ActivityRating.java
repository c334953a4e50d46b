/*
 * Runs a rating activity whose window spans the screen width and wraps its content height,
 * starting on a mood screen and switching between mood, opinion and star fragments. Choices are
 * logged to Firebase Analytics. Each fragment is tracked on the back stack under its class name,
 * so showFragmentIfChanged skips a screen already on top and showFragment returns to an earlier
 * copy instead of stacking another. The static shouldShowRating uses a counter in default shared
 * preferences to tell callers whether to open it.
 */
package com.ellatro.indown.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ViewGroup.LayoutParams;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ellatro.indown.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.rating.FinishOnTouchOutside;
import app.rating.MoodFragment;
import app.rating.OpinionFragment;
import app.rating.StarsFragment;

public class ActivityRating extends AppCompatActivity {

    public FirebaseAnalytics analytics;
    public long startTime = 0L;

    /**
     * Increments RATING_COUNTER on every call, including calls that return false, and tests the
     * value read before the increment. It returns true for 0, 3, 6, 12 and so on up to 36 while
     * SHOULD_SHOW_DIALOG is unset or true. For example, a stored 3 returns true and stores 4, and
     * a stored 42 returns false.
     */
    public static boolean shouldShowRating(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean shouldShow = preferences.getBoolean("SHOULD_SHOW_DIALOG", true);
        int counter = preferences.getInt("RATING_COUNTER", 0);
        preferences.edit().putInt("RATING_COUNTER", counter + 1).apply();

        if (shouldShow && counter <= 36) {

            if (counter == 3) return true;
            return counter % 6 == 0;
        }
        return false;
    }

    public void showFragment(Fragment fragment) {
        if (fragment == null) return;
        try {
            String tag = fragment.getClass().getName();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Flushes queued transactions so that the back stack lookup below sees them.
            fragmentManager.executePendingTransactions();

            // With flags 0, popBackStackImmediate pops down to the entry named tag, keeps that
            // entry, and returns false when no such entry exists; a new transaction is committed
            // only in that case.
            if (!fragmentManager.popBackStackImmediate(tag, 0)) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, tag);
                // add to the back stack under the fragment's class name
                transaction.addToBackStack(tag);
                transaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFragmentIfChanged(Fragment fragment) {

        boolean alreadyDisplayed = false;
        // Only the top back stack entry is compared; an earlier entry with the same name is
        // handled by the pop in showFragment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            String currTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            String newTag = fragment.getClass().getName();
            alreadyDisplayed = newTag.equals(currTag);
        }
        if (!alreadyDisplayed) showFragment(fragment);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rating);

        startTime = System.currentTimeMillis();

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        showFragmentIfChanged(MoodFragment.newInstance());

        // Touches outside do not close the window at first; a FinishOnTouchOutside runnable is
        // posted to run 2000 ms later.
        setFinishOnTouchOutside(false);

        Handler handler = new Handler();
        handler.postDelayed(new FinishOnTouchOutside(this), 2000);

        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * logMood and logAction log the same userExperience event and differ only in the parameter
     * key.
     */
    public void logMood(String mood) {
        Bundle bundle = new Bundle();
        bundle.putString("mood", mood);
        analytics.logEvent("userExperience", bundle);
    }

    public void logAction(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        analytics.logEvent("userExperience", bundle);
    }


    public void showFragmentAt(int index) {
        showFragmentIfChanged(OpinionFragment.newInstance(index));
    }

    public void showHome() {
        showFragmentIfChanged(StarsFragment.newInstance());
    }

    @Override
    public void onBackPressed() {
        // Back does nothing for the first 4000 ms after onCreate and then finishes the whole
        // activity; super is not called, so fragments on the back stack are not popped.
        if (System.currentTimeMillis() > (startTime + 4000)) {
            finish();
        }
    }
}
