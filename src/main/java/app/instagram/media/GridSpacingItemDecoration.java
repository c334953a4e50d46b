/*
 * Gives each grid item in a RecyclerView its insets, so that the width left after spanCount items
 * of size spacing is split into spanCount + 1 equal gaps.
 */
package app.instagram.media;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
	public int spanCount;
	public float spacing;

	public GridSpacingItemDecoration(int spanCount, int spacing) {
		this.spanCount = spanCount;
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// item position
		int position = parent.getChildAdapterPosition(view);
		// item column
		int column = position % spanCount;

		float parentWidth = parent.getWidth();

		// the width left after the items is split evenly into spanCount + 1 gaps
		outRect.left = (int) (parentWidth - spacing * spanCount) / (spanCount + 1) - (column * ((int) (parentWidth - spacing * spanCount) / (spanCount + 1))) / spanCount;
		outRect.right = (column + 1) * ((int) (parentWidth - spacing * spanCount) / (spanCount + 1)) / spanCount;
		// Only the first row gets a top inset; every row gets the bottom one, so rows are
		// separated by one gap.
		if (position < spanCount) {
			outRect.top = (int) (parentWidth - spacing * spanCount) / (spanCount + 1); // top spacing for the first row
		}
		outRect.bottom = (int) (parentWidth - spacing * spanCount) / (spanCount + 1);
	}
}
