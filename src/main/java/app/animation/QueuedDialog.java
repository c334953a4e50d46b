/*
 * Builds a full-window showcase overlay in code. The constructor assembles a column of title,
 * content and dismiss texts; a caller then sets the target, shape, animator and DialogSlot config,
 * and show(activity) attaches the overlay after the delay. Drawing fills an offscreen layer with
 * the mask colour and clears a circle at holeCenter(). onLayout uses the same point to place the
 * text column above or below that circle. target, shape and animationFactory are dereferenced
 * without null checks, so show() needs all three set first. A dismiss tap reverses the animation,
 * detaches the view and reports to detachedListener.
 */
package app.animation;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.showcase.shape.RoundShape;
import app.util.showcase.target.ViewHighlightTarget;

/**
 * A showcase overlay: it covers the activity with the mask colour, leaves a round hole over the
 * target and shows a title, a content text and a dismiss text. Tapping the dismiss text plays the
 * hide animation, removes the overlay and tells the detached listener.
 */
public class QueuedDialog extends FrameLayout implements View.OnClickListener {
    public ViewHighlightTarget target;
    public RoundShape shape;
    /**
     * Smallest radius of the hole, in pixels; the shape grows it to cover the target.
     */
    public int radius = 10;
    public RevealAnimation animationFactory;
    /**
     * Selects the fade animator over the reveal one.
     */
    public boolean fadeOut = false;
    public long delay = 0;
    public long fadeDuration = 300;
    /**
     * Translucent black until setConfig runs; setConfig always replaces it with the slot's value,
     * even a slot's unset 0.
     */
    public int maskColor = Color.parseColor("#cc000000");
    public boolean overlayEnabled = false;
    public DetachedListener detachedListener;
    public LinearLayout textLayout;
    public TextView titleText, contentText, dismissText;
    public Paint holePaint;

    public QueuedDialog(Activity activity) {
        super(activity);
        // Touches stop here, so the views under the mask can't be used while it shows.
        setClickable(true);
        holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR turns every pixel the paint covers transparent whatever its colour, so drawing the
        // shape with it erases the mask inside the circle.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 24dp in pixels for the current density, for example 72 at a density of 3.0; the dismiss
        // text gets half of it as its top spacing.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(padding, padding, padding, padding);
        titleText = new TextView(activity);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        contentText = new TextView(activity);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissText = new TextView(activity);
        dismissText.setTextColor(Color.WHITE);
        dismissText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismissText.setTypeface(Typeface.DEFAULT_BOLD);
        dismissText.setPadding(0, padding / 2, 0, 0);
        dismissText.setOnClickListener(this);
        textLayout.addView(titleText);
        textLayout.addView(contentText);
        textLayout.addView(dismissText);
        // textLayout is the only child, and onLayout sets its position directly, so FrameLayout
        // gravity has no effect on it.
        addView(textLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static void applyTitle(QueuedDialog dialog, CharSequence text) {
        dialog.titleText.setText(text);
        // A null or empty title is set to GONE so it takes no space; the content and dismiss texts
        // stay visible even when empty.
        dialog.titleText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static void applyContentText(QueuedDialog dialog, CharSequence text) {
        dialog.contentText.setText(text);
    }

    public static void applyDismissText(QueuedDialog dialog, CharSequence text) {
        dialog.dismissText.setText(text);
    }

    public void setTarget(ViewHighlightTarget target) {
        this.target = target;
    }

    public void setShape(RoundShape shape) {
        this.shape = shape;
    }

    public void setAnimationFactory(RevealAnimation animationFactory) {
        this.animationFactory = animationFactory;
    }

    public void setDetachedListener(DetachedListener detachedListener) {
        this.detachedListener = detachedListener;
    }

    /**
     * Call before show(). show() reads delay when it posts, and the other values are read later
     * while animating and drawing.
     */
    public void setConfig(DialogSlot slot) {
        this.delay = slot.delay;
        this.maskColor = slot.maskColor;
        this.dismissText.setTextColor(slot.accentColor);
        this.overlayEnabled = slot.overlayEnabled;
        this.fadeDuration = slot.fadeDuration;
    }

    /**
     * After the delay, adds the overlay over the window (or only over the content) and plays the
     * show animation once it is laid out.
     */
    public void show(final Activity activity) {
        // new Handler() binds to the calling thread's Looper, so show() has to be called on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                // Under android.R.id.content the overlay stays inside the content area; on the
                // decor view it also covers the system bars.
                ViewGroup parent = overlayEnabled ? decorView : (ViewGroup) decorView.findViewById(android.R.id.content);
                // Only the width and height of these window-coordinate bounds matter to fitTo, so
                // the overlay's own offset does not change the radius.
                shape.fitTo(target.getBounds());
                // The overlay is added invisible so nothing flashes before the animator starts;
                // the show callback turns it visible.
                setVisibility(View.INVISIBLE);
                parent.addView(QueuedDialog.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Posting lets the new child be laid out before holeCenter() reads its window
                // location.
                post(new Runnable() {
                    @Override
                    public void run() {
                        animationFactory.show(QueuedDialog.this, holeCenter(), fadeDuration, new RevealAnimation.ShowCallback() {
                            @Override
                            public void onShowAnimationStart() {
                                setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }, delay);
    }

    @Override
    public void onClick(View view) {
        // Only dismissText has this listener, so tapping the mask itself does not dismiss.
        animationFactory.hide(this, holeCenter(), fadeDuration, new RevealAnimation.HideCallback() {
            @Override
            public void onHideAnimationEnd() {
                setVisibility(View.INVISIBLE);
                ((ViewGroup) getParent()).removeView(QueuedDialog.this);
                if (detachedListener != null) {
                    // The listener is optional; this path always reports true.
                    detachedListener.onDialogClosed(QueuedDialog.this, true);
                }
            }
        });
    }

    /**
     * The target's centre in this overlay's coordinates.
     */
    public Point holeCenter() {
        // getPoint() returns a new Point on each call, so offsetting it changes no shared state.
        // Example: a target centred at (200, 900) in an overlay placed at (0, 75) gives (200,
        // 825).
        Point point = target.getPoint();
        int[] location = new int[2];
        getLocationInWindow(location);
        point.offset(-location[0], -location[1]);
        return point;
    }

    /**
     * The texts go above the hole when the target is in the lower half, below it otherwise.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Point center = holeCenter();
        // The height comes from FrameLayout's measure pass; the width is forced to the overlay's
        // full width.
        int height = textLayout.getMeasuredHeight();
        // Example: an overlay 2000 high, centre y 1500 (past the midpoint 1000), radius 80 and
        // text height 300 put the text at 1120 to 1420, ending at the circle's top. A centre at y
        // 400 would put it at 480, just below the circle.
        int textTop = center.y > (bottom - top) / 2 ? center.y - shape.radius - height : center.y + shape.radius;
        textLayout.layout(0, textTop, right - left, textTop + height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer confines the CLEAR circle to this view's own pixels; once it is restored, the
        // cleared area lets the views behind show through.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColor);
        shape.draw(canvas, holePaint, holeCenter());
        canvas.restoreToCount(layer);
        // Children draw after the layer is restored, so the texts sit over the mask and are never
        // cut by the hole.
        super.dispatchDraw(canvas);
    }
}
