/*
 * The radius is mutable and shared: QueuedDialog calls fitTo once in show(), then reads radius
 * again in onLayout and dispatchDraw.
 */
package app.util.showcase.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * The round hole cut into the mask over the target.
 */
public class RoundShape {
    public int radius;

    public RoundShape(int radius) {
        this.radius = radius;
    }

    /**
     * Grows the circle to pass through the corners of the target's bounds; it never shrinks.
     */
    public void fitTo(Rect bounds) {
        // Example: bounds of 120 by 90 have a diagonal of 150, so a radius of 10 becomes 75; a
        // later fit to 40 by 30 gives 25 and keeps 75.
        radius = Math.max(radius, (int) (Math.hypot(bounds.width(), bounds.height()) / 2));
    }

    public void draw(Canvas canvas, Paint paint, Point center) {
        canvas.drawCircle(center.x, center.y, radius, paint);
    }
}
