/*
 * Deletes every media file of the shown entry and removes the entry from the database by mediaId.
 * It then finishes the activity with RESULT_OK and that id as removedId.
 */
package app.play;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ellatro.indown.activity.ActivityPlay;

import java.io.File;

public class DeleteAllClickListener implements View.OnClickListener {
    public final ActivityPlay activity;

    public DeleteAllClickListener(final ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        for (int i = 0; i < this.activity.mediaItems.size(); ++i) {
            final File file = new File(this.activity.mediaItems.get(i).name);
            if (file.exists()) {
                // Only files that exist are deleted. The database row is removed afterwards,
                // whatever file.delete returns.
                file.delete();
            }
        }
        this.activity.database.deleteById(this.activity.mediaId);
        final Intent intent = new Intent();
        intent.putExtra("removedId", this.activity.mediaId);
        // The caller uses removedId to drop the item.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
