/*
 * Reacts to MoodFragment's fade animation by counting its repeats on the fragment and, at the end,
 * swapping the fading text for the mood faces.
 */
package app.rating;

import android.view.View;
import android.view.animation.Animation;

public class MoodAnimationListener implements Animation.AnimationListener {

  public final MoodFragment mood;

  public MoodAnimationListener(MoodFragment mood) {
    this.mood = mood;
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // MoodFragment's fade repeats once, which raises the count to 1 before this end callback runs.
    if (mood.animationRepeats > 0) {
      mood.vipText.setVisibility(View.GONE);
      mood.moodsLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    mood.animationRepeats++;
  }
}
