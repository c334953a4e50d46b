/*
 * Sends the user to ActivityLogin with the row's page URL in the extra "URL_TO_DOWNLOAD_KEY". The
 * activity is started from the host fragment with request code 13, so the result comes back to
 * that fragment.
 */
package app.downloads.ui;

import android.content.Intent;
import android.view.View;

import com.ellatro.indown.activity.ActivityLogin;

public class LoginClickListener
        implements View.OnClickListener {
    public final DownloadsAdapter adapter;
    public final DownloadsAdapter.LoginViewHolder holder;

    public LoginClickListener(DownloadsAdapter adapter, DownloadsAdapter.LoginViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.adapter.activity, ActivityLogin.class);
        intent.putExtra("URL_TO_DOWNLOAD_KEY", this.adapter.items.get(this.holder.getAdapterPosition()).pageUrl);
        this.adapter.host.startActivityForResult(intent, 13);
    }
}
