/*
 * Generic holder; the bound limits the stored object to CallbackApi21 implementers.
 */
package c.a.a.a.b;

/**
 * Keeps the holder of a media-session callback.
 */
public class CallbackProxy<T extends CallbackApi21> {
    public final T callback;

    public CallbackProxy(T callback) {
        this.callback = callback;
    }
}
