/*
 * Binds a list of Page items into grid cells of downloaded media for the DownloadFragment host.
 * Each bind loads a thumbnail with Picasso, shows the video overlay only for pages that have a
 * url, and colours the cell with the page's size value. It also attaches an open-on-click listener
 * and a share-on-long-click listener. Those listeners read the public fields activity, host,
 * fileHelper and timeStamp, so these must be set before any bind.
 */
package app.downloads.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.data.DatabaseHelper;
import app.torvavan.ui.DownloadFragment;
import app.instagram.media.MediaHelper;
import app.model.Page;

import java.io.File;
import java.util.List;

public class DownloadedGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public DownloadFragment host;
    public List<Page> items;
    public MediaHelper fileHelper;
    /**
     * Passed unchanged to host.openPlayer on every cell click, so every cell in one adapter opens
     * the same player entry.
     */
    public long timeStamp;

    public class GridViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public ImageView thumbnail;
        public RelativeLayout videoLayout;

        public GridViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.cl);
            // The view with id progress serves as the thumbnail image.
            this.thumbnail = view.findViewById(R.id.progress);
            this.videoLayout = view.findViewById(R.id.rl_video);
        }
    }

    public DownloadedGridAdapter(List<Page> list, DownloadFragment downloadFragment, Activity activity, long timeStamp) {
        this.items = list;
        this.host = downloadFragment;
        this.activity = activity;
        // Opening the helper creates or upgrades the database.
        new DatabaseHelper(activity);
        this.fileHelper = new MediaHelper(activity);
        this.timeStamp = timeStamp;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RequestCreator imageRequest;
        GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
        Page page = this.items.get(position);
        // A null name shows the broken-image drawable; otherwise the image is read from the file
        // at page.label.
        if (page.name != null) {
            imageRequest = Picasso.get().load(new File(page.label));
        } else {
            imageRequest = Picasso.get().load(R.drawable.dg_ic_broken_image_black_24dp);
        }
        imageRequest.into(gridViewHolder.thumbnail, null);
        int visibility = View.VISIBLE;
        // Pages without a url hide the video overlay, and View.GONE also removes the space it
        // takes.
        if (page.url == null) {
            visibility = View.GONE;
        }
        gridViewHolder.videoLayout.setVisibility(visibility);
        // size is passed as a packed ARGB colour int.
        gridViewHolder.container.setBackgroundColor(page.size);
        gridViewHolder.container.setOnClickListener(new OpenDownloadClickListener(this, page));
        gridViewHolder.container.setOnLongClickListener(new DeleteFileLongClickListener(this, page));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GridViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dg_list_row_downloaded_grid, viewGroup, false));
    }
}
