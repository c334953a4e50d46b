/*
 * With write-storage permission, reveals the bottom panel in a growing circle, hides the fab and
 * starts ServiceClipboard. Without permission, it requests that permission using the fragment's
 * fileOpenRequest code. StopClipboardServiceClickListener plays the reverse animation.
 */
package app.torvavan.ui;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ellatro.indown.service.ServiceClipboard;

import app.util.AppUtils;

public class StartClipboardServiceClickListener implements View.OnClickListener {
    public final DownloadFragment fragment;

    @Override
    public void onClick(View view) {
        if (AppUtils.hasPermission(this.fragment.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // The circle is centred at (fab width, fab height) in bottomLayout's coordinates and
            // grows from 0 to the panel's diagonal. For example, a 300×400 panel gives a radius of
            // 500, which reaches every corner from any centre inside the panel.
            Animator reveal = ViewAnimationUtils.createCircularReveal(this.fragment.bottomLayout, this.fragment.fab.getWidth(), this.fragment.fab.getHeight(), 0.0f, (float) Math.hypot(this.fragment.bottomLayout.getWidth(), this.fragment.bottomLayout.getHeight()));
            // The panel is made visible before the reveal starts, so the animation has a shown
            // view to clip.
            this.fragment.bottomLayout.setVisibility(View.VISIBLE);
            reveal.setInterpolator(new AccelerateDecelerateInterpolator());
            this.fragment.fab.hide();
            if (this.fragment.bottomLayout.getVisibility() == View.VISIBLE) {
                reveal.setDuration(400);
                reveal.start();
                this.fragment.bottomLayout.setEnabled(true);
            }
            this.fragment.activity.startService(new Intent(this.fragment.context, ServiceClipboard.class));
            return;
        }
        AppUtils.requestPermission(this.fragment, "android.permission.WRITE_EXTERNAL_STORAGE", this.fragment.fileOpenRequest);
    }

    public StartClipboardServiceClickListener(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }
}
