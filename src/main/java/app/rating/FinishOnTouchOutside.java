/*
 * Runnable that, when run, lets the rating activity close on a touch outside its window.
 */
package app.rating;

import com.ellatro.indown.rating.ActivityRating;

public class FinishOnTouchOutside implements Runnable {

  public final ActivityRating activity;

  public FinishOnTouchOutside(ActivityRating activity) {
    this.activity = activity;
  }

  public void run() {
    this.activity.setFinishOnTouchOutside(true);
  }
}
