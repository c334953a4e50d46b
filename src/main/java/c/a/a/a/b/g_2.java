package c.a.a.a.b;

/**
 * Keeps the holder of a media-session callback.
 */
public class g_2<T extends f_2> {
    public final T a;

    public g_2(T a) {
        this.a = a;
    }
}
