/*
 * Implements the reveal contract with platform circular-reveal animators. hide shrinks the
 * clipping circle from the view's longer side down to zero and calls back at the end. show grows
 * the circle from zero and calls back at the start.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class RevealAnimator implements RevealAnimation {
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();

	/**
	 * ViewAnimationUtils needs API 21. The annotation only silences lint, so callers must check
	 * the SDK level themselves.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void hide(View container, Point showPosition, long animationDuration, final HideCallback callback) {
		
		// Radius large enough to cover the longer side of the view
		int maxRadius = container.getWidth() > container.getHeight() ?
			container.getWidth():container.getHeight();
	
		// For a 1080x1920 view, maxRadius is 1920, so the circle shrinks from 1920 px to 0 around
		// showPosition.
		Animator animator = ViewAnimationUtils.createCircularReveal(container, showPosition.x,
				showPosition.y, maxRadius, 0);
		animator.setDuration(animationDuration).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// AnimatorListenerAdapter also calls onAnimationEnd after a cancel, so the
				// callback runs whether the hide completes or is cancelled.
				callback.onHideAnimationEnd();
			}
		});

		animator.start();
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void show(View container, Point showPosition, long animationDuration, final ShowCallback callback) {

		int maxRadius = container.getWidth() > container.getHeight() ?
				container.getWidth():container.getHeight();
		Animator animator = ViewAnimationUtils.createCircularReveal(container, showPosition.x,
				showPosition.y, 0, maxRadius);
		animator.setDuration(animationDuration).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// This runs when the animation starts, not when it ends, so the caller is told
				// before the circle grows.
				callback.onShowAnimationStart();

			}
		});
		animator.start();
	}
	
}
