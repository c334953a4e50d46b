/*
 * Shows a list of saved and in-progress media downloads in a RecyclerView backed by the shared
 * rows list, and turns each submitted page URL into a row that moves through view types as work
 * proceeds. AnalyzeTask fetches a page, or takes HTML already read by loadPage's offscreen
 * WebView, and parses it with Jsoup and MediaHelper. It saves each bitmap and marks the row ready
 * (4), unavailable (12 or 14) or removes it on failure. completeDownload then copies the files and
 * stores the row through DownloadDao as a saved row (2). HistoryLoadTask and the B1 broadcast add
 * saved rows from the database, and BROADCAST_IN_ROW places an ad row (9) before the third saved
 * row. Order matters: onAttach supplies context and activity, onViewCreated binds views, the DAO
 * and the adapter, and onResume registers receivers and reads the arguments.
 */
package app.torvavan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.ellatro.indown.activity.ActivityHowToQuestion;
import com.ellatro.indown.activity.ActivityLogin;
import com.ellatro.indown.activity.ActivityPlay;
import com.ellatro.indown.service.ServiceClipboard;
import com.melledex.Avazegar.AdService;
import com.melledex.Views.AAEditText;
import com.melledex.Views.AATextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.downloads.ui.DownloadsAdapter;
import app.data.DownloadDao;
import app.instagram.media.HttpHelper;
import app.instagram.media.MediaHelper;
import app.model.DownloadInfo;
import app.model.Page;
import app.model.Preview;
import app.model.Setting;
import app.model.Summary;
import app.util.AppUtils;
import app.receiver.PreferenceStore;
import app.receiver.ReceiverRegistration;
import app.animation.DialogQueue;
import app.animation.DialogSlot;
import app.util.showcase.FadeAnimator;
import app.animation.QueuedDialog;
import app.animation.RevealAnimator;
import app.util.showcase.shape.RoundShape;
import app.util.showcase.target.ViewHighlightTarget;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DownloadFragment extends Fragment implements ReceiverRegistration.ReceiverCallback {
    /**
     * Set true in onResume and shared by every instance; the AsyncTask callbacks and the
     * JavaScript bridge check it before touching rows or views.
     */
    public static boolean resumed = false;
    /**
     * pageUrl is the last URL given to loadPage and is reloaded when the login screen returns OK
     * (request 14). lastClipboardUrl stops onResume from offering the same copied link twice in a
     * row. lastUrl picks the row that the storage permission result (request 12) acts on.
     */
    public String pageUrl, lastUrl, lastClipboardUrl;
    public DownloadDao database;
    public Context context;
    public AppCompatActivity activity;
    public String url;
    /**
     * Read from the isInYar argument in onResume; when true, onViewCreated switches resources to
     * the "fa" locale and HistoryLoadTask skips the daily ad.
     */
    public boolean inYar = false;
    /**
     * Backs the adapter, so every change here is followed by the matching notify call, or adapter
     * positions drift from list indexes.
     */
    public List<DownloadInfo> rows = new ArrayList<>();
    /**
     * URLs of rows added by a public AnalyzeTask; an entry is removed when its download completes
     * or its analysis fails.
     */
    public List<String> pendingUrls = new ArrayList<>();
    /**
     * One Setting per loadPage call, keyed by the requested URL. enabled marks that the page's
     * HTML has already been sent to the bridge, and a successful private analysis removes the
     * entry.
     */
    public List<Setting> pageLoads = new ArrayList<>();
    public DownloadsAdapter adapter;
    /**
     * 1 until an analysis succeeds, then 2 through setMode, which also swaps the go-button icon.
     */
    public int mode = 1;
    /**
     * Permission request code whose grant re-clicks the FAB in onRequestPermissionsResult.
     */
    public int fileOpenRequest = 2;
    public PreferenceStore prefs;
    public MediaHelper storage;
    public AAEditText urlInput;
    /**
     * Each is created in onResume only while null, and is unregistered and nulled in onDestroy, so
     * each action has at most one live registration per instance.
     */
    public ReceiverRegistration receiverRowData, receiverB1, receiverB3;
    public ImageView goButton;
    public ImageView helpButton;
    public RecyclerView recyclerView;
    public CoordinatorLayout coordinatorLayout;
    public ConstraintLayout emptyLayout, bottomLayout;
    public FloatingActionButton fab;
    public AATextView pauseAutoText;

    /**
     * Static entry used by AnalyzeTask that delegates to indexOfPageUrl. An empty rows list gives
     * -1, and a null argument throws as soon as there is a row to compare.
     */
    public static int findPageIndex(DownloadFragment downloadFragment,
                                    String pageUrl) {
        return downloadFragment.indexOfPageUrl(pageUrl);
    }

    /**
     * Same linear search as indexOfPageUrl: it returns the first row whose pageUrl equals the
     * argument, or -1. With duplicate URLs only the topmost row is found.
     */
    public static int findRowIndex(DownloadFragment downloadFragment, String pageUrl) {
        for (int i = 0; i < downloadFragment.rows.size(); i++) {
            if (pageUrl.equals(downloadFragment.rows.get(i).pageUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The comparison is called on the argument, so rows with a null pageUrl, such as loading and
     * ad rows, are passed over rather than failing.
     */
    public final int indexOfPageUrl(String pageUrl) {
        for (int i = 0; i < this.rows.size(); i++) {
            if (pageUrl.equals(this.rows.get(i).pageUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores the current time under "last" before requesting the ad. HistoryLoadTask's 24-hour
     * check counts from this request whether or not an ad arrives.
     */
    public final void showAdIfDue() {
        Calendar calendar = Calendar.getInstance();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        long timeInMillis = calendar.getTimeInMillis();
        defaultSharedPreferences.edit().putLong("last", timeInMillis).apply();
        AdService.requestAd(this.activity, this.activity.getPackageName(), AppUtils.getDeviceModel(), AppUtils.getAndroidApi());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        int index;
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getLongExtra("removedId", -1) >= 0) {
            // timestamp holds the database _id set by addRowFromCursor or completeDownload, so the
            // id sent back by the other screen finds its row. The loop stops after the first
            // match.
            long removedId = intent.getLongExtra("removedId", -1);
            for (index = 0; index < this.rows.size(); index++) {
                if (this.rows.get(index).timestamp == removedId) {
                    this.rows.remove(index);
                    this.adapter.notifyItemRemoved(index);
                    return;
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 12 && intent != null) {
            // Only actions 1 and 2 go on to the tutorial; a missing extra reads as -1 and does
            // nothing.
            int learnAction = intent.getIntExtra("USER_LEARN_ACTION", -1);
            if (learnAction == 1 || learnAction == 2) {
                // One-time tutorial that points at the FAB
                DialogSlot dialogSlot = new DialogSlot();
                dialogSlot.delay = 500;
                dialogSlot.maskColor = Color.parseColor("#cc000000");
                dialogSlot.accentColor = ContextCompat.getColor(this.activity, R.color.colorAccent);
                dialogSlot.overlayEnabled = true;
                dialogSlot.fadeDuration = 500;
                // The queue key "fab", together with its counter, lets DialogQueue track how many
                // of its dialogs have already been shown.
                DialogQueue dialogQueue = new DialogQueue(this.activity, "fab");
                dialogQueue.slot = dialogSlot;

                String description = getString(R.string.fab_learning_desc);
                String dismissText = getString(R.string.ok);
                QueuedDialog dialog = new QueuedDialog(dialogQueue.activity);
                dialog.setTarget(new ViewHighlightTarget(this.fab));
                QueuedDialog.applyTitle(dialog, "");

                QueuedDialog.applyDismissText(dialog, dismissText);
                QueuedDialog.applyContentText(dialog, description);

                // Defaults are filled in only where the dialog has none: a round highlight shape
                // built from its radius, and a reveal animation unless fadeOut asks for a fade.
                if (dialog.shape == null) {
                    dialog.setShape(new RoundShape(dialog.radius));
                }

                if (dialog.animationFactory == null) {
                    dialog.setAnimationFactory(!dialog.fadeOut ? new RevealAnimator() : new FadeAnimator());
                }

                DialogSlot currentSlot = dialogQueue.slot;
                // Slot settings (500 ms delay, dimmed mask, accent colour, overlay on, 500 ms
                // fade) are applied on top of the defaults.
                if (currentSlot != null)
                    dialog.setConfig(currentSlot);

                dialogQueue.queue.add(dialog);

                boolean canShow = true;

                // With finishWhenEmpty set, a counter of -1 blocks showing, and any other count
                // polls that many dialogs off the front. Example: a count of 1 with only the FAB
                // dialog queued polls it away, leaving the queue empty, so nothing is shown.
                if (dialogQueue.finishWhenEmpty) {
                    if (dialogQueue.counter.getCount() == -1) {
                        canShow = false;
                    } else {
                        // Skip the dialogs that were already shown
                        dialogQueue.shownCount = dialogQueue.counter.getCount();
                        if (dialogQueue.shownCount > 0) {
                            for (int skipped = 0; skipped < dialogQueue.shownCount; skipped++) {
                                dialogQueue.queue.poll();
                            }
                        }
                    }
                }

                if (canShow && dialogQueue.queue.size() > 0) {
                    dialogQueue.showNext();
                }

                // The listener is attached only after showNext has been called.
                dialogQueue.listener = new ActivityHolder(this);

            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 14 && intent != null) {
            // Retries the WebView load for the URL that loadPage last received, now that the login
            // screen reports success.
            loadPage(this.pageUrl);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 13 && intent != null) {
            // The row for this URL is dropped, and a fresh public AnalyzeTask inserts a new
            // analyzing row at the top. When no row matches, nothing is retried.
            String urlToDownload = intent.getStringExtra("URL_TO_DOWNLOAD_KEY");
            int rowIndex = indexOfUrl(urlToDownload);
            if (rowIndex >= 0) {
                this.rows.remove(rowIndex);
                this.adapter.notifyItemRemoved(rowIndex);
                new AnalyzeTask(urlToDownload).execute();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    /**
     * Receiver callback for BROADCAST_IN_ROW, which carries an ad row to show, and B1, which names
     * a saved download by its id.
     */
    public void onBroadcast(Context context, Intent intent, String action) {
        if ("BROADCAST_IN_ROW".equals(action) && intent.getStringExtra("BROADCAST_IN_ROW_DATA") != null) {
            DownloadInfo adRow = parseAdRow(intent.getStringExtra("BROADCAST_IN_ROW_DATA"));
            int adPosition = indexOfThirdDownload();
            // An ad is placed only when there are at least three saved rows (adPosition is -1
            // otherwise) and no ad row with the same web_url is already listed.
            if (adPosition > 0 && adRow != null && !adRowShown(adRow.preview.webUrl)) {
                // Replace the previous ad row with the new one
                for (int index = 0; index < rows.size(); index++) {
                    if (rows.get(index).viewType == 9) {
                        rows.remove(index);
                        adapter.notifyItemRemoved(index);
                        break;
                    }
                }
                // Recomputed because removing the old ad row can shift positions. Example: types
                // [2,9,2,2] give 3; after removal [2,2,2] gives 2, and inserting there yields
                // [2,2,9,2].
                adPosition = indexOfThirdDownload();
                // The ad row goes at the position of the third saved row, and the earlier ad row
                // (view type 9) is removed first.
                rows.add(adPosition, adRow);
                adapter.notifyItemInserted(adPosition);
            }
        } else if ("B1".equals(action) && intent != null) {
            // The database is opened for each broadcast and closed after the cursor, whether or
            // not a row was found.
            this.database.openDatabase();
            long rowId = intent.getLongExtra("id", -1);
            boolean alreadyDownloaded = intent.getBooleanExtra("alreadyDownloaded", false);
            // Valid ids are positive; a missing id extra reads as -1 and the broadcast is ignored.
            if (rowId > 0) {
                Cursor cursor = this.database.queryById(rowId);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int shown = this.rows.size();
                    // addRowFromCursor returns 0 for a new row, the existing index for an id
                    // already listed, or -1 when the stored row has no _child data.
                    int position = addRowFromCursor(cursor, true);
                    this.recyclerView.scrollToPosition(position);
                    this.emptyLayout.setVisibility(View.GONE);
                    // A row already listed was not inserted.
                    if (alreadyDownloaded || this.rows.size() == shown) {
                        this.adapter.notifyDataSetChanged();
                    } else {

                        this.recyclerView.scrollToPosition(position);
                        this.adapter.notifyItemInserted(position);
                    }
                }
                cursor.close();
            }
            this.database.database.close();
        }
    }

    /**
     * Tolerates rows whose pageUrl is null, but the argument must not be null.
     */
    public final int indexOfUrl(String pageUrl) {
        for (int index = 0; index < rows.size(); index++) {
            if (pageUrl.equals(this.rows.get(index).pageUrl)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Builds an ad row (view type 9) from JSON holding an integer id and an ad_info object with
     * details, icon, header and web_url. Any missing or mistyped field raises JSONException and
     * returns null, which every caller checks.
     */
    public final DownloadInfo parseAdRow(String json) {
        try {
            JSONObject message = new JSONObject(json);
            Preview preview = new Preview();
            // The value is not stored, but getInt still throws when id is absent or not a number,
            // which leads to the null return.
            message.getInt("id");
            JSONObject adInfo = message.getJSONObject("ad_info");
            preview.details = adInfo.getString("details");
            preview.thumbnail = adInfo.getString("icon");
            preview.title = adInfo.getString("header");
            preview.webUrl = adInfo.getString("web_url");
            DownloadInfo adRow = new DownloadInfo();
            adRow.viewType = 9;
            adRow.preview = preview;
            return adRow;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    // Whether the ad row already shown (view type 9) opens the same web_url
    public final boolean adRowShown(String webUrl) {
        // webUrl must be non-null. preview is read only on type-9 rows, and parseAdRow always
        // fills it.
        for (DownloadInfo row : rows) {
            if (row.viewType == 9 && webUrl.equals(row.preview.webUrl)) {
                return true;
            }
        }
        return false;
    }

    // Position of the third downloaded row, where the ad row goes
    public final int indexOfThirdDownload() {
        // Only view type 2 rows are counted. Loading, analyzing and ad rows between them leave the
        // count unchanged but shift the index returned.
        int downloadedCount = 0;
        for (int index = 0; index < rows.size(); index++) {
            if (rows.get(index).viewType == 2) {
                downloadedCount++;
                if (downloadedCount == 3) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Finishes the row at position. Each page file that still exists is copied into the app
     * directory and given a new thumbnail, then the row is stored in the database and becomes a
     * saved row (view type 2). pages must be non-empty, because the first page's mime is stored.
     */
    public final void completeDownload(int position) {
        File appDirectory = this.storage.getAppDirectory();
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }
        DownloadInfo info = rows.get(position);
        List<Page> pages = info.pages;
        for (int index = 0; index < pages.size(); index++) {
            File file = new File(pages.get(index).path);
            // A page whose file is gone keeps its old label and name, but is still stored with the
            // rest.
            if (file.exists()) {
                String copiedName = this.storage.copyToAppDirectory(file);
                Page page = pages.get(index);
                page.label = this.storage.saveThumbnail(this.storage.decodeBitmap(file.getPath()));
                pages.get(index).name = copiedName;
            }
        }
        // Newlines are stripped from the URL before it is stored, as AnalyzeTask does for new
        // rows. The pages are saved as JSON, the form addRowFromCursor later parses from _child.
        long rowId = this.database.insertDownload(info.title, info.pageUrl.replaceAll("\n", ""), pages.get(0).mime, new Gson().toJson(info.pages));
        info.extras = pages;
        info.viewType = 2;
        if (pages.size() > 1) {
            info.multiple = true;
        }
        removePendingUrl(rows.get(position).pageUrl);
        // The new database id goes into timestamp, so both removal by removedId and the duplicate
        // check in addRowFromCursor can find this row.
        info.timestamp = rowId;
        this.rows.set(position, info);
        this.adapter.notifyItemRangeChanged(position, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's layout inflater service, so activity must already be set
        // by onAttach.
        return ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dg_fragment_torvavan, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MediaHelper is built from the context set in onAttach, which the fragment lifecycle
        // calls before onCreate.
        this.storage = new MediaHelper(this.context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the async callbacks, which check activity or context first, stop
        // updating a detached fragment.
        this.context = null;
        this.activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered and nulled so that onResume can register a fresh one. An
        // IllegalArgumentException from unregister is logged, and the steps after it in the try
        // block are skipped.
        try {
            if (this.receiverRowData != null) {

                this.receiverRowData.unregister();
                this.receiverRowData = null;
            }
            if (this.receiverB1 != null) {

                this.receiverB1.unregister();
                this.receiverB1 = null;
            }
            if (this.receiverB3 != null) {
                this.receiverB3.unregister();
                this.receiverB3 = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the static pendingUrls list owned by ServiceClipboard, not this fragment's own
     * list. A null list counts as nothing pending, and elements must be non-null because equals is
     * called on them.
     */
    public final boolean isAlreadyHandled(String pageUrl) {
        if (ServiceClipboard.pendingUrls == null) {
            return false;
        }
        boolean found = false;
        int index = 0;
        while (true) {
            if (index >= ServiceClipboard.pendingUrls.size()) {
                break;
            } else if (ServiceClipboard.pendingUrls.get(index).equals(pageUrl)) {
                found = true;
                break;
            } else {
                index++;
            }
        }
        return found;

    }

    /**
     * Removes only the first equal entry, so a URL added twice stays listed once; a URL that is
     * not present is ignored.
     */
    public void removePendingUrl(String pageUrl) {
        int index = 0;
        boolean found = false;
        while (true) {
            if (index >= this.pendingUrls.size()) {
                break;
            } else if (this.pendingUrls.get(index).equals(pageUrl)) {
                found = true;
                break;
            } else {
                index++;
            }
        }
        if (found) {
            this.pendingUrls.remove(index);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length != 0) {
            if (12 == requestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // lastUrl must name a listed row, because the index found here is used
                    // directly to read rows.
                    int position = indexOfPageUrl(this.lastUrl);
                    if (hasVideo(position)) {
                        updateStatusByCount(position);
                        return;
                    } else {
                        completeDownload(position);
                        return;
                    }
                } else {
                    AppUtils.showMessage(getString(R.string.file_permission_warning), this.activity);
                }
            } else if (this.fileOpenRequest == requestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-clicking the FAB repeats the action that needed the permission.
                    this.fab.performClick();
                } else {
                    AppUtils.showMessage(getString(R.string.file_permission_warning), this.activity);
                }
            } else if (grantResults[0] != 0) {
                AppUtils.showMessage(getString(R.string.permission_file_open_warning), this.activity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        try {
            if (this.receiverRowData == null && this.context != null) {
                this.receiverRowData = new ReceiverRegistration(this, this.context, "BROADCAST_IN_ROW");
            }
            if (this.receiverB1 == null && this.context != null) {
                this.receiverB1 = new ReceiverRegistration(this, this.context, "B1");
            }
            if (this.receiverB3 == null && this.context != null) {
                this.receiverB3 = new ReceiverRegistration(this, this.context, "B3");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (getArguments() != null) {
            this.inYar = getArguments().getBoolean("isInYar", false);
            this.url = getArguments().getString("url");
            // When storage permission is missing the URL is submitted at once. When it is granted,
            // HistoryLoadTask's onPostExecute submits it after the history is shown.
            if (!AppUtils.hasPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (this.url != null) {
                    emptyLayout.setVisibility(View.GONE);
                    this.urlInput.setText(this.url);
                    goButton.performClick();
                }
            }
        } else {
            this.url = null;
        }
        if (this.activity != null) {
            PreferenceStore store = this.prefs;
            // The clipboard check runs only once QW2 is set; while QW2 is false, onViewCreated
            // opens the how-to screen instead.
            if (store != null && store.prefs.getBoolean("QW2", false)) {
                ClipboardManager clipboardManager = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (!(clipboardManager == null || clipboardManager.getPrimaryClip() == null || clipboardManager.getPrimaryClip().getItemAt(0).getText() == null)) {

                    // getItemAt(0) assumes the clip has at least one item. Newlines are removed
                    // and the text is trimmed before the prefix check, which ignores case.
                    String clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().replaceAll("\n", "").trim();
                    if (clipText.toLowerCase().startsWith("https://www.instagram.com/p/")) {
                        String previousClip = this.lastClipboardUrl;
                        // A link is offered only if it differs from the previous clipboard link
                        // and is not already in ServiceClipboard's pending list.
                        // ShowSnackbarRunnable is posted 1000 ms later on this thread's looper.
                        if ((previousClip == null || !previousClip.equals(clipText)) && !isAlreadyHandled(clipText)) {
                            this.lastClipboardUrl = clipText;
                            new Handler().postDelayed(new ShowSnackbarRunnable(this), 1000);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emptyLayout =  view.findViewById(R.id.cl_empty);
        this.helpButton = view.findViewById(R.id.iv_help);
        this.pauseAutoText = view.findViewById(R.id.tv_pause_auto);
        this.recyclerView =  view.findViewById(R.id.rv);
        this.fab = view.findViewById(R.id.fab);
        this.goButton =  view.findViewById(R.id.iv_go);
        this.urlInput =  view.findViewById(R.id.et_url);
        this.coordinatorLayout =  view.findViewById(R.id.coordinator);
        this.bottomLayout =  view.findViewById(R.id.cl_bottom);
        goButton.setOnClickListener( new SubmitUrlClickListener(this));

        fab.setOnClickListener( new StartClipboardServiceClickListener(this));

        pauseAutoText.setOnClickListener( new StopClipboardServiceClickListener(this));

        helpButton.setOnClickListener( new HowToClickListener(this));

        this.database = new DownloadDao(this.activity);
        this.prefs = new PreferenceStore(this.activity);
        // The adapter is given rows and this fragment; every change to rows in this class is
        // followed by a notify call on this adapter.
        this.adapter = new DownloadsAdapter(this.rows, this, this.activity, this.activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Switching the configuration locale to "fa" affects resources loaded afterwards; views
        // that are already inflated keep their text.
        if (this.inYar) {
            Resources resources = this.activity.getResources();
            Configuration configuration = resources.getConfiguration();

            configuration.locale = new Locale("fa");
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // History is loaded only when rows is empty. The fragment, and its rows, can outlive a
        // destroyed view, and querying again would add every saved row twice.
        if (AppUtils.hasPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (this.rows.size() == 0) {
                new HistoryLoadTask().execute();
            } else {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        if (AppUtils.isOnline(this.activity)) {
            AdService.requestInRowAd(this.activity, this.activity.getPackageName(), AppUtils.getDeviceModel(), AppUtils.getAndroidApi());
        }
        boolean serviceRunning = false;
        ActivityManager activityManager = (ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Walks every running service looking for ServiceClipboard by class name. If it is
            // running, the FAB is hidden and the bottom bar with the pause text is shown instead.
            Iterator<ActivityManager.RunningServiceInfo> it = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (ServiceClipboard.class.getName().equals(it.next().service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
        }
        if (serviceRunning) {
            this.fab.hide();
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        // Request 12 returns to onActivityResult, where learn actions 1 and 2 start the FAB
        // tutorial.
        if (!this.prefs.prefs.getBoolean("QW2", false)) {
            startActivityForResult(new Intent(this.context, ActivityHowToQuestion.class), 12);
        }
    }

    /**
     * Builds a saved row (view type 2) from the cursor's current position; a row whose _child is
     * null is skipped and gives -1. With insertAtTop, a row with the same _id returns its index,
     * and a new row is inserted at 0. Otherwise the row is appended and -1 is returned. Example:
     * with ids [7,5], id 5 returns 1; id 9 gives [9,7,5] and 0.
     */
    public final int addRowFromCursor(Cursor cursor, boolean insertAtTop) {
        int existingIndex = -1;
        DownloadInfo info = new DownloadInfo();
        info.timestamp = cursor.getInt(cursor.getColumnIndex("_id"));
        info.pageUrl = cursor.getString(cursor.getColumnIndex("_page_url"));
        info.title = cursor.getString(cursor.getColumnIndex("_title"));
        String pagesJson = cursor.getString(cursor.getColumnIndex("_child"));
        if (pagesJson != null) {
            // TypeToken keeps the generic List<Page> type, so Gson builds Page objects rather than
            // maps.
            Type listType = new TypeToken<List<Page>>() {
            }.getType();
            info.extras = new Gson().fromJson(pagesJson, listType);
            info.viewType = 2;
            if (info.extras.size() > 1) {
                info.multiple = true;
            }
            if (insertAtTop) {
                long rowId = info.timestamp;
                int index = 0;
                while (true) {
                    if (index >= this.rows.size()) {
                        break;
                    } else if (this.rows.get(index).timestamp == rowId) {
                        existingIndex = index;
                        break;
                    } else {
                        index++;
                    }
                }
                if (existingIndex >= 0) {
                    return existingIndex;
                }
                this.rows.add(0, info);
                return 0;
            }
            this.rows.add(info);
        }
        return -1;
    }

    /**
     * Marks a ready row whose media include a video: view type 7 for several pages, 6 for one.
     * pages must be non-null.
     */
    public final void updateStatusByCount(int position) {
        DownloadInfo info;
        int status;
        if (rows.get(position).pages.size() > 1) {
            info = rows.get(position);
            status = 7;
        } else {
            info = rows.get(position);
            status = 6;
        }
        info.viewType = status;
        adapter.notifyItemRangeChanged(position, 1);
    }

    /**
     * Request 11; a result carrying removedId removes the matching row in onActivityResult.
     */
    public void openPlayer(long rowId) {
        Intent intent = new Intent(context, ActivityPlay.class);
        intent.putExtra("id", rowId);
        startActivityForResult(intent, 11);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public final void loadPage(final String requestedUrl) {
        this.pageUrl = requestedUrl;
        final WebView webView = new WebView(this.context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, final String finishedUrl) {
                super.onPageFinished(webView, finishedUrl);
                // onPageFinished can run more than once for one load. The enabled flag of the
                // matching pageLoads entry makes the HTML get extracted only once per key.
                boolean handled = false;
                int index = 0;
                while (true) {
                    if (index >= DownloadFragment.this.pageLoads.size()) {
                        break;
                    } else if (DownloadFragment.this.pageLoads.get(index).key.equals(finishedUrl)) {
                        handled = DownloadFragment.this.pageLoads.get(index).enabled;
                        break;
                    } else {
                        index++;
                    }
                }
                // A finished URL that matches no key is never marked, so each such finish
                // schedules another extraction.
                if (!handled) {
                    int markIndex = 0;
                    while (true) {
                        if (markIndex >= DownloadFragment.this.pageLoads.size()) {
                            break;
                        } else if (DownloadFragment.this.pageLoads.get(markIndex).key.equals(finishedUrl)) {
                            DownloadFragment.this.pageLoads.get(markIndex).enabled = true;
                            break;
                        } else {
                            markIndex++;
                        }
                    }
                    // Give the page time to render, then hand its HTML to the OUTPUT bridge
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Skipped when the fragment was detached during the 2000 ms wait.
                            if (DownloadFragment.this.activity != null) {
                                DownloadFragment.this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // innerHTML leaves out the html element itself, so the
                                        // markup is wrapped in html tags again before it is passed
                                        // to OnHtml.
                                        webView.loadUrl("javascript:window.OUTPUT.OnHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                                    }
                                });
                            }
                        }
                    }, 2000);
                }
            }
        });
        // A page counts as usable when its HTML contains "full_name" or "username", or
        // ActivityLogin is in the foreground. Otherwise QW3 is cleared and the login screen opens
        // with request 14, and an OK result from it reloads pageUrl. The URL passed to AnalyzeTask
        // is the requested URL, not the finished one, so it matches the row keyed by that URL.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void OnHtml(String html) {
                // Bridge methods are called on a WebView thread, not the UI thread; nothing
                // happens while the fragment is detached or not yet resumed.
                if (DownloadFragment.resumed && DownloadFragment.this.activity != null) {
                    if (html.contains("full_name") || html.contains("username") || ActivityLogin.isForeground) {
                        new AnalyzeTask(requestedUrl, html).execute();
                    } else {
                        if (DownloadFragment.this.prefs != null) {
                            DownloadFragment.this.prefs.putBoolean("QW3", false);
                        }
                        DownloadFragment.this.startActivityForResult(new Intent(DownloadFragment.this.activity, ActivityLogin.class), 14);
                    }
                }
            }
        }, "OUTPUT");
        // The pageLoads entry is added after loadUrl; loading is asynchronous, so the entry
        // already exists when onPageFinished runs on the UI thread.
        webView.loadUrl(requestedUrl);
        Setting setting = new Setting();
        setting.key = requestedUrl;
        this.pageLoads.add(setting);
    }

    /**
     * True when any page has a url, which AnalyzeTask sets only from a media link or the page's
     * video URL. A null pages list gives false.
     */
    public final boolean hasVideo(int pos) {
        if (this.rows.get(pos).pages != null) {
            List<Page> pages = this.rows.get(pos).pages;

            for (int index = 0; index < pages.size(); index++)
                if (pages.get(index).url != null)
                    return true;
        }

        return false;
    }

    /**
     * Adds a loading row (view type 5) and then reads the database newest first. It stores the
     * count in QW1 and puts a cached ad row from LAST_IN_ROWS at the third saved position.
     */
    public class HistoryLoadTask extends AsyncTask<Void, Void, Void> {
        // Read in the background, added to rows on the UI thread, the only one that changes rows.
        public Cursor query;
        // The DAO of the view that made the task; a view made again meanwhile gets a new one.
        public DownloadDao database = DownloadFragment.this.database;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DownloadInfo loadingRow = new DownloadInfo();
            loadingRow.viewType = 5;
            rows.add(loadingRow);
            adapter.notifyDataSetChanged();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Runs off the UI thread. The database stays open until addHistory closes it together
            // with the cursor.
            database.openDatabase();
            query = database.database.query("Downloads", null,

                null, null, null, null, "_id DESC");
            // The first getCount runs the query.
            query.getCount();
            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. Rows are appended in the cursor's _id DESC
         * order, so the newest saved download comes first. QW1 keeps the stored count.
         */
        public void addHistory() {
            prefs.putInt("QW1", query.getCount());
            if (query.getCount() > 0) {
                query.moveToFirst();
                for (int i = 0; i < query.getCount(); i++) {

                    addRowFromCursor(query, false);
                    query.moveToNext();
                }
            }
            query.close();

            database.database.close();
            String lastAdJson = prefs.prefs.getString("LAST_IN_ROWS", "");
            if (!(lastAdJson == null || "".equals(lastAdJson))) {
                DownloadInfo adRow = parseAdRow(lastAdJson);
                int adPosition = indexOfThirdDownload();
                // The loading row is still in the list at this point. Example: [5,2,2,2] gives 3
                // and becomes [5,2,2,9,2]; removing the loading row later leaves [2,2,9,2], the
                // same placement onBroadcast uses.
                if (adPosition > 0 && adRow != null) {
                    rows.add(adPosition, adRow);
                }
            }

        }

        @Override
        public void onPostExecute(Void result) {

            super.onPostExecute(result);
            // addHistory runs even when the fragment is no longer resumed; only the view updates
            // below need a live context.
            addHistory();
            if (DownloadFragment.resumed && context != null) {
                for (int i = 0; i < rows.size(); i++) {
                    // Only the first loading row is removed.
                    if (rows.get(i).viewType == 5) {
                        rows.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                if (DownloadFragment.resumed && !inYar && rows.size() > 0) {
                    // "last" stays -1 until showAdIfDue first runs. Example: an ad requested at
                    // time T and a load at T+90,000,000 ms exceeds T+86,400,000, so another ad is
                    // requested.
                    long lastShown = prefs.prefs.getLong("last", -1);

                    // At most one ad per day
                    if ((lastShown > 0 && Calendar.getInstance().getTimeInMillis() > lastShown + 86400000) || lastShown == -1) {
                        showAdIfDue();
                    }
                }
                if (rows.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // A URL from the arguments is submitted only once the history is in place, through
                // the same go-button listener used for typed input.
                if (url != null) {
                    urlInput.setText(url);
                    DownloadFragment.this.goButton.performClick();
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Analyses one page URL and prepares its media. The one-argument constructor fetches the page
     * itself; the two-argument one uses HTML already read by loadPage's WebView and sets
     * isPrivate. doInBackground returns 1 when the pages are ready, -1 when MediaHelper reports
     * the page unavailable, and -2 on any failure. onPostExecute turns these results into row view
     * types.
     */
    public class AnalyzeTask extends AsyncTask<Void, String, Integer> {
        public boolean isPrivate = false;
        public String imageUrl;
        public String pageUrl;
        public String videoUrl;
        public String htmlContent;
        public List<Summary> mediaList;
        public AnalyzeTask(String pageUrl) {
            this.pageUrl = pageUrl;
            this.isPrivate = false;
        }



        public AnalyzeTask(String pageUrl, String html) {
            this.htmlContent = html;
            this.pageUrl = pageUrl;
            this.isPrivate = true;
        }



        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (isPrivate) {
                int index = findPageIndex(DownloadFragment.this, pageUrl);
                if (index >= 0) {
                    rows.get(index).viewType = 3;
                    rows.get(index).title = getString(R.string.checking_private_page);
                    adapter.notifyItemChanged(index);
                    return;
                }
                AppUtils.showMessage(getString(R.string.error_occured_in_download_file), activity);
                return;
            }
            DownloadInfo newRow = new DownloadInfo();
            newRow.viewType = 3;
            newRow.title = getString(R.string.analyzing_page);
            // Newlines are stripped from the row URL, as completeDownload also does when it stores
            // the row.
            newRow.pageUrl = pageUrl.replaceAll("\n", "");
            rows.add(0, newRow);
            adapter.notifyItemInserted(0);
            recyclerView.scrollToPosition(0);
            pendingUrls.add(newRow.pageUrl);
        }



        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (DownloadFragment.resumed && context != null) {
                int index = findRowIndex(DownloadFragment.this, pageUrl);
                if (index >= 0) {
                    rows.get(index).title = values[0];
                    adapter.notifyItemChanged(index);
                }
            }
        }

        @Override
        public Integer doInBackground(Void... params) {
            try {
                Document document = Jsoup.parse(isPrivate ? htmlContent : HttpHelper.fetchBody(pageUrl));
                // -1 means the page is unavailable; onPostExecute may then retry it through the
                // WebView.
                if (storage.isPageUnavailable(document, isPrivate)) {
                    return -1;
                }

                String caption = storage.getCaption(document);
                publishProgress(caption);
                // Open Graph meta tags supply the fallback media: og:image for a picture and
                // og:video for a video. When a tag repeats, its last occurrence wins.
                for (Element element : document.getElementsByTag("meta")) {
                    if (element.hasAttr("property")) {
                        String property = element.attr("property");
                        if (property.equals("og:image")) {
                            imageUrl = element.attr("content");
                        } else if (property.equals("og:video")) {
                            videoUrl = element.attr("content");
                        }
                    }
                }

                // Multi-item posts are tried first. When none are found and there is no og:image,
                // the single-post parser is tried, and finding nothing there is a failure.
                mediaList = storage.parseSidecarPosts(document);
                List<Page> pages = new ArrayList<>();
                if (mediaList.size() == 0 && imageUrl == null) {
                    mediaList = storage.parseSinglePost(document);
                    if (mediaList.size() == 0) {
                        return -2;
                    }
                }

                if (mediaList.size() > 0) {
                    for (int index = 0; index < mediaList.size(); index++) {
                        if (mediaList.size() > 1) {
                            // getString needs an attached fragment, so the per-item progress text
                            // is skipped after detaching. Example: the second of three items
                            // formats the text with 2 and 3.
                            if (DownloadFragment.this.isAdded()) {
                                if (mediaList.get(index).link != null) {
                                    publishProgress(getString(R.string.analyzing_video, Integer.valueOf(index + 1), Integer.valueOf(mediaList.size())) + "…" + caption);
                                } else {
                                    publishProgress(getString(R.string.analyzing_image, Integer.valueOf(index + 1), Integer.valueOf(mediaList.size())) + "…" + caption);
                                }
                            }
                        } else {
                            publishProgress(caption);
                        }

                        Page page = new Page();
                        if (mediaList.get(index).link != null) {
                            page.url = mediaList.get(index).link;
                        }

                        // The value from getTitle is kept in mime and is the source passed to
                        // downloadBitmap.
                        page.mime = mediaList.get(index).getTitle();
                        Bitmap bitmap = storage.downloadBitmap(page.mime);
                        // Each bitmap is saved, thumbnailed and reduced to a dominant colour
                        // stored in size, then recycled. One failed download ends the whole task
                        // with -2.
                        if (bitmap != null) {
                            page.path = storage.saveBitmap(bitmap, page.mime);
                            page.label = storage.saveThumbnail(bitmap);
                            page.size = storage.extractDominantColor(bitmap);
                            bitmap.recycle();
                            pages.add(page);
                        } else {
                            return -2;
                        }
                    }
                } else {
                    // No media were parsed, but an og:image exists: it becomes a single page, with
                    // a video link from getVideoUrl when og:video was present.
                    Page page = new Page();
                    if (videoUrl != null) {
                        page.url = storage.getVideoUrl(document);
                        publishProgress(getString(R.string.analyzing_single_video));
                    }
                    page.mime = imageUrl;
                    Bitmap bitmap = storage.downloadBitmap(page.mime);
                    if (bitmap != null) {
                        page.path = storage.saveBitmap(bitmap, page.mime);
                        page.label = storage.saveThumbnail(bitmap);
                        page.size = storage.extractDominantColor(bitmap);
                        bitmap.recycle();
                        pages.add(page);
                    } else {
                        return -2;
                    }
                }
                // The row is looked up again because the list can change while the media download.
                // setProgress gets the parsed item count, which is 0 on the og:image path.
                int rowIndex = findRowIndex(DownloadFragment.this, pageUrl);
                if (rowIndex >= 0) {
                    rows.get(rowIndex).setProgress(mediaList.size());
                    rows.get(rowIndex).title = caption;
                    publishProgress(caption);
                    rows.get(rowIndex).extras = new ArrayList<>();
                    rows.get(rowIndex).setPages(pages);
                }
                return 1;
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
        }


        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (DownloadFragment.resumed && activity != null && isAdded()) {
                // The whole result is ignored while the fragment is paused or detached.
                int outcome = result;
                if (outcome != -2) {
                    if (outcome != -1) {
                        if (outcome == 1) {
                            // Success switches the go button to its clear icon (mode 2) and marks
                            // the row ready (view type 4).
                            DownloadFragment.setMode(DownloadFragment.this, 2);
                            int readyIndex = findRowIndex(DownloadFragment.this, pageUrl);
                            if (readyIndex >= 0) {
                                rows.get(readyIndex).viewType = 4;
                                adapter.notifyItemChanged(readyIndex);
                            }
                            // The pageLoads entry is removed so that a later loadPage of the same
                            // URL extracts the HTML again.
                            if (isPrivate) {
                                int loadIndex = 0;
                                while (true) {
                                    if (loadIndex >= pageLoads.size()) {
                                        break;
                                    } else if (pageUrl.equals(pageLoads.get(loadIndex).key)) {
                                        pageLoads.remove(loadIndex);
                                        break;
                                    } else {
                                        loadIndex++;
                                    }
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (isPrivate) {
                        int privateIndex = findRowIndex(DownloadFragment.this, pageUrl);
                        if (privateIndex >= 0) {
                            rows.get(privateIndex).viewType = 12;
                            adapter.notifyItemChanged(privateIndex);
                            return;
                        }
                        return;
                    } else if (prefs.prefs.getBoolean("QW3", false)) {
                        loadPage(pageUrl);
                        return;
                    } else {
                        int loginIndex = findRowIndex(DownloadFragment.this, pageUrl);
                        if (loginIndex >= 0) {
                            rows.get(loginIndex).viewType = 14;
                            adapter.notifyItemChanged(loginIndex);
                            return;
                        }
                        return;
                    }
                } else {
                    // Failure removes the row and its pending URL and shows the error message;
                    // nothing changes if the row is already gone.
                    int failedIndex = findRowIndex(DownloadFragment.this, pageUrl);
                    if (failedIndex >= 0) {
                        removePendingUrl(pageUrl);
                        rows.remove(failedIndex);
                        adapter.notifyItemRemoved(failedIndex);
                        AppUtils.showMessage(getString(R.string.error_occured_in_download_file), activity);
                        return;
                    }
                    return;
                }
            }
        }
    }

    public static ImageView getGoButton(DownloadFragment downloadFragment) {
        return downloadFragment.goButton;
    }

    /**
     * Mode 2 shows the clear icon and any other value shows the download icon. activity must be
     * attached.
     */
    public static void setMode(DownloadFragment downloadFragment, int newMode) {
        downloadFragment.mode = newMode;
        if (newMode == 2) {
            downloadFragment.goButton.setImageDrawable(ContextCompat.getDrawable(downloadFragment.activity, R.drawable.dg_ic_clear_black_24dp));
        } else {
            downloadFragment.goButton.setImageDrawable(ContextCompat.getDrawable(downloadFragment.activity, R.drawable.dg_ic_file_download_black_24dp));
        }
    }

    /**
     * The arguments are read in onResume: isInYar sets inYar, and url is submitted once the screen
     * is ready.
     */
    public static DownloadFragment newInstance(boolean inYar, String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isInYar", inYar);
        bundle.putString("url", url);
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
