/*
 * Fills the list on ActivityPlay with Page items. Each cell shows a Picasso thumbnail, a video
 * overlay for pages with a url, and a background colour taken from the page's size. A tap goes
 * through PlayItemClickListener, which reads the holder's current position and passes that page to
 * activity.showItem. Binding follows the same steps as DownloadedGridAdapter, but with a different
 * row layout and no long-press action.
 */
package app.downloads.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.ellatro.indown.activity.ActivityPlay;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Page;

import java.io.File;
import java.util.List;

public class PlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ActivityPlay activity;
    public List<Page> items;

    public class PlayViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public ImageView thumbnail;
        public RelativeLayout videoLayout;

        public PlayViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.cl);
            this.thumbnail = view.findViewById(R.id.progress);
            this.videoLayout = view.findViewById(R.id.rl_video);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RequestCreator imageRequest;
        PlayViewHolder playViewHolder = (PlayViewHolder) viewHolder;
        Page page = this.items.get(position);
        if (page.name != null) {
            // A non-null name selects the file at page.label as the thumbnail source; a null name
            // falls back to the broken-image drawable.
            imageRequest = Picasso.get().load(new File(page.label));
        } else {
            imageRequest = Picasso.get().load(R.drawable.dg_ic_broken_image_black_24dp);
        }
        imageRequest.into(playViewHolder.thumbnail, null);
        int visibility = View.VISIBLE;
        if (page.url == null) {
            visibility = View.GONE;
        }
        playViewHolder.videoLayout.setVisibility(visibility);
        playViewHolder.container.setBackgroundColor(page.size);
        // The listener keeps the holder instead of the position, so a cell that has moved still
        // finds its current item when tapped.
        playViewHolder.container.setOnClickListener(new PlayItemClickListener(this, playViewHolder));
    }

    public PlayAdapter(List<Page> list, ActivityPlay activityPlay) {
        this.items = list;
        this.activity = activityPlay;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PlayViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dg_list_row_play, viewGroup, false));
    }
}
