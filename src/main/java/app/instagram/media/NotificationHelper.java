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

import d.h.e.e_2;
import d.h.e.h_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks download notifications by id. Each task id is also the notification id passed to notify
 * and cancel.
 */
public class NotificationHelper {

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
   * Removes only the first task with this id and cancels its notification. An unknown id does
   * nothing.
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

  public h_2 buildServiceNotification() {

    Intent stopIntent = new Intent(context, BroadcastStopService.class);
    stopIntent.setAction("ACTION_SERVICE_TORVAVAN");

    // Request code 12345 with FLAG_UPDATE_CURRENT means a later call reuses this PendingIntent and
    // updates it instead of creating another.
    PendingIntent pStopIntent = PendingIntent.getBroadcast(context, 12345, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // No component is set, so this intent is resolved by its action alone.
    Intent intent = new Intent();
    intent.setAction("ACTION_SERVICE_TORVAVAN");
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    h_2 builder = new h_2(context, "channel");
    builder.N.icon = R.drawable.ic_torvavan_notification;
    builder.b(context.getString(R.string.app_name));
    builder.a(context.getString(R.string.torvavan_auto_downloader_is_running));
    builder.a(8, true);
    builder.l = -1;
    builder.f = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.b_3.add(new e_2(R.drawable.ic_pause_black_24dp,
            context.getString(R.string.stop),
            pStopIntent));
    builder.a(16, true);

    return builder;
  }

  public h_2 createNotification(String title, String content, int id) {
    // Once more than one download has finished, the second tracked notification is dismissed
    int doneCount = 0;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).isDone()) {
        doneCount++;
      }
    }
    // doneCount > 1 guarantees at least two items, so index 1 always exists here.
    if (doneCount > 1) {
      removeItem(items.get(1).id);
    }

    h_2 builder = new h_2(context, "channel");
    builder.N.icon = R.drawable.ic_torvavan_notification;
    builder.b(title);
    builder.a(content);
    builder.a(8, true);
    builder.l = 2;
    builder.a(16, false);
    postNotification(builder, id);

    return builder;
  }

  /**
   * Calling notify with an id already shown replaces that notification, so every show call for one
   * id updates a single entry. A null manager silently drops the update.
   */
  public void postNotification(h_2 builder, int id) {
    NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) {
      manager.notify(id, builder.a());
    }
  }

  public void showError(h_2 builder, int id) {
    if (builder != null) {
      builder.b(context.getString(R.string.error));
      builder.a(context.getString(R.string.error_occured_in_download_file));
      builder.a(0, 0, false);
      postNotification(builder, id);
    }
  }

  /**
   * Returns an ellipsis followed by the task name, or "" when no task has this id.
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

  public void showPreparing(h_2 builder, int id) {
    if (builder != null) {
      builder.b(context.getString(R.string.preparing_download) + getItemTitle(id));
      builder.a(context.getString(R.string.please_wait));
      builder.a(100, 0, true);
      postNotification(builder, id);
    }
  }

  public void showProgress(h_2 builder, int id, int progress) {
    if (builder != null) {
      builder.b(context.getString(R.string.downloading) + getItemTitle(id));
      builder.a(context.getString(R.string.please_wait));
      builder.a(100, progress, false);
      postNotification(builder, id);
    }
  }

  /**
   * Adds another task for this id without a name. getItemTitle returns the first match, so a name
   * from an earlier addItem still wins.
   */
  public void showStarting(h_2 builder, int id, String title) {
    if (builder != null) {
      DownloadTask item = new DownloadTask();
      item.id = id;
      items.add(item);

      builder.b(title + getItemTitle(id));
      builder.a(context.getString(R.string.please_wait));
      builder.a(100, 0, true);
      postNotification(builder, id);
    }
  }

  public void showFinished(h_2 builder, int id, long downloadId, Bitmap bitmap) {
    Intent intent = new Intent(context, ActivityPlay.class);
    intent.putExtra("id", downloadId);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    if (builder != null) {
      // Every task with this id is marked done, not just the first, and each one counts in
      // createNotification.
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).id == id) {
          items.get(i).done = true;
        }
      }
      builder.b(context.getString(R.string.download_finished));
      if (bitmap != null) {
        builder.a(bitmap);
      }
      builder.a(getItemTitle(id));
      builder.a(0, 0, false);
      builder.a(16, true);
      builder.f = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      postNotification(builder, id);
    }
  }
}
