/*
 * Backs the downloads RecyclerView. Each DownloadInfo in items carries a viewType that picks one
 * of eleven row layouts and holders, and onBindViewHolder fills those rows in. A downloading row
 * starts its FileDownloader task once, guarded by the item's started flag, and keeps the returned
 * id in downloadId so later binds and DeleteClickListener can reach the task. A multi-page
 * download moves through loadThumbnail, which turns pages into extras one at a time. When no pages
 * are left, loadThumbnail turns the item into a downloaded row and stores it through DownloadDao.
 * The list, DAO, host fragment and MediaHelper are public fields that the listener classes in this
 * package read and change.
 */
package app.downloads.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.melledex.Views.AATextView;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.squareup.picasso.Picasso;

import app.data.DownloadDao;
import app.torvavan.ui.DownloadFragment;
import app.instagram.media.AppFolders;
import app.instagram.media.GridSpacingItemDecoration;
import app.instagram.media.MediaHelper;
import app.model.DownloadInfo;
import app.model.Page;
import app.model.Preview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The listener classes read and remove entries by position. Whoever changes this list must
     * follow up with the matching notify call.
     */
    public List<DownloadInfo> items;
    public DownloadFragment host;
    public DownloadDao database;
    public Context context;
    public MediaHelper fileHelper;
    /**
     * Set from AppFolders.appFolderPath and passed as the path argument of
     * FileDownloader.getStatus when a single download is bound.
     */
    public String downloadKey;
    public Activity activity;

    public DownloadsAdapter(List<DownloadInfo> items, DownloadFragment host, Activity activity, Context context) {
        this.items = items;
        this.host = host;
        // Each adapter makes its own DownloadDao from the given context.
        this.database = new DownloadDao(context);
        this.context = context;
        this.activity = activity;
        this.fileHelper = new MediaHelper(context);
        this.downloadKey = AppFolders.appFolderPath;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is stored on the item, so changing item.viewType and notifying, as
        // loadThumbnail does, switches the row to another layout.
        return this.items.get(position).viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case inflates its own row layout without attaching it to the parent, as
        // RecyclerView requires.
        switch (viewType) {
            case 9:
                return new AdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_ad, parent, false));
            case 2:
                return new DownloadedViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_downloaded, parent, false));
            case 12:
                return new SkipViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_private, parent, false));
            case 4:
                return new PreviewViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_preview, parent, false));
            case 6:
                return new DownloadingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_downloading, parent, false));
            case 7:
                return new DownloadingMultipleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_downloading_multiple, parent, false));
            case 8:
                return new DownloadedMultipleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_downloaded_multiple, parent, false));
            case 14:
                return new LoginViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_private_login, parent, false));
            case 5:
                return new LoadingFilesViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_loading_files, parent, false));
            case 3:
                return new FetchingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_fetching, parent, false));
            case 13:
                return new HelpViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dg_list_row_help, parent, false));
            // Any other type falls through to return null, so items may only carry the types
            // listed above.
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Switches on the same item viewType that chose the holder, which keeps each cast below
        // matched to the holder created for that type.
        switch (items.get(position).viewType) {
            case 9:
                final Preview preview = items.get(position).preview;
                final AdViewHolder viewHolder = (AdViewHolder) holder;
                viewHolder.header.setText(preview.title);
                viewHolder.details.setText(preview.details);

                // Picasso loads the ad thumbnail with no callback, so a failed load is not
                // reported here.
                Picasso.get().load(preview.thumbnail).into(viewHolder.thumbnail, null);
                viewHolder.card.setOnClickListener(new UrlClickListener(this, preview));
                break;
            case 4:
                final PreviewViewHolder previewHolder = (PreviewViewHolder) holder;
                final DownloadInfo item = items.get(previewHolder.getAdapterPosition());
                // The preview needs at least one page. The first page supplies the thumbnail file
                // path, the card color and the video URL.
                final Page mediaFile = items.get(previewHolder.getAdapterPosition()).pages.get(0);
                final String mediaFileUrl = mediaFile.url;
                final boolean isMultiple = item.pages.size() > 1;
                Picasso.get().load(new File(mediaFile.path)).into(previewHolder.progressIcon, null);

                // The page's size field is passed as an ARGB color int here, as it also is for the
                // downloaded row.
                previewHolder.card.setCardBackgroundColor(mediaFile.size);
                previewHolder.downloadLayout.setOnClickListener(new DownloadClickListener(this, item));
                // Several pages give "save files"; a single page with a url gives "save video" and
                // shows the video badge; any other page gives "save picture".
                if (isMultiple) {
                    previewHolder.videoLayout.setVisibility(View.GONE);
                    previewHolder.downloadText.setText(host.getString(R.string.save_files));
                } else if (mediaFileUrl != null) {
                    previewHolder.videoLayout.setVisibility(View.VISIBLE);
                    previewHolder.downloadText.setText(host.getText(R.string.save_video));
                } else {
                    previewHolder.videoLayout.setVisibility(View.GONE);
                    previewHolder.downloadText.setText(host.getString(R.string.save_picture));
                }
                /* Show the multiple icon */
                boolean hasMultiple = item.pages.size() > 1;
                if (hasMultiple)
                    previewHolder.galleryImage.setVisibility(View.VISIBLE);
                else
                    previewHolder.galleryImage.setVisibility(View.GONE);
                break;
            case 3:
                FetchingViewHolder fetchingViewHolder = (FetchingViewHolder) holder;
                fetchingViewHolder.title.setText(items.get(position).title);
                break;
            case 8:
                final DownloadedMultipleViewHolder downloadedGroupHolder = (DownloadedMultipleViewHolder) holder;
                DownloadInfo groupInfo = items.get(position);
                downloadedGroupHolder.title.setText(groupInfo.title);
                downloadedGroupHolder.url.setText(groupInfo.pageUrl);
                // The grid shows the item's extras, which are the pages already saved, along with
                // the timestamp that identifies the item's database row.
                DownloadedGridAdapter adapter = new DownloadedGridAdapter(groupInfo.extras, host,
                        activity, items.get(downloadedGroupHolder.getAdapterPosition()).timestamp);

                DisplayMetrics displayMetrics = fileHelper.context.getResources().getDisplayMetrics();
                // widthPixels / density gives the width in dp. For example, 1080 px at density 3.0
                // is 360 dp, and 360 / 64 + 0.5 = 6.125, which the cast makes 6 columns. Each
                // column is then about 64 dp, with the + 0.5 rounding to the nearest count.
                float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

                GridLayoutManager layoutManager = new GridLayoutManager(activity, (int) (dpWidth
                        / 64.0F + 0.5));

                downloadedGroupHolder.list.setHasFixedSize(true);
                downloadedGroupHolder.list.setLayoutManager(layoutManager);
                downloadedGroupHolder.list.setAdapter(adapter);

                /* Add more menu to the icon */
                PopupMenu popupMenu = new PopupMenu(activity, downloadedGroupHolder.moreButton);
                popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
                // Menu items 0 and 1 are hidden and item 2 is renamed delete_all, so this group
                // row offers a single entry.
                popupMenu.getMenu().getItem(0).setVisible(false);
                popupMenu.getMenu().getItem(1).setVisible(false);
                popupMenu.getMenu().getItem(2).setTitle(R.string.delete_all);
                popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this, downloadedGroupHolder));

                downloadedGroupHolder.moreButton.setOnClickListener(new MenuShowClickListener(this, popupMenu));
                break;
            case 7:
                final DownloadingMultipleViewHolder downloadingGroupHolder = (DownloadingMultipleViewHolder) holder;
                DownloadInfo downloadInfo = items.get(position);

                // extras stays null until loadThumbnail saves the first page. Until then the grid
                // gets an empty list and is hidden.
                List<Page> mediaFiles = downloadInfo.extras != null ? downloadInfo.extras : new ArrayList<>();
                List<Page> pages = downloadInfo.pages;
                DownloadedGridAdapter downloadingAdapter = new DownloadedGridAdapter(mediaFiles, host, activity,
                        items.get(downloadingGroupHolder.getAdapterPosition()).timestamp);
                if (downloadInfo.extras != null)
                    downloadingGroupHolder.list.setVisibility(View.VISIBLE);
                else
                    downloadingGroupHolder.list.setVisibility(View.GONE);
                String pageUrl = downloadInfo.pageUrl;

                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "instayar");
                // mkdir creates only the last folder level and its result is not used.
                if (!folder.exists())
                    folder.mkdir();
                /* start the download only once */
                if (!downloadInfo.started) {
                    downloadInfo.started = true;
                    String url = pages.get(0).url;
                    // With a url, the first page is downloaded and RetryDownloadCallback receives
                    // the holder and page URL. Without one, the page is a local file and
                    // loadThumbnail handles it at once.
                    if (url != null) {
                        BaseDownloadTask task = FileDownloader.getImpl().create(url);
                        // The file is saved under FileDownloadUtils.getDefaultSaveRootPath(),
                        // named by fileHelper.fileNameFromUrl.
                        task.setPath(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + fileHelper.fileNameFromUrl(url));
                        task.setListener(new RetryDownloadCallback(this, downloadingGroupHolder, pageUrl));
                        int downloadId = task.start();
                        // The returned id is kept in downloadId. The re-attach check in the
                        // single-download case and DeleteClickListener read it back from there.
                        items.get(position).downloadId = downloadId;
                    } else
                        loadThumbnail(position, downloadingGroupHolder, pageUrl);
                }
                GridLayoutManager downloadingLayoutManager = new GridLayoutManager(context, 4);
                // A rebound row replaces its spacing instead of adding another.
                if (downloadingGroupHolder.list.getItemDecorationCount() > 0) downloadingGroupHolder.list.removeItemDecorationAt(0);
                downloadingGroupHolder.list.addItemDecoration(new GridSpacingItemDecoration(4,
                        context.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_width)));
                downloadingGroupHolder.list.setHasFixedSize(true);
                downloadingGroupHolder.list.setLayoutManager(downloadingLayoutManager);
                downloadingGroupHolder.list.setAdapter(downloadingAdapter);
                // The count is the saved extras plus the one in progress. For example, 2 saved
                // pages show 3, along with the item's progress value.
                downloadingGroupHolder.title.setText(host.getString(R.string.downloading_video, mediaFiles.size() + 1, downloadInfo.progress));
                downloadingGroupHolder.url.setText(pageUrl);
                break;
            case 14:
                final LoginViewHolder loginViewHolder = (LoginViewHolder) holder;
                loginViewHolder.loginButton.setOnClickListener(new LoginClickListener(this, loginViewHolder));
                break;
            case 12:
                final SkipViewHolder skipViewHolder = (SkipViewHolder) holder;
                skipViewHolder.skipButton.setOnClickListener(new SkipClickListener(this, skipViewHolder));
                break;
            case 6:
                final DownloadingViewHolder downloadingHolder = (DownloadingViewHolder) holder;
                DownloadInfo downloadingItem = items.get(position);
                File downloadFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "instayar");
                if (!downloadFolder.exists())
                    downloadFolder.mkdir();
                /* start the download only once */
                if (!downloadingItem.started) {
                    downloadingItem.started = true;
                    // This case expects pages.get(0).url to be set, because create is called with
                    // it directly.
                    String url = downloadingItem.pages.get(0).url;
                    BaseDownloadTask task = FileDownloader.getImpl().create(url);
                    task.setPath(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + fileHelper.fileNameFromUrl(url));
                    task.setListener(new DownloadProgressCallback(this, downloadingHolder));
                    int downloadId = task.start();
                    items.get(position).downloadId = downloadId;
                }
                /* Re-attach the listener to a download that is still running */
                if (FileDownloader.getImpl().getStatus(items.get(position).downloadId, downloadKey) == FileDownloadStatus.progress)
                    FileDownloader.getImpl().replaceListener(items.get(position).downloadId, new DownloadProgressCallback(this, downloadingHolder));
                // The cancel listener keeps the position that was passed to this bind.
                downloadingHolder.cancelButton.setOnClickListener(new DeleteClickListener(this, position));
                break;
            case 2:
                final DownloadedViewHolder downloadedViewHolder = (DownloadedViewHolder) holder;
                DownloadInfo downloadedInfo = items.get(position);
                // A downloaded row needs at least one entry in extras. The first entry supplies
                // the thumbnail path (label), the video url and the background color (size).
                Page localMediaFile = downloadedInfo.extras.get(0);
                final String bitmapPath = localMediaFile.label;
                if (bitmapPath != null) {
                    File file = new File(bitmapPath);
                    Picasso.get().load(file).into(downloadedViewHolder.thumbnail, null);
                } else
                    downloadedViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dg_ic_broken_image_black_24dp));
                downloadedViewHolder.title.setText(downloadedInfo.title);
                downloadedViewHolder.url.setText(downloadedInfo.pageUrl);

                /* Show or Hide video layout */
                if (localMediaFile.url != null)
                    downloadedViewHolder.videoLayout.setVisibility(View.VISIBLE);
                else
                    downloadedViewHolder.videoLayout.setVisibility(View.GONE);

                /* Show the multiple icon */
                if (downloadedInfo.multiple)
                    downloadedViewHolder.multipleIcon.setVisibility(View.VISIBLE);
                else
                    downloadedViewHolder.multipleIcon.setVisibility(View.GONE);
                int bitmapColor = localMediaFile.size;
                // A size of 0 leaves the layout's own background in place.
                if (bitmapColor != 0)
                    downloadedViewHolder.thumbnail.setBackgroundColor(bitmapColor);
                /* Play the background transition and reverse it after a short delay */
                if (items.get(position).highlighted) {
                    final TransitionDrawable transition = (TransitionDrawable) downloadedViewHolder.container.getBackground();
                    transition.startTransition(1000);
                    items.get(position).highlighted = false;
                    new Handler().postDelayed(new ReverseTransitionTask(this, transition), 2000);
                }
                PopupMenu moreMenu = new PopupMenu(activity, downloadedViewHolder.moreButton);
                moreMenu.getMenuInflater().inflate(R.menu.menu_more, moreMenu.getMenu());
                // A null or empty url labels the first menu item "open"; any other url labels it
                // "play video".
                if (localMediaFile.url != null && !localMediaFile.url.equals(""))
                    moreMenu.getMenu().getItem(0).setTitle(R.string.play_video);
                else
                    moreMenu.getMenu().getItem(0).setTitle(R.string.open);
                moreMenu.setOnMenuItemClickListener(
                        new DownloadedMenuItemClickListener(this, localMediaFile, downloadedViewHolder));
                // A tap on the row goes to OpenFileClickListener. The more button shows the menu
                // built above, whose clicks go to DownloadedMenuItemClickListener.
                downloadedViewHolder.container.setOnClickListener(new OpenFileClickListener(this, localMediaFile, downloadedViewHolder));
                downloadedViewHolder.moreButton.setOnClickListener(new MenuOpenClickListener(this, moreMenu));
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a null path or for a file that does not exist.
     */
    public final void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DownloadedViewHolder
            extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public ImageView thumbnail;
        public ImageView moreButton;
        public ImageView multipleIcon;
        public AATextView title;
        public AATextView url;
        public RelativeLayout videoLayout;

        public DownloadedViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.cl);
            // In this layout the thumbnail image uses the view id progress.
            this.thumbnail = view.findViewById(R.id.progress);
            this.moreButton = view.findViewById(R.id.iv_more);
            this.multipleIcon = view.findViewById(R.id.iv_multiple);
            this.title = view.findViewById(R.id.tv_title);
            this.url = view.findViewById(R.id.tv_url);
            this.videoLayout = view.findViewById(R.id.rl_video);
        }
    }

    public class DownloadingMultipleViewHolder
            extends RecyclerView.ViewHolder {
        public AATextView title;
        public AATextView progressText;
        public AATextView url;
        public ProgressBar progressBar;
        public RecyclerView list;

        public DownloadingMultipleViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.tv_title);
            this.progressText = view.findViewById(R.id.tv_progress);
            this.url = view.findViewById(R.id.tv_url);

            this.progressBar = view.findViewById(R.id.progress);
            list = view.findViewById(R.id.rv);
        }
    }

    public class DownloadedMultipleViewHolder
            extends RecyclerView.ViewHolder {
        public ImageView moreButton;
        public AATextView title;
        public AATextView url;
        public RecyclerView list;

        public DownloadedMultipleViewHolder(View view) {
            super(view);
            this.moreButton = view.findViewById(R.id.iv_more);
            this.title = view.findViewById(R.id.tv_title);
            this.url = view.findViewById(R.id.tv_url);
            this.list = view.findViewById(R.id.rv);
        }
    }

    /**
     * onBindViewHolder has no case for type 5, so this row shows its layout as inflated.
     */
    public class LoadingFilesViewHolder
            extends RecyclerView.ViewHolder {
        public LoadingFilesViewHolder(View view) {
            super(view);
        }
    }

    public class PreviewViewHolder
            extends RecyclerView.ViewHolder {
        public ImageView progressIcon;
        public ImageView galleryImage;
        public LinearLayout downloadLayout;
        public RelativeLayout videoLayout;
        public CardView card;
        public AATextView downloadText;

        public PreviewViewHolder(View view) {
            super(view);
            // As in the downloaded row, the preview image uses the view id progress.
            this.progressIcon = view.findViewById(R.id.progress);
            this.galleryImage = view.findViewById(R.id.iv_gallery);
            this.downloadLayout = view.findViewById(R.id.ll_download);
            this.videoLayout = view.findViewById(R.id.rl_video);
            this.card = view.findViewById(R.id.cv);
            this.downloadText = view.findViewById(R.id.tv_download);
        }
    }

    public class DownloadingViewHolder
            extends RecyclerView.ViewHolder {
        public AATextView progressText;
        public ProgressBar progressBar;
        public ImageView cancelButton;

        public DownloadingViewHolder(View view) {
            super(view);
            this.progressText = view.findViewById(R.id.tv_progress);
            this.progressBar = view.findViewById(R.id.progress);
            this.cancelButton = view.findViewById(R.id.iv_cancel_dl);
        }
    }

    public class FetchingViewHolder
            extends RecyclerView.ViewHolder {
        public AATextView title;

        public FetchingViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.tv_title);
        }
    }

    public class LoginViewHolder
            extends RecyclerView.ViewHolder {
        public AATextView loginButton;

        public LoginViewHolder(View view) {
            super(view);
            this.loginButton = view.findViewById(R.id.btn_login);
        }
    }

    public class SkipViewHolder
            extends RecyclerView.ViewHolder {
        public AATextView skipButton;

        public SkipViewHolder(View view) {
            super(view);
            this.skipButton = view.findViewById(R.id.btn_skip);
        }
    }

    /**
     * onBindViewHolder has no case for type 13, so this row shows its layout as inflated.
     */
    public class HelpViewHolder
            extends RecyclerView.ViewHolder {
        public HelpViewHolder(View view) {
            super(view);
        }
    }

    public class AdViewHolder
            extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public CardView card;
        public AATextView header;
        public AATextView details;

        public AdViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.iv);
            this.details = view.findViewById(R.id.tv_details);
            this.header = view.findViewById(R.id.tv_header);
            this.card = view.findViewById(R.id.cv_root);
        }
    }

    /**
     * Works through item.pages of a multi-page download, one head page per call. If the head page
     * has a url, it starts a FileDownloader task with a RetryDownloadCallback and returns.
     * Otherwise it treats the page's path as a local file, copies it, saves a thumbnail, appends
     * it to extras, drops it from pages and calls itself again. For example, with pages [local A,
     * local B, remote C], A and B move into extras over two calls, then C starts a task and pages
     * is left as [C].
     */
    public final void loadThumbnail(final int position, DownloadingMultipleViewHolder adapterHolder, final String url) {
        final DownloadInfo item = items.get(position);
        final List<Page> pages = item.pages;
        if (pages.size() == 0) {
            /* All pages are done: show the item as downloaded */
            item.viewType = 2;
            item.multiple = true;
            // When called from onBindViewHolder, url is the item's pageUrl.
            host.removePendingUrl(url);
            DownloadInfo current = items.get(position);
            Page media = current.extras.get(0);
            // The page URL is saved without newlines, and extras are saved as a Gson JSON string.
            // mime and url come from the first saved page, and item.timestamp takes the value that
            // insertDownloadWithVideo returns.
            item.timestamp = database.insertDownloadWithVideo(
                    current.title,
                    current.pageUrl.replaceAll("\n", ""),
                    media.mime,
                    media.url,
                    new Gson().toJson(current.extras));
            notifyItemRangeChanged(position, 1);
        } else {
            String mediaUrl = pages.get(0).url;
            Page media = pages.get(0);
            if (mediaUrl != null) {
                BaseDownloadTask task = FileDownloader.getImpl().create(mediaUrl);
                task.setPath(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + fileHelper.fileNameFromUrl(mediaUrl));
                task.setListener(new RetryDownloadCallback(this, adapterHolder, url));
                int downloadId = task.start();
                items.get(position).downloadId = downloadId;
                // The change notice is posted to the inner list's queue instead of called
                // directly. This method can run from onBindViewHolder, and RecyclerView does not
                // accept change notifications while it is laying out.
                adapterHolder.list.post(new Runnable() {
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {
                File output = new File(media.path);
                if (output.exists()) {
                    String copiedPath = fileHelper.copyToAppDirectory(output);
                    // label gets the saved thumbnail path that the downloaded row loads. name gets
                    // the copy's path, which open, share and delete use.
                    media.label = fileHelper.saveThumbnail(fileHelper.decodeBitmap(output.getPath()));
                    media.name = copiedPath;
                    if (items.get(position).extras == null) items.get(position).extras = new ArrayList<>();
                    items.get(position).extras.add(media);
                    // Removing the head page is what moves the recursion forward, since each call
                    // shortens pages by one until the empty case ends it.
                    items.get(position).pages.remove(0);
                } else {
                    // A missing file is left out of the stored row.
                    items.get(position).pages.remove(0);
                }
                // Any exception from posting the notice is logged, and the recursion goes on
                // regardless.
                try {
                    adapterHolder.list.post(new Runnable() {
                        public void run() {
                            notifyItemChanged(position);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadThumbnail(position, adapterHolder, url);
            }
        }
    }
}
