/*
 * Handles the go button. In mode 1 it cleans the typed url, then either rejects it with a message,
 * scrolls to and highlights the row already showing it, or starts an AnalyzeTask. In any other
 * mode it clears the field and switches to mode 1. The keyboard is hidden after every mode-1
 * attempt.
 */
package app.torvavan.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ellatro.indown.R;

import app.util.AppUtils;

public class SubmitUrlClickListener implements View.OnClickListener {
    public final DownloadFragment fragment;

    @Override
    public void onClick(View view) {
        if (this.fragment.urlInput.getText() != null) {
            if (this.fragment.mode == 1) {
                // Line breaks are removed before trimming, so text split over lines is joined; for
                // example "ab\ncd " becomes "abcd".
                String typedUrl = this.fragment.urlInput.getText().toString().replaceAll("\n", "").trim();
                if (typedUrl.length() == 0) {
                    AppUtils.showMessage(this.fragment.getString(R.string.enter_page_url), this.fragment.activity);
                } else if (this.fragment.isAlreadyHandled(typedUrl)) {
                    AppUtils.showMessage(this.fragment.getString(R.string.is_downloading_with_automatic_downloader), this.fragment.activity);
                } else if (this.fragment.storage.isInstagramUrl(typedUrl)) {
                    this.fragment.emptyLayout.setVisibility(View.GONE);
                    boolean exists = false;
                    // Exact match against urls still waiting in pendingUrls; a hit only reports
                    // that the page is queued.
                    for (int i = 0; i < this.fragment.pendingUrls.size(); i++) {
                        if (this.fragment.pendingUrls.get(i).equals(typedUrl)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        AppUtils.showMessage(this.fragment.getString(R.string.page_is_in_queue), this.fragment.activity);
                    } else if (this.fragment.database.existsByPageUrl(typedUrl)) {
                        // A stored page is shown by scrolling to its row and marking it
                        // highlighted. If rowIndex is negative, the page is analysed again as if
                        // it were new.
                        int rowIndex = this.fragment.indexOfUrl(typedUrl);
                        if (rowIndex >= 0) {
                            this.fragment.recyclerView.scrollToPosition(rowIndex);
                            this.fragment.rows.get(rowIndex).highlighted = true;
                            // Only that one item is rebound, so the highlight appears without
                            // refreshing the whole list.
                            this.fragment.adapter.notifyItemRangeChanged(rowIndex, 1);
                        } else {
                            this.fragment.new AnalyzeTask(typedUrl).execute();
                        }
                    } else {
                        this.fragment.new AnalyzeTask(typedUrl).execute();
                    }
                } else {
                    AppUtils.showMessage(this.fragment.getString(R.string.enter_instagram_url_correctly), this.fragment.activity);
                }
                ((InputMethodManager) this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.fragment.urlInput.getWindowToken(), 0);
                return;
            }
            this.fragment.urlInput.setText("");
            DownloadFragment.setMode(this.fragment, 1);
        }
    }

    public SubmitUrlClickListener(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }
}
