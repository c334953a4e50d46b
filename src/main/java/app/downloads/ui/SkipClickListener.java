package app.downloads.ui;

import android.view.View;

public class SkipClickListener
        implements View.OnClickListener {
    public final DownloadsAdapter adapter;
    public final DownloadsAdapter.SkipViewHolder holder;

    public SkipClickListener(DownloadsAdapter adapter, DownloadsAdapter.SkipViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onClick(View v) {
        // The item is removed first, then notifyItemRemoved is called with the same holder position.
        this.adapter.items.remove(this.holder.getAdapterPosition());
        this.adapter.notifyItemRemoved(this.holder.getAdapterPosition());
    }
}
