package com.ellatro.indown;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import app.instagram.media.HttpHelper;
import okhttp3.OkHttpClient;
import stubs.instagram.InstagramStandIn;

/** The host's part that Android does for the app, for tests and the start command. */
public final class TestHost {

    private static OkHttpClient appClient;

    private TestHost() {
    }

    /** Runs the paused main looper until the condition holds; background threads post to it. */
    public static void waitUntil(BooleanSupplier condition) {
        // Runs at most 600 rounds of 100 ms looper time plus a 50 ms real sleep: about 60 s of
        // looper time and 30 s of wall time before it gives up.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives background threads time to finish their work and post to
                // the looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a timeout fails with a message instead of returning
        // quietly.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Lets the main looper run for the given time. */
    public static void settle(long millis) {
        // Steps in 100 ms and rounds up: settle(250) runs steps at 0, 100 and 200, which is 300 ms
        // in all.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void grantStorage(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Robolectric hands a null binder to bindService: give FileDownloader its service's binder.
     * Its storage reports no free space unless told: give it a device's (FileDownloader checks it
     * once the length of a file is known).
     */
    public static void bindFileDownloader(Application app) {
        // Gives "/" 1 << 20 (1,048,576) blocks in total, free and available.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Creates the service through Robolectric and keeps the binder that its onBind returns.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        // On a device the service runs in its own process; sharing one JVM, its snapshots must still reach the app's gate.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** The app's process ends between runs on a device: lets the next test bind its own service. */
    public static void unbindFileDownloader() {
        // Pauses first, so running tasks stop before the service they report to goes away.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }

    /** Starts the Instagram stand-in over a posts folder and sends HttpHelper's requests to it. */
    public static InstagramStandIn instagram(File posts) throws IOException {
        InstagramStandIn standIn = new InstagramStandIn(posts);
        standIn.start();
        // Static fields outlive a test in Robolectric's sandbox: start from the app's own client.
        if (appClient == null) {
            appClient = HttpHelper.client;
        }
        HttpHelper.client = appClient.newBuilder().addInterceptor(standIn.interceptor()).build();
        return standIn;
    }

    /** Stops the Instagram stand-in and gives HttpHelper back the app's own client. */
    public static void stopInstagram(InstagramStandIn standIn) {
        standIn.stop();
        HttpHelper.client = appClient;
    }

    /** Writes a post folder: a caption and files; a name ending .png/.jpg is a picture of that colour. */
    public static File post(File posts, String code, String caption, int rgb, String... files) throws IOException {
        File dir = new File(posts, code);
        // The result of mkdirs is not checked; an existing folder is reused and its files are
        // overwritten.
        dir.mkdirs();
        Files.write(new File(dir, "caption.txt").toPath(), caption.getBytes(StandardCharsets.UTF_8));
        for (String name : files) {
            File file = new File(dir, name);
            if (name.endsWith(".png") || name.endsWith(".jpg")) {
                // A 64 by 64 picture of a single colour, with every pixel set to rgb.
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
            } else {
                // Any other name gets 200000 bytes where byte i is i * 31 cut to a byte; for
                // example i = 9 gives 279, which is stored as 23.
                byte[] data = new byte[200000];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (i * 31);
                }
                Files.write(file.toPath(), data);
            }
        }
        return dir;
    }
}
