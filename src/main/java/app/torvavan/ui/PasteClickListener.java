/*
 * Handles the paste button inside the clipboard snackbar. It dismisses the snackbar, puts the
 * trimmed text of the first clipboard item into the fragment's url field, and clicks the go button
 * so the normal submit path runs.
 */
package app.torvavan.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class PasteClickListener implements View.OnClickListener {
    public final DownloadFragment fragment;
    public final Snackbar snackbar;

    @Override
    public void onClick(View view) {
        this.snackbar.dismiss();
        try {
            ClipboardManager clipboardManager = (ClipboardManager) this.fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (!(clipboardManager == null || clipboardManager.getPrimaryClip() == null)) {
                // Mode 1 is set before the click so that SubmitUrlClickListener takes its submit
                // branch instead of clearing the field.
                DownloadFragment.setMode(this.fragment, 1);
                String clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                this.fragment.urlInput.setText(clipText.trim());
                this.fragment.goButton.performClick();
            }
        } catch (Exception e) {
            // Any error, such as a clip item with no text, is logged and the paste is dropped.
            e.printStackTrace();
        }
    }

    public PasteClickListener(DownloadFragment downloadFragment, Snackbar snackbar) {
        this.fragment = downloadFragment;
        this.snackbar = snackbar;
    }
}
