package app.torvavan.ui;

import android.content.Intent;
import android.view.View;

import com.ellatro.indown.activity.ActivityHowTo;

/**
 * Opens the how-to screen, building the intent from the fragment's context.
 */
public class HowToClickListener implements View.OnClickListener {
    public final DownloadFragment activity;

    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity.context, ActivityHowTo.class));
    }

    public HowToClickListener(DownloadFragment downloadFragment) {
        this.activity = downloadFragment;
    }
}
