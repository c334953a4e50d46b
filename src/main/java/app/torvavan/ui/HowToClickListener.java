/*
 * Click handler that starts ActivityHowTo. It builds the Intent from the fragment's context field
 * and launches it through the fragment itself.
 */
package app.torvavan.ui;

import android.content.Intent;
import android.view.View;

import com.ellatro.indown.activity.ActivityHowTo;

public class HowToClickListener implements View.OnClickListener {
    public final DownloadFragment fragment;

    @Override
    public void onClick(View view) {
        this.fragment.startActivity(new Intent(this.fragment.context, ActivityHowTo.class));
    }

    public HowToClickListener(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }
}
