/*
 * Hosts the download screen in a single activity. onCreate creates the notification channel, takes
 * a post URL from a shared text/plain intent or from a url extra, and shows a DownloadFragment for
 * it. onNewIntent pushes a new url into the running fragment and triggers its go button. Back
 * opens ActivityRating when the rating check and the QW1 counter allow it; otherwise it finishes.
 */
package com.ellatro.indown.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.torvavan.ui.DownloadFragment;
import app.receiver.PreferenceStore;

import com.ellatro.indown.R;
import com.ellatro.indown.rating.ActivityRating;

public class ActivityMain extends AppCompatActivity {

    public PreferenceStore prefs;

    /**
     * Adds the fragment to the container and the back stack, tagged with its class name. A new
     * transaction is committed only when popBackStackImmediate(name, 0) returns false.
     */
    public void showFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                String name = fragment.getClass().getName();
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Running pending transactions first lets the back-stack lookup below see every
                // committed fragment.
                fragmentManager.executePendingTransactions();
                if (!fragmentManager.popBackStackImmediate(name, 0)) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, name);
                    // Put the transaction on the back stack under the fragment's class name
                    transaction.addToBackStack(name);
                    transaction.commit();
                }
            } catch (IllegalStateException ex) {
                // An IllegalStateException commits allowing state loss; any other exception is only
                // logged.
                ex.printStackTrace();
                String name = fragment.getClass().getName();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, name).addToBackStack(name).commitAllowingStateLoss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Skips the add when the top back-stack entry already carries this fragment's class name, so
     * repeated calls for the same screen do not stack duplicates; an empty stack always shows the
     * fragment.
     */
    public void showFragmentIfNew(Fragment fragment) {
        boolean showFragment;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            String lastTransactionTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            showFragment = !fragment.getClass().getName().equals(lastTransactionTag);
        } else {
            showFragment = true;
        }
        if (showFragment) {
            showFragment(fragment);
        }
    }

    public void onBackPressed() {
        boolean showRating = prefs.prefs.getInt("QW1", 0) > 0;
        // The non-short-circuit & calls shouldShowRating on every back press, even when QW1 is 0.
        if (ActivityRating.shouldShowRating(this) & showRating) {
            startActivity(new Intent(this, ActivityRating.class));
        } else {
            finish();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dg_activity_main);
        try {
            // Notification channels exist from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Notification");
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String url = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (text != null && text.startsWith("https://www.instagram.com/p/")) {
                url = text;
            }
        }
        if (url == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                url = extras.getString("url");
            }
        }
        // url may be null here when neither source supplied one.
        showFragmentIfNew(DownloadFragment.newInstance(false, url));
        // prefs is first read in onBackPressed, which can only run after onCreate has set it.
        prefs = new PreferenceStore(this);
    }

    public void onStart() {
        super.onStart();
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (url != null) {
                // The first fragment in the manager is taken to be the DownloadFragment added in
                // onCreate.
                DownloadFragment fragment = (DownloadFragment) getSupportFragmentManager().getFragments().get(0);
                if (fragment != null) {
                    fragment.url = url;
                    // urlInput is null until the fragment's view exists; in that case only the url
                    // field is stored.
                    if (fragment.urlInput != null) {
                        DownloadFragment.setMode(fragment, 1);
                        fragment.urlInput.setText(url);
                        // Simulates a tap on the go button so the new URL is processed like manual
                        // input.
                        fragment.goButton.performClick();
                    }
                }
            }
        }
    }

    public void onStop() {
        super.onStop();
    }

}
