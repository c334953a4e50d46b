/*
 * Plain value holder that QueuedDialog.setConfig copies field by field into a dialog. delay and
 * fadeDuration are milliseconds, as Handler.postDelayed and Animator.setDuration take them.
 */
package app.animation;

/**
 * Settings a queue hands to each of its dialogs: the wait before showing, the mask and accent
 * colours, whether the overlay covers the whole window, and the animation length.
 */
public class DialogSlot {
    public long delay = 0;
    /**
     * Has no initializer, so it stays 0, a fully transparent colour, unless a caller sets it.
     */
    public int maskColor;
    public int accentColor;
    /**
     * True puts the overlay over the whole decor view, system bars included; false only over the
     * content.
     */
    public boolean overlayEnabled = false;
    public long fadeDuration = 300;
}
