/*
 * Runs as a foreground service that watches the clipboard and saves the post a copied link points
 * to. checkClipboard filters the clip text against stored rows, lastUrl and the shared pendingUrls
 * list, then starts a DownloadTask. That task fetches and parses the page in the background and
 * builds Page records. On the main thread it then either copies images and inserts a row at once,
 * or walks the pages with downloadNext, downloading files through FileDownloader and moving
 * finished pages from info.pages to info.extras. Results appear through NotificationHelper and a
 * B1 broadcast.
 */
package com.ellatro.indown.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;

import app.data.DownloadDao;
import app.core.shared.listener.ClipboardListener;
import app.instagram.media.AppFolders;
import app.instagram.media.HttpHelper;
import app.instagram.media.MediaHelper;
import app.instagram.media.NotificationHelper;
import app.model.DownloadInfo;
import app.model.Page;
import app.model.Summary;

import com.ellatro.indown.R;
import com.ellatro.indown.activity.ActivityMain;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ServiceClipboard extends Service {

    public ClipboardManager clipboardManager;
    public ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * Holds the id returned by the latest FileDownloader start; it stays -1 until one begins.
     */
    public int requestId = -1;
    public MediaHelper mediaHelper;
    public DownloadDao database;
    /**
     * Last URL handed to a DownloadTask; checkClipboard ignores the same text again while it is
     * not stored, even after the URL has left pendingUrls.
     */
    public String lastUrl;
    public NotificationHelper notifier;
    /**
     * Static, so every task and service instance shares it; a listed URL is not started again.
     * Entries leave on success, on result -1 and on the intentional already-stored path; after a
     * null or -2 result the URL stays, a failed file download removes it.
     */
    public static List<String> pendingUrls = new ArrayList<>();

    /**
     * Rebuilds the helpers on every start command and enters the foreground with notification id
     * 23 before touching the clipboard. It then checks the current clip once, so a link copied
     * before the start is also handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mediaHelper = new MediaHelper(this);
        database = new DownloadDao(this);
        notifier = new NotificationHelper(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        startForeground(23, notifier.buildServiceNotification().build());

        if (clipboardManager != null) {
            // A repeated start replaces the listener of the earlier one.
            if (clipListener != null) clipboardManager.removePrimaryClipChangedListener(clipListener);
            clipListener = new ClipboardListener(this);
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }

        checkClipboard(false);
        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The listener is unhooked first, so no new task starts while the service shuts down.
        if (clipboardManager != null && clipListener != null)
            clipboardManager.removePrimaryClipChangedListener(clipListener);

        try {
            // Pauses every FileDownloader task; any exception here is printed and ignored so the
            // rest of the cleanup still runs.
            if (FileDownloader.getImpl() != null) FileDownloader.getImpl().pauseAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears notifier items that are not done and leaves finished ones.
        if (notifier != null && notifier.items != null && notifier.items.size() > 0) {
            for (int i = 0; i < notifier.items.size(); i++) {
                if (!notifier.items.get(i).isDone()) {
                    notifier.removeItem(notifier.items.get(i).id);
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Sends an implicit broadcast with action B1. id is the stored row id, or -1 from
     * checkClipboard when its lookup finds no row. alreadyDownloaded tells receivers that no new
     * download took place.
     */
    public final void broadcastDownload(long id, boolean alreadyDownloaded) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("alreadyDownloaded", alreadyDownloaded);
        intent.setAction("B1");
        sendBroadcast(intent);
    }

    /**
     * intentional only matters for links that are already stored: true reports the stored result
     * with a notification and a broadcast, while false returns silently. New links are queued
     * either way.
     */
    public final void checkClipboard(boolean intentional) {

        if (clipboardManager == null) return;

        if (clipboardManager.getPrimaryClip() == null) return;

        if (clipboardManager.getPrimaryClip().getItemAt(0).getText() == null) return;

        // Newlines are removed and the edges trimmed, so " abc\n" becomes "abc" before every check
        // and lookup.
        String clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().replaceAll("\n", "").trim();

        if (!mediaHelper.isInstagramUrl(clipText)) return;

        if (database.existsByPageUrl(clipText)) {
            if (intentional) {
                database.openDatabase();
                // Looks up the stored row with a LIKE match on _page_url; the first row's _id is
                // used, or -1 when no row matches.
                Cursor cursor = database.database.query("Downloads", null, "_page_url like ?", new String[]{clipText},
                        null, null, null);
                long downloadId;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    downloadId = cursor.getLong(cursor.getColumnIndex("_id"));
                } else {
                    downloadId = -1L;
                }
                cursor.close();
                database.database.close();
                removePendingUrl(clipText);
                broadcastDownload(downloadId, true);
                // A fresh random notification id below 100000 keeps this notice separate from the
                // others.
                int notificationId = new Random().nextInt(100000);
                NotificationCompat.Builder builder = notifier.createNotification(getString(R.string.preparing_download), clipText, notificationId);
                notifier.showFinished(builder, notificationId, downloadId, null);
            }
            return;
        }

        // This check comes after the stored test, so a stored link copied again intentionally is
        // still reported.
        if (clipText.equals(lastUrl)) return;

        boolean alreadyInPending = false;

        // A linear scan of the shared list means a URL already being fetched is not started twice.
        for (int i = 0; i < pendingUrls.size(); i++) {
            if (pendingUrls.get(i).equals(clipText)) {
                alreadyInPending = true;
                break;
            }
        }

        if (!alreadyInPending) {
            // The URL is listed before the task starts, so a clip change during the fetch sees it
            // as pending.
            lastUrl = clipText;
            pendingUrls.add(clipText);
            new DownloadTask(clipText).execute();
        }
    }

    /**
     * Fetches one post and stores it. doInBackground returns null on IOException, -1 for an
     * unavailable page, -2 when a bitmap cannot be downloaded and 1 on success, and onPostExecute
     * branches on that value.
     */
    public class DownloadTask extends AsyncTask<Void, String, Integer> {

        public List<Summary> mediaItems;
        public List<Page> downloads;
        public String imageUrl;
        public String videoUrl;
        public NotificationCompat.Builder notificationBuilder;
        /**
         * This task's own DownloadDao, created in onPreExecute; it shadows the service's field.
         */
        public DownloadDao database;
        /**
         * Carries the title, the page URL and two page lists: info.pages holds pages still to
         * process and info.extras holds finished pages that end up stored.
         */
        public DownloadInfo info = new DownloadInfo();
        public String url;
        public int notificationId;

        public DownloadTask(String url) {
            this.url = url;
            // A random notification id from 0 to 999999, shared by every notification this task
            // shows.
            notificationId = new Random().nextInt(1000000);
        }

        /**
         * Builds the listener for one file download; pageUrl is passed on to downloadNext so the
         * whole chain keeps the same page URL.
         */
        public final FileDownloadLargeFileListener createCallback(String pageUrl) {
            return new FileDownloadLargeFileListener() {

                long lastUpdate = 0;

                @Override
                public void blockComplete(BaseDownloadTask task) {

                }

                @Override
                public void paused(BaseDownloadTask task, long soFar, long total) {

                }

                @Override
                public void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFar, long total) {

                }

                @Override
                public void pending(BaseDownloadTask task, long soFar, long total) {
                    // pending shows the preparing state on this task's notification.
                    notifier.showPreparing(notificationBuilder, notificationId);
                }

                @Override
                public void progress(BaseDownloadTask task, long soFar, long total) {

                    long currentTime = System.currentTimeMillis();

                    // Throttles updates to at most one per second: the first callback always
                    // shows, and later ones only show after more than 1000 ms. For example, soFar
                    // 512 of total 2048 shows 25.
                    if (lastUpdate == 0 || currentTime > (lastUpdate + 1000)) {

                        lastUpdate = currentTime;
                        notifier.showProgress(notificationBuilder, notificationId, (int) (((float) soFar / total) * 100));
                    }
                }

                @Override
                public void warn(BaseDownloadTask task) {

                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {

                    // The post is given up, so the URL can be fetched again.
                    notifier.showError(notificationBuilder, notificationId);
                    removePendingUrl(url);
                }

                @Override
                public void completed(BaseDownloadTask task) {
                    // The stored name is AppFolders.appFolderPath joined with the downloader's
                    // file name; the finished page moves from the head of info.pages to
                    // info.extras before the chain continues.
                    String path = new File(AppFolders.appFolderPath).getPath() + File.separator + task.getFilename();
                    Page page = info.pages.get(0);
                    page.name = path;
                    info.extras.add(page);
                    info.pages.remove(0);

                    downloadNext(pageUrl);
                }
            };
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the notification builder
            // exists before any progress update or callback uses it.
            database = new DownloadDao(ServiceClipboard.this);
            notificationBuilder = notifier.createNotification(getString(R.string.preparing_download), url, notificationId);
        }

        @Override
        public Integer doInBackground(Void... params) {

            // Stays null if the fetch throws IOException, which onPostExecute reports as an error.
            Integer status = null;

            String html;
            Document doc;
            try {
                html = HttpHelper.fetchBody(url);
                doc = Jsoup.parse(html);
                // The raw HTML is cached before the availability check, so unavailable pages are
                // cached too.
                database.writeJsonToCache(html);

                if (mediaHelper.isPageUnavailable(doc, false)) {
                    status = -1;
                } else {

                    String caption = mediaHelper.getCaption(doc);
                    String title = caption.replaceAll("\n", " ");
                    info.title = title;
                    info.pageUrl = url;
                    notifier.addItem(notificationId, title);
                    // publishProgress hands the title to onProgressUpdate on the main thread.
                    publishProgress(title);

                    // Scans every meta tag; when og:image or og:video appears more than once, the
                    // last one wins.
                    for (Element metaElement : doc.getElementsByTag("meta")) {
                        if (metaElement.hasAttr("property")) {
                            String propertyName = metaElement.attr("property");
                            if (propertyName.equals("og:image")) {
                                imageUrl = metaElement.attr("content");
                            } else if (propertyName.equals("og:video")) {
                                videoUrl = metaElement.attr("content");
                            }
                        }
                    }

                    // A non-empty result makes each summary one Page; an empty one builds a single
                    // Page from the og values.
                    mediaItems = mediaHelper.parseSidecarPosts(doc);

                    downloads = new ArrayList<>();

                    if (mediaItems.size() > 0) {

                        for (int j = 0; j < mediaItems.size(); j++) {

                            Page item = new Page();

                            // url stays null when the item has no link, which later marks the page
                            // as image-only.
                            if (mediaItems.get(j).link != null) {
                                item.url = mediaItems.get(j).link;
                            }

                            // item.mime receives the summary's getTitle() value, which is the
                            // address passed to downloadBitmap.
                            item.mime = mediaItems.get(j).getTitle();
                            Bitmap image = mediaHelper.downloadBitmap(item.mime);
                            if (image == null) {
                                // One failed bitmap aborts the whole post with -2 and discards the
                                // items already built; the URL stays in pendingUrls.
                                return -2;
                            }

                            item.path = mediaHelper.saveBitmap(image, item.mime);
                            item.label = mediaHelper.saveThumbnail(image);
                            item.size = mediaHelper.extractDominantColor(image);

                            image.recycle();

                            downloads.add(item);
                        }
                    } else {

                        Page item = new Page();

                        // og:video only signals that a video is present; the file address itself
                        // comes from getVideoUrl.
                        if (videoUrl != null) {
                            item.url = mediaHelper.getVideoUrl(doc);
                        }
                        item.mime = imageUrl;
                        Bitmap image = mediaHelper.downloadBitmap(item.mime);
                        if (image == null) {
                            return -2;
                        }
                        item.path = mediaHelper.saveBitmap(image, item.mime);
                        item.label = mediaHelper.saveThumbnail(image);
                        item.size = mediaHelper.extractDominantColor(image);
                        image.recycle();
                        downloads.add(item);
                    }

                    // Single-item posts record 0 here, because mediaItems is empty.
                    info.setProgress(mediaItems.size());
                    info.extras = new ArrayList<>();
                    // From here on, onPostExecute and downloadNext work from info.pages and the
                    // empty info.extras.
                    info.setPages(downloads);
                    status = 1;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Null and -2 both show the error state and return without touching pendingUrls.
            if (result == null) {
                if (notificationBuilder != null) notifier.showError(notificationBuilder, notificationId);
                return;
            } else {
                switch (result) {
                    case -2:
                        if (notificationBuilder != null) notifier.showError(notificationBuilder, notificationId);
                        return;

                    case -1:
                        if (notificationBuilder != null) {
                            // For an unavailable page, the progress notification is cancelled, the
                            // URL is released and ActivityMain opens with the URL as its url
                            // extra.
                            NotificationManager notificationManager = (NotificationManager) notifier.context.getSystemService(NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.cancel(notificationId);
                            }
                        }
                        removePendingUrl(url);
                        Intent intent = new Intent(ServiceClipboard.this, ActivityMain.class);
                        // NEW_TASK is required to start an activity from a Service context;
                        // SINGLE_TOP reuses an ActivityMain that is already on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return;

                    case 1:
                        break;

                    default:
                        return;
                }
            }

            // Any page with a file URL sends the post through the downloader chain; otherwise
            // everything is saved here at once.
            boolean needsFileDownload = false;
            for (int i = 0; i < downloads.size(); i++) {
                if (downloads.get(i).url != null) {
                    needsFileDownload = true;
                    break;
                }
            }

            if (!needsFileDownload) {
                File appFolder = mediaHelper.getAppDirectory();
                if (!appFolder.exists()) appFolder.mkdir();

                // pages is info.pages itself, so the names and thumbnails set here are what
                // gets stored; missing files are skipped but still stored.
                List<Page> pages = info.pages;
                Bitmap bitmap = null;
                for (int j = 0; j < pages.size(); j++) {

                    File file = new File(pages.get(j).path);
                    if (!file.exists()) continue;

                    String name = mediaHelper.copyToAppDirectory(file);
                    Page item = pages.get(j);
                    item.label = mediaHelper.saveThumbnail(mediaHelper.decodeBitmap(file.getPath()));
                    // Only the first page's bitmap is kept for the finished notification; it stays
                    // null when that file is missing.
                    if (j == 0) {
                        bitmap = mediaHelper.decodeBitmap(file.getPath());
                    }
                    item.name = name;
                }
                // On status 1, downloads always holds at least one Page, so pages.get(0) exists;
                // the row stores the first page's mime and all pages as JSON.
                long downloadId = database.insertDownload(info.title, info.pageUrl.replaceAll("\n", ""), pages.get(0).mime, new Gson().toJson(info.pages));
                notifier.showFinished(notificationBuilder, notificationId, downloadId, bitmap);
                if (bitmap != null)
                    bitmap.recycle();

                removePendingUrl(url);
                broadcastDownload(downloadId, false);
            } else {

                // With og:video present, the first page's file downloads straight away and its
                // request id is kept in info.downloadId; otherwise downloadNext handles the first
                // page, which may be image-only.
                if (videoUrl != null) {
                    String fileUrl = info.pages.get(0).url;
                    BaseDownloadTask fileTask = FileDownloader.getImpl().create(fileUrl);
                    String path = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + mediaHelper.fileNameFromUrl(fileUrl);
                    fileTask.setPath(path);
                    fileTask.setListener(createCallback(url));
                    requestId = fileTask.start();

                    info.downloadId = requestId;

                } else {
                    downloadNext(url);
                }
            }
        }

        /**
         * Processes the head of info.pages. A page with a file URL starts an asynchronous download
         * whose completed callback calls back here, while a page without one is copied
         * synchronously before this method recurses. Once info.pages is empty, info.extras is
         * stored using the first extra's mime and url. For example, with pages A (with url) and B
         * (without), A downloads, completed moves A, B is copied and moved, and the row is stored
         * with A and B.
         */
        public final void downloadNext(String pageUrl) {

            if (info.pages.size() == 0) {
                Page firstPage = info.extras.get(0);

                long downloadId = database.insertDownloadWithVideo(info.title, info.pageUrl.replaceAll("\n", ""), firstPage.mime, firstPage.url, new Gson().toJson(info.extras));
                // firstPage.label holds the path saveThumbnail returned, decoded here for the
                // notification image.
                Bitmap bitmap = mediaHelper.decodeBitmap(firstPage.label);
                notifier.showFinished(notificationBuilder, notificationId, downloadId, bitmap);
                if (bitmap != null) bitmap.recycle();
                removePendingUrl(url);
                broadcastDownload(downloadId, false);

            } else {

                String fileUrl = info.pages.get(0).url;
                Page page = info.pages.get(0);
                if (fileUrl != null) {
                    BaseDownloadTask fileTask = FileDownloader.getImpl().create(fileUrl);
                    String path = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + mediaHelper.fileNameFromUrl(fileUrl);
                    fileTask.setPath(path);
                    fileTask.setListener(createCallback(pageUrl));
                    requestId = fileTask.start();
                } else {
                    File imageFile = new File(page.path);
                    if (imageFile.exists()) {
                        String storedName = mediaHelper.copyToAppDirectory(imageFile);
                        page.label = mediaHelper.saveThumbnail(mediaHelper.decodeBitmap(imageFile.getPath()));
                        page.name = storedName;
                        info.extras.add(page);
                        info.pages.remove(0);
                    } else {
                        // A missing file is left out of the stored row.
                        info.pages.remove(0);
                    }
                    downloadNext(pageUrl);
                }
            }
        }

        @Override
        public void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
            // values[0] is the title published from doInBackground, appended to the downloading
            // string.
            notifier.showStarting(notificationBuilder, notificationId, getString(R.string.downloading) + values[0]);
        }
    }

    /**
     * Removes only the first equal entry and does nothing when the URL is absent; checkClipboard
     * never lists a URL twice, so one removal clears it.
     */
    public final void removePendingUrl(String url) {
        for (int i = 0; i < pendingUrls.size(); i++) {
            if (pendingUrls.get(i).equals(url)) {
                pendingUrls.remove(i);
                return;
            }
        }
    }

}
