/*
 * Base for media-session listeners. Two inner holders keep only a weak reference back to the outer
 * object. StubCompat turns each binder event into one postToHandler(id, data, null) call. The
 * constructor creates the StubApi21 holder and wraps it in callbackProxy; StubCompat is never
 * created here. Subclasses get events only by overriding postToHandler.
 */
package c.a.a.a.b;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Receives media-session events through postToHandler(int, Object, Bundle). Every hook defaults
 * to doing nothing, so subclasses override only the ones they need.
 */
public abstract class MediaControllerCallback implements IBinder.DeathRecipient {

    public IMediaControllerCallback controllerCallback;
    // The wrapper a media session registers to deliver events to this callback.
    public CallbackProxy<StubApi21> callbackProxy;

    /**
     * The holder gets this before the subclass constructor finishes; it only stores the weak
     * reference and never calls back during construction.
     */
    public MediaControllerCallback() {
        StubApi21 holder = new StubApi21(this);
        callbackProxy = new CallbackProxy<>(holder);
    }

    public void a() {
    }

    /**
     * The base version ignores everything. Ids that StubCompat sends: 3 with MediaMetadataCompat,
     * 4 with a PlaybackInfo or null, 5 with the queue list, 6 with the queue title, 7 with the
     * extras Bundle, and 8 with null when the session is gone. Every call shown passes null as the
     * third argument.
     */
    public void postToHandler(int eventId, Object data, Bundle extras) {
    }

    public void b() {
    }

    @Override
    public void binderDied() {
        // Binder death is reported with event id 8, the same id StubCompat.onSessionDestroyed() sends, so both paths reach
        // one handler.
        postToHandler(8, null, null);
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
        public final WeakReference<MediaControllerCallback> callback;

        /**
         * Something else must keep the outer callback strongly reachable, or later events find it
         * collected.
         */
        public StubCompat(MediaControllerCallback callback) {
            this.callback = new WeakReference<>(callback);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            // get() is read once into a local, so the null check and the call use the same object
            // even if collection happens in between.
            MediaControllerCallback callback = this.callback.get();
            if (callback != null) {
                callback.postToHandler(7, extras, null);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            MediaControllerCallback callback = this.callback.get();
            if (callback != null) {
                callback.postToHandler(3, metadata, null);
            }
        }

        @Override
        public void onVolumeInfoChanged(ParcelableVolumeInfo info) {
            MediaControllerCallback callback = this.callback.get();
            if (callback != null) {
                // Volume info is copied into a new PlaybackInfo built from its five fields. A null
                // info is passed on as null.
                callback.postToHandler(4, info != null ? new PlaybackInfo(info.volumeType, info.audioStream, info.controlType, info.maxVolume, info.currentVolume) : null, null);
            }
        }

        @Override
        public void onQueueTitleChanged(CharSequence title) {
            MediaControllerCallback callback = this.callback.get();
            if (callback != null) {
                callback.postToHandler(6, title, null);
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            MediaControllerCallback callback = this.callback.get();
            if (callback != null) {
                callback.postToHandler(5, queue, null);
            }
        }

        @Override
        public void onSessionDestroyed() {
            MediaControllerCallback callback = this.callback.get();
            if (callback != null) {
                callback.postToHandler(8, null, null);
            }
        }

    }

    /**
     * Declares no methods; it serves as the CallbackApi21 value that callbackProxy holds.
     */
    public static class StubApi21 implements CallbackApi21 {

        /**
         * Also held weakly, as in StubCompat, so this holder never keeps the callback alive.
         */
        public final WeakReference<MediaControllerCallback> callback;

        public StubApi21(MediaControllerCallback callback) {
            this.callback = new WeakReference<>(callback);
        }
    }

}
