package c.a.a.a.b;

/**
 * Marks a holder of a media-session callback.
 */
public interface CallbackApi21 {
}
