/*
 * Checks that MediaControllerCallback.StubCompat turns each binder callback into one postToHandler
 * call with an event id and its data. It also checks that calls stop once the callback the stub
 * holds weakly has been collected. Recorder appends every id and data pair to the shared events
 * list, so the eight calls below leave sixteen entries, read by index.
 */
package c.a.a.a.b;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerCallbackTest {
    /**
     * Static and shared by every Recorder, so the test clears it before use; even indexes hold ids
     * and odd ones hold the data posted with them.
     */
    static final List<Object> events = new ArrayList<>();

    static class Recorder extends MediaControllerCallback {
        @Override
        public void postToHandler(int eventId, Object data, Bundle extras) {
            events.add(eventId);
            events.add(data);
        }
    }

    @Test
    public void binderEventsReachTheLiveCallbackWithTheirIds() {
        events.clear();
        Recorder callback = new Recorder();
        // The callback reaches itself through callbackProxy.callback.callback, the same weak
        // reference the stub later reads through stub.callback.
        assertSame(callback, callback.callbackProxy.callback.callback.get());
        MediaControllerCallback.StubCompat stub = new MediaControllerCallback.StubCompat(callback);
        Bundle extras = new Bundle();
        stub.onExtrasChanged(extras);
        stub.onMetadataChanged(null);
        stub.onVolumeInfoChanged(new ParcelableVolumeInfo(1, 3, 2, 15, 7));
        stub.onVolumeInfoChanged(null);
        stub.onQueueTitleChanged("صف");
        stub.onQueueChanged(Collections.emptyList());
        stub.onSessionDestroyed();
        callback.binderDied();
        assertEquals(7, events.get(0));
        assertSame(extras, events.get(1));
        assertEquals(3, events.get(2));
        // Index 4 is the id of the first volume change; its data at index 5 is a PlaybackInfo
        // holding the five constructor values in the same order.
        assertEquals(4, events.get(4));
        PlaybackInfo volume = (PlaybackInfo) events.get(5);
        assertArrayEquals(new int[]{1, 3, 2, 15, 7}, new int[]{volume.volumeType, volume.audioStream,
                volume.controlType, volume.maxVolume, volume.currentVolume});
        assertEquals(4, events.get(6));
        assertNull(events.get(7));
        // Index 8, the queue title's id, is not checked; only its data is.
        assertEquals("صف", events.get(9));
        assertEquals(5, events.get(10));
        assertEquals(8, events.get(12));
        assertEquals(8, events.get(14));
        assertEquals(16, events.size());

        callback = null;
        // Runs up to 50 collections and stops as soon as the stub's weak reference is cleared; if
        // it never clears, the final count check fails.
        for (int i = 0; i < 50 && stub.callback.get() != null; i++) System.gc();
        stub.onSessionDestroyed();
        stub.onQueueTitleChanged("x");
        assertEquals(16, events.size());
    }
}
