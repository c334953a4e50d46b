/*
 * Pans and zooms an ImageView by editing the matrix held on ActivityPlay. Each gesture starts from
 * savedMatrix, and every event ends by applying the current matrix to the view. A down records the
 * start point and enters drag mode. A second finger records the spacing and midpoint and enters
 * zoom mode when the spacing is over 5. Lifting any finger returns to idle.
 */
package app.play;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ellatro.indown.activity.ActivityPlay;

// Drag with one finger, pinch-zoom with two, applied through the image matrix.
public class ImageTouchListener implements View.OnTouchListener {
    public final ActivityPlay activity;

    public ImageTouchListener(final ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        final ImageView imageView = (ImageView) view;
        // The view draws with its image matrix only in MATRIX scale type, so it is set on each
        // touch.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        ActivityPlay.handleTouch(this.activity, motionEvent);
        // Masking drops the pointer index. Mode 1 drags, mode 2 zooms and mode 0 is idle.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                // The view's current matrix is taken as the start, so the first drag begins from
                // the image as it is shown.
                this.activity.matrix.set(imageView.getImageMatrix());
                this.activity.savedMatrix.set(this.activity.matrix);
                this.activity.start.set(motionEvent.getX(), motionEvent.getY());
                this.activity.mode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.activity.oldDist = this.activity.spacing(motionEvent);
                // Fingers 5 or less apart are ignored, which keeps the scale ratio from dividing
                // by a tiny oldDist.
                if (this.activity.oldDist > 5.0f) {
                    this.activity.savedMatrix.set(this.activity.matrix);
                    this.activity.midPoint(this.activity.mid, motionEvent);
                    this.activity.mode = 2;
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger, even one of two, ends both drag and zoom until a new
                // first-finger down.
                this.activity.mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.activity.mode == 1) {
                    // Resetting to savedMatrix on each move makes the offset absolute from the
                    // start point. For example, a move from (100,100) to (130,90) translates by
                    // (30,-10) in total, not per event.
                    this.activity.matrix.set(this.activity.savedMatrix);
                    this.activity.matrix
                            .postTranslate(motionEvent.getX() - this.activity.start
                                            .x,
                                    motionEvent.getY() - this.activity.start
                                            .y);
                    break;
                } else if (this.activity.mode == 2) {
                    final float newDist = this.activity.spacing(motionEvent);
                    if (newDist > 5.0f) {
                        this.activity.matrix.set(this.activity.savedMatrix);
                        // The scale factor is newDist/oldDist around the midpoint; fingers 200
                        // apart at the start and 300 now give 1.5.
                        this.activity.matrix
                                .postScale(newDist / this.activity.oldDist,
                                        newDist / this.activity.oldDist,
                                        this.activity.mid.x,
                                        this.activity.mid.y);
                        break;
                    }
                    break;
                }
                break;
        }
        imageView.setImageMatrix(this.activity.matrix);
        return true;
    }
}
