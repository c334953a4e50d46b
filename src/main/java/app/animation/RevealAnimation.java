/*
 * Contract for circular hide and show animations centred on a point: hide calls back when it
 * finishes, and show calls back when it begins.
 */
package app.animation;

import android.graphics.Point;
import android.view.View;

public interface RevealAnimation {

    void hide(View container, Point showPosition, long animationDuration,
              HideCallback callback);
    interface HideCallback {
        void onHideAnimationEnd();
    }
    void show(View container, Point showPosition, long animationDuration,
              ShowCallback callback);
    interface ShowCallback {
        void onShowAnimationStart();
    }
}
