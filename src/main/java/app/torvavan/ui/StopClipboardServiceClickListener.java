/*
 * Collapses the bottom panel with a circle that shrinks from the panel's diagonal to zero around
 * the point (fab width, fab height), then stops ServiceClipboard. CircularHideListener receives
 * the animation's events.
 */
package app.torvavan.ui;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ellatro.indown.service.ServiceClipboard;

public class StopClipboardServiceClickListener implements View.OnClickListener {
    public final DownloadFragment fragment;

    @Override
    public void onClick(View view) {
        Animator reveal = ViewAnimationUtils.createCircularReveal(this.fragment.bottomLayout, this.fragment.fab.getWidth(), this.fragment.fab.getHeight(), (float) Math.hypot(this.fragment.bottomLayout.getWidth(), this.fragment.bottomLayout.getHeight()), 0.0f);
        reveal.setInterpolator(new AccelerateDecelerateInterpolator());
        reveal.setDuration(400);
        reveal.start();
        reveal.addListener(new CircularHideListener(this.fragment));
        // The service stops right away, without waiting for the 400 ms animation to end.
        this.fragment.activity.stopService(new Intent(this.fragment.activity, ServiceClipboard.class));
    }

    public StopClipboardServiceClickListener(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }
}
