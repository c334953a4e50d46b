/*
 * Reads the wrapped view's window location again on every call, so the results follow the view if
 * it moves. An unattached or unlaid-out view reports zeros.
 */
package app.util.showcase.target;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * The view a dialog points at, with its centre and bounds in window coordinates.
 */
public class ViewHighlightTarget {
    public final View view;

    public ViewHighlightTarget(View view) {
        this.view = view;
    }

    public Point getPoint() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Halves use integer division: a view at (40, 300) sized 101 by 50 gives (90, 325).
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    public Rect getBounds() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
