/*
 * Touch handler for one mood face. A press enlarges it and a release restores it. A release close
 * to the press point reports the mood and moves the rating flow on.
 */
package app.rating;

import android.view.MotionEvent;
import android.view.View;

import com.ellatro.indown.R;
import com.ellatro.indown.rating.ActivityRating;

public class MoodTouchListener implements View.OnTouchListener {

  public final View view;
  public final MoodFragment mood;
  public int slop;
  public float downX;
  public float downY;

  public MoodTouchListener(MoodFragment fragment, View view) {
    this.mood = fragment;
    this.view = view;
    // Largest drift in pixels, on either axis, between press and release that still counts as a
    // click.
    this.slop = 200;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        MoodFragment.enlarge(mood, view);
        break;
      case MotionEvent.ACTION_UP:
        MoodFragment.restore(mood, view);
        if (mood.canSelect) {
          mood.canSelect = false;
        }

        float upX = event.getX();
        float upY = event.getY();
        // A release within the slop distance of the press counts as a click
        boolean isClick = true;
        // Example: down at (10, 10) and up at (150, 300) gives a drift of 140 across and 290 down.
        // 290 exceeds 200, so nothing is selected.
        if (Math.abs(downX - upX) > slop || Math.abs(downY - upY) > slop) {
          isClick = false;
        }
        if (isClick) {

          // Happy goes to the host's home screen. Neutral and sad first store SHOULD_SHOW_DIALOG
          // as false, then show fragment 2 or 3.
          switch (view.getId()) {
            case R.id.iv_happy: {
              MoodFragment.sendMood(mood, "خوشحالم");
              ((ActivityRating) mood.activity).showHome();
              break;
            }
            case R.id.iv_neutral: {
              mood.preferences.putBoolean("SHOULD_SHOW_DIALOG", false);
              MoodFragment.sendMood(mood, "حسی ندارم");
              ((ActivityRating) mood.activity).showFragmentAt(2);
              break;
            }
            case R.id.iv_sad: {
              mood.preferences.putBoolean("SHOULD_SHOW_DIALOG", false);
              MoodFragment.sendMood(mood, "ناراحتم");
              ((ActivityRating) mood.activity).showFragmentAt(3);
              break;
            }
            default: {
              break;
            }
          }
        } else {
          break;
        }
      default:
        break;
    }
    // Consuming every event, ACTION_DOWN included, is what keeps the later ACTION_UP coming to
    // this listener.
    return true;
  }
}
