/*
 * Five ints fixed at construction. StubCompat copies them out of a ParcelableVolumeInfo so the
 * event carries its own values.
 */
package c.a.a.a.b;

/**
 * Volume info of a media session.
 */
public class PlaybackInfo {
    public final int volumeType;
    public final int audioStream;
    public final int controlType;
    public final int maxVolume;
    public final int currentVolume;

    /**
     * Every parameter is an int, so swapped arguments still compile; keep the order as declared.
     */
    public PlaybackInfo(int volumeType, int audioStream, int controlType, int maxVolume, int currentVolume) {
        this.volumeType = volumeType;
        this.audioStream = audioStream;
        this.controlType = controlType;
        this.maxVolume = maxVolume;
        this.currentVolume = currentVolume;
    }
}
