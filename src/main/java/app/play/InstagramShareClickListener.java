/*
 * Sends the currently shown file to the Instagram app with an ACTION_SEND intent. If that app has
 * no launch intent, a message is shown instead.
 */
package app.play;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.ellatro.indown.R;
import com.ellatro.indown.activity.ActivityPlay;

import java.io.File;

import app.util.AppUtils;

public class InstagramShareClickListener implements View.OnClickListener {
    public final ActivityPlay activity;

    public InstagramShareClickListener(final ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Having a launch intent for the package serves as the installed check.
        if (this.activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            final File file = new File(this.activity.currentItem.name);
            // The file is shared as a content URI from the app's FileProvider, with the authority
            // packageName plus ".provider".
            final Uri fileUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", file);
            // The MIME type read from that URI becomes the intent type, so the receiver knows
            // whether it is an image or a video.
            final String mimeType = this.activity.getMimeType(fileUri);
            Log.d("instayarrrr", "onClick: " + mimeType);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType(mimeType);
            this.activity.startActivity(intent);
            return;
        }
        AppUtils.showMessage(this.activity.getString(R.string.instagram_not_installed), this.activity);
    }
}
