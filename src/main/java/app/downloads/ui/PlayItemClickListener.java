/*
 * Handles a tap on a PlayAdapter cell: it looks up the page at the holder's current adapter
 * position when clicked and passes it to ActivityPlay.showItem.
 */
package app.downloads.ui;

import android.view.View;

public class PlayItemClickListener implements View.OnClickListener {
    public final PlayAdapter adapter;
    public final PlayAdapter.PlayViewHolder holder;

    @Override
    public void onClick(View view) {
        this.adapter.activity.showItem(this.adapter.items.get(this.holder.getAdapterPosition()));
    }

    public PlayItemClickListener(PlayAdapter playAdapter, PlayAdapter.PlayViewHolder playViewHolder) {
        this.adapter = playAdapter;
        this.holder = playViewHolder;
    }
}
