package app.torvavan.ui;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ellatro.indown.service.ServiceClipboard;

import app.util.AppUtils;

/**
 * Reveals the bottom layout and starts the clipboard service. Without storage write permission it
 * only requests that permission.
 */
public class StartClipboardServiceClickListener implements View.OnClickListener {
    public final DownloadFragment activity;

    @Override
    public void onClick(View view) {
        if (AppUtils.hasPermission(this.activity.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // The reveal starts at the fab's width and height as a point and grows from radius 0
            // to the layout's diagonal; a 300 by 400 layout ends at 500.
            Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(this.activity.bottomLayout, this.activity.fab.getWidth(), this.activity.fab.getHeight(), 0.0f, (float) Math.hypot((double) this.activity.bottomLayout.getWidth(), (double) this.activity.bottomLayout.getHeight()));
            // The layout has to be visible for the reveal to be drawn.
            this.activity.bottomLayout.setVisibility(0);
            createCircularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            DownloadFragment downloadFragment = this.activity;
            downloadFragment.fab.hide();
            if (this.activity.bottomLayout.getVisibility() == 0) {
                createCircularReveal.setDuration(400);
                createCircularReveal.start();
                this.activity.bottomLayout.setEnabled(true);
            }
            this.activity.activity.startService(new Intent(this.activity.context, ServiceClipboard.class));
            return;
        }
        AppUtils.requestPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE", this.activity.fileOpenRequest);
    }

    public StartClipboardServiceClickListener(DownloadFragment downloadFragment) {
        this.activity = downloadFragment;
    }
}
