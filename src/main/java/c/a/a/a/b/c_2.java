package c.a.a.a.b;

import android.os.Build;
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
public abstract class c_2 implements IBinder.DeathRecipient {

    public c.a.a.a.b.a a;
    // The wrapper a media session registers to deliver events to this callback.
    public g_2<a> b;

    public c_2() {
        int sdk = Build.VERSION.SDK_INT;
        a holder = new a(this);
        b = new g_2<>(holder);
    }

    public void a() {
    }

    public void a(int eventId, Object data, Bundle extras) {
    }

    public void b() {
    }

    @Override
    public void binderDied() {
        // Binder death is reported with event id 8, the same id b.d() sends, so both paths reach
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
    public static class b extends c.a.a.a.b.a.a_2 {

        /**
         * Held weakly so the binder stub does not keep the callback alive. Events that arrive
         * after the callback is collected are dropped.
         */
        public final WeakReference<c_2> a;

        public b(c_2 callback) {
            a = new WeakReference<>(callback);
        }

        @Override
        public void a(Bundle extras) {
            c_2 callback = a.get();
            if (callback != null) {
                callback.a(7, extras, null);
            }
        }

        @Override
        public void a(MediaMetadataCompat metadata) {
            c_2 callback = a.get();
            if (callback != null) {
                callback.a(3, metadata, null);
            }
        }

        @Override
        public void a(ParcelableVolumeInfo info) {
            c_2 callback = a.get();
            if (callback != null) {
                // Volume info is copied into a new e_2 built from its five fields. A null info is
                // passed on as null.
                callback.a(4, info != null ? new e_2(info.volumeType, info.audioStream, info.controlType, info.maxVolume, info.currentVolume) : null, null);
            }
        }

        @Override
        public void a(CharSequence title) {
            c_2 callback = a.get();
            if (callback != null) {
                callback.a(6, title, null);
            }
        }

        @Override
        public void a(List<MediaSessionCompat.QueueItem> queue) {
            c_2 callback = a.get();
            if (callback != null) {
                callback.a(5, queue, null);
            }
        }

        @Override
        public void d() {
            c_2 callback = a.get();
            if (callback != null) {
                callback.a(8, null, null);
            }
        }

    }

    public static class a implements f_2 {

        /**
         * Also held weakly, as in b, so this holder never keeps the callback alive.
         */
        public final WeakReference<c_2> a;

        public a(c_2 callback) {
            a = new WeakReference<>(callback);
        }
    }

}
