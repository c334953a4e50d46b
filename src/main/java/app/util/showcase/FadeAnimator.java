/*
 * Implements RevealAnimation by animating the view's alpha property between 0 and 1 over the given
 * duration. Each direction reports to its own callback through a listener on the animator.
 */
package app.util.showcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;

import app.animation.RevealAnimation;

/**
 * Fades the container in or out; the position is not used.
 */
public class FadeAnimator implements RevealAnimation {

	@Override
	public void hide(View container, Point showPosition, long animationDuration, final HideCallback callback) {
		Animator animator = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
		animator.setDuration(animationDuration).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// onAnimationEnd also runs after a cancel, so the hide callback fires either way.
				callback.onHideAnimationEnd();
			}
		});
		animator.start();
	}

	@Override
	public void show(View container, Point showPosition, long animationDuration, final ShowCallback callback) {
		Animator animator = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
		animator.setDuration(animationDuration).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The callback fires at the start, not the end: QueuedDialog turns itself VISIBLE
				// here while alpha is already 0, so the view fades in rather than popping.
				callback.onShowAnimationStart();
			}
		});
		animator.start();
	}

}
