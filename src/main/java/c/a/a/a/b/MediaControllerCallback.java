package c.a.a.a.b;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Receives media-session events through a(int, Object, Bundle). Every hook defaults to doing
 * nothing, so subclasses override only the ones they need.
 */
public abstract class MediaControllerCallback implements IBinder.DeathRecipient {

    public IMediaControllerCallback a;
    // The wrapper a media session registers to deliver events to this callback.
    public CallbackProxy<StubApi21> b;

    public MediaControllerCallback() {
        StubApi21 holder = new StubApi21(this);
        b = new CallbackProxy<>(holder);
    }

    public void a() {
    }

    public void a(int eventId, Object data, Bundle extras) {
    }

    public void b() {
    }

    @Override
    public void binderDied() {
        // Binder death is reported with event id 8, the same id StubCompat.d() sends, so both paths reach
        // one handler.
        a(8, null, null);
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public void g() {
    }

    public void h() {
    }

    // Forwards binder callbacks to the outer callback while it is still referenced.
    public static class StubCompat extends IMediaControllerCallback.Stub {

        /**
         * Held weakly so the binder stub does not keep the callback alive. Events that arrive
         * after the callback is collected are dropped.
         */
        public final WeakReference<MediaControllerCallback> a;

        public StubCompat(MediaControllerCallback callback) {
            a = new WeakReference<>(callback);
        }

        @Override
        public void a(Bundle extras) {
            MediaControllerCallback callback = a.get();
            if (callback != null) {
                callback.a(7, extras, null);
            }
        }

        @Override
        public void a(MediaMetadataCompat metadata) {
            MediaControllerCallback callback = a.get();
            if (callback != null) {
                callback.a(3, metadata, null);
            }
        }

        @Override
        public void a(ParcelableVolumeInfo info) {
            MediaControllerCallback callback = a.get();
            if (callback != null) {
                // Volume info is copied into a new PlaybackInfo built from its five fields. A null info is
                // passed on as null.
                callback.a(4, info != null ? new PlaybackInfo(info.volumeType, info.audioStream, info.controlType, info.maxVolume, info.currentVolume) : null, null);
            }
        }

        @Override
        public void a(CharSequence title) {
            MediaControllerCallback callback = a.get();
            if (callback != null) {
                callback.a(6, title, null);
            }
        }

        @Override
        public void a(List<MediaSessionCompat.QueueItem> queue) {
            MediaControllerCallback callback = a.get();
            if (callback != null) {
                callback.a(5, queue, null);
            }
        }

        @Override
        public void d() {
            MediaControllerCallback callback = a.get();
            if (callback != null) {
                callback.a(8, null, null);
            }
        }

    }

    public static class StubApi21 implements CallbackApi21 {

        /**
         * Also held weakly, as in StubCompat, so this holder never keeps the callback alive.
         */
        public final WeakReference<MediaControllerCallback> a;

        public StubApi21(MediaControllerCallback callback) {
            a = new WeakReference<>(callback);
        }
    }

}
