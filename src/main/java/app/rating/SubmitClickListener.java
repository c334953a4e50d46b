/*
 * Submit handler on the star page. It stores SHOULD_SHOW_DIALOG as false, logs the tap, opens the
 * store listing and then finishes the rating activity.
 */
package app.rating;

import android.view.View;

import com.ellatro.indown.rating.ActivityRating;

import app.receiver.PreferenceStore;

public class SubmitClickListener implements View.OnClickListener {

  public final StarsFragment fragment;

  public SubmitClickListener(StarsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    PreferenceStore store = new PreferenceStore(fragment.context);
    store.putBoolean("SHOULD_SHOW_DIALOG", false);
    ((ActivityRating) fragment.activity).logAction("دکمه نظر در گوگل");
    fragment.openStore();
    // Comes after openStore, so the store intent has already started before the rating screen
    // closes.
    fragment.activity.finish();
  }
}
