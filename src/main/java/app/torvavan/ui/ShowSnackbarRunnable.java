/*
 * Shows a six-second snackbar offering to paste a link. It appears only while the fragment is
 * resumed, is attached to an activity and has no url. The snackbar's own text is hidden and its
 * background made transparent, so only the inflated paste layout shows, with its button wired to
 * PasteClickListener.
 */
package app.torvavan.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.ellatro.indown.R;
import com.google.android.material.snackbar.Snackbar;

public class ShowSnackbarRunnable implements Runnable {
    public final DownloadFragment fragment;

    @Override
    public void run() {
        if (DownloadFragment.resumed && this.fragment.activity != null && this.fragment.url == null) {
            final Snackbar snackbar = Snackbar.make(this.fragment.coordinatorLayout, "", Snackbar.LENGTH_LONG);
            // setDuration with 6000 ms overrides the LENGTH_LONG passed to make.
            snackbar.setDuration(6000);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);
            snackbarLayout.setBackgroundColor(ContextCompat.getColor(this.fragment.activity, R.color.transparent));
            View pasteView = this.fragment.getLayoutInflater().inflate(R.layout.dg_layout_snackbar, null);
            pasteView.findViewById(R.id.button).setOnClickListener(new PasteClickListener(this.fragment, snackbar));
            snackbarLayout.addView(pasteView, 0);
            snackbar.show();
        }
    }

    public ShowSnackbarRunnable(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }
}
