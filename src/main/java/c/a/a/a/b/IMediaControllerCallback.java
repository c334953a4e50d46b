/*
 * Six event methods with no return values. Stub joins them to android.os.Binder but implements
 * none of them, so a concrete subclass such as MediaControllerCallback.StubCompat has to supply
 * all six.
 */
package c.a.a.a.b;

import android.os.Binder;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.util.List;

/**
 * Media-session events a controller receives over a binder.
 */
public interface IMediaControllerCallback {

    void onExtrasChanged(Bundle extras);

    void onMetadataChanged(MediaMetadataCompat metadata);

    void onVolumeInfoChanged(ParcelableVolumeInfo info);

    void onQueueTitleChanged(CharSequence title);

    void onQueueChanged(List<MediaSessionCompat.QueueItem> queue);

    /**
     * Carries no data; StubCompat turns it into event id 8.
     */
    void onSessionDestroyed();

    // The binder side of the callback; subclasses fill in the events.
    abstract class Stub extends Binder implements IMediaControllerCallback {
    }
}
