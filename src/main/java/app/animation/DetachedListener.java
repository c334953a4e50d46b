package app.animation;

public interface DetachedListener {
}
