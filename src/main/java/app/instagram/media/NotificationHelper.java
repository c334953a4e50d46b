/*
 * Builds and posts the app's notifications: a low-priority service notification with a stop
 * action, and one notification per download that is updated in place as it moves from starting or
 * preparing to progress, error or finished. An int id keys each download notification. The same id
 * is both the NotificationManager id and the key into items, a list of DownloadTask entries kept
 * to put names into titles and to prune finished ones. Callers create a builder with
 * createNotification, then pass that builder and id to the show methods, which change its text and
 * post it again.
 */
package app.instagram.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ellatro.indown.R;
import com.ellatro.indown.activity.ActivityPlay;
import com.ellatro.indown.service.BroadcastStopService;

import app.model.DownloadTask;
import app.text.Strings;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

  /**
   * Tracked downloads in insertion order. Ids are not kept unique, and every lookup stops at the
   * first match.
   */
  public List<DownloadTask> items = new ArrayList<>();
  public Context context;

  public NotificationHelper(Context context) {
    this.context = context;
  }

  public void addItem(int id, String name) {
    DownloadTask task = new DownloadTask();
    task.id = id;
    task.name = name;
    items.add(task);
  }

  /**
   * Drops only the first entry with this id and cancels that notification. An id with no entry
   * cancels nothing.
   */
  public final void removeItem(int id) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).id == id) {
        items.remove(i);
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
          manager.cancel(id);
        }
        break;
      }
    }
  }

  public NotificationCompat.Builder buildServiceNotification() {

    // The stop action sends a broadcast to BroadcastStopService. The fixed request code 12345 with
    // FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent.
    Intent stopIntent = new Intent(context, BroadcastStopService.class);
    stopIntent.setAction("ACTION_SERVICE_TORVAVAN");

    PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 12345, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // No component is set, so this intent is resolved by its action within this app's package.
    Intent intent = new Intent();
    intent.setAction("ACTION_SERVICE_TORVAVAN");
    intent.setPackage(context.getPackageName());
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel");
    builder.setSmallIcon(R.drawable.ic_torvavan_notification);
    builder.setContentTitle(context.getString(R.string.app_name));
    builder.setContentText(context.getString(R.string.torvavan_auto_downloader_is_running));
    builder.setOnlyAlertOnce(true);
    builder.setPriority(NotificationCompat.PRIORITY_LOW);
    builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    builder.addAction(R.drawable.ic_pause_black_24dp,
            context.getString(R.string.stop),
            stopPendingIntent);
    builder.setAutoCancel(true);

    return builder;
  }

  /**
   * Posts under id before returning, so later show calls with the same builder and id replace this
   * notification rather than add another.
   */
  public NotificationCompat.Builder createNotification(String title, String content, int id) {
    // Once more than one download has finished, the second tracked notification is dismissed
    int doneCount = 0;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).isDone()) {
        doneCount++;
      }
    }
    // Index 1 is removed whether or not that entry is done. With items [A done, B pending, C
    // done], doneCount is 2, so B is dropped and its notification cancelled. The list always holds
    // at least two entries here, since doneCount cannot exceed its size.
    if (doneCount > 1) {
      removeItem(items.get(1).id);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel");
    builder.setSmallIcon(R.drawable.ic_torvavan_notification);
    builder.setContentTitle(title);
    builder.setContentText(content);
    // Keeps the many later reposts under the same id from sounding or vibrating again.
    builder.setOnlyAlertOnce(true);
    builder.setPriority(NotificationCompat.PRIORITY_MAX);
    builder.setAutoCancel(false);
    postNotification(builder, id);

    return builder;
  }

  /**
   * Notifying with an id that is already shown replaces that notification, which is how every show
   * method updates one entry. A null manager skips posting without error.
   */
  public void postNotification(NotificationCompat.Builder builder, int id) {
    NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) {
      manager.notify(id, builder.build());
    }
  }

  /**
   * Like every show method, this does nothing for a null builder. setProgress(0, 0, false) removes
   * the progress bar.
   */
  public void showError(NotificationCompat.Builder builder, int id) {
    if (builder != null) {
      builder.setContentTitle(context.getString(R.string.error));
      builder.setContentText(context.getString(R.string.error_occured_in_download_file));
      builder.setProgress(0, 0, false);
      postNotification(builder, id);
    }
  }

  /**
   * Returns an ellipsis followed by the first matching entry's name, or an empty string for an
   * untracked id, so callers can append it to any title.
   */
  public final String getItemTitle(int id) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).id == id) {
        return Strings.builder("\u2026")
                .append(items.get(i).name)
                .toString();
      }
    }
    return "";
  }

  public void showPreparing(NotificationCompat.Builder builder, int id) {
    if (builder != null) {
      builder.setContentTitle(context.getString(R.string.preparing_download) + getItemTitle(id));
      builder.setContentText(context.getString(R.string.please_wait));
      // Indeterminate bar: while the third argument is true, max 100 and value 0 are ignored.
      builder.setProgress(100, 0, true);
      postNotification(builder, id);
    }
  }

  public void showProgress(NotificationCompat.Builder builder, int id, int progress) {
    if (builder != null) {
      builder.setContentTitle(context.getString(R.string.downloading) + getItemTitle(id));
      builder.setContentText(context.getString(R.string.please_wait));
      // progress is read against a max of 100, so 42 fills 42 percent of the bar.
      builder.setProgress(100, progress, false);
      postNotification(builder, id);
    }
  }

  public void showStarting(NotificationCompat.Builder builder, int id, String title) {
    if (builder != null) {
      // Registers the id without a name and appends a new entry on every call, even for an id
      // already present.
      DownloadTask item = new DownloadTask();
      item.id = id;
      items.add(item);

      builder.setContentTitle(title + getItemTitle(id));
      builder.setContentText(context.getString(R.string.please_wait));
      builder.setProgress(100, 0, true);
      postNotification(builder, id);
    }
  }

  /**
   * Marks every entry with this id as done, which feeds the count in createNotification. It then
   * turns the notification into a dismissible result that opens ActivityPlay with downloadId as
   * the "id" extra.
   */
  public void showFinished(NotificationCompat.Builder builder, int id, long downloadId, Bitmap bitmap) {
    Intent intent = new Intent(context, ActivityPlay.class);
    intent.putExtra("id", downloadId);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    if (builder != null) {
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).id == id) {
          items.get(i).done = true;
        }
      }
      builder.setContentTitle(context.getString(R.string.download_finished));
      if (bitmap != null) {
        builder.setLargeIcon(bitmap);
      }
      builder.setContentText(getItemTitle(id));
      builder.setProgress(0, 0, false);
      builder.setAutoCancel(true);
      // The notification id as request code gives each notification its own download id.
      builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
      postNotification(builder, id);
    }
  }
}
