/*
 * Animator listener that finishes hiding the fragment's bottom layout: the layout and the fab
 * change state only when the animation ends.
 */
package app.torvavan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * After the bottom layout has shrunk away, hides it and brings the fab back.
 */
public class CircularHideListener extends AnimatorListenerAdapter {
    public final DownloadFragment fragment;

    @Override
    public void onAnimationEnd(Animator animator) {
        // GONE, rather than leaving the shrunk view in place, frees its layout space and stops it
        // from taking touches.
        this.fragment.bottomLayout.setVisibility(View.GONE);
        this.fragment.fab.show();
    }

    public CircularHideListener(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }
}
