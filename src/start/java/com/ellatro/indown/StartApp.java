/*
 * Runs as a Robolectric test in native graphics mode, so drawing the window yields real pixels for
 * the PNGs. start() grants storage and launches ActivityMain, either plainly or with a text share
 * intent, then waits for the UI and captures the decor view. The url system property picks the
 * path. When url is set, TestHost.instagram serves stubs/posts before launch. The run then waits
 * for the first row to leave view type 3 and for its thumbnail, prints that row and captures it.
 */
package com.ellatro.indown;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;


import com.ellatro.indown.activity.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.model.DownloadInfo;
import app.torvavan.ui.DownloadFragment;

/**
 * The start command (README): runs ActivityMain in Robolectric as Android would, storage
 * permission granted as on the permission prompt, and writes what the screen shows to
 * target/screens/. With -Durl=<post URL> it shares the URL to the app as the share sheet does,
 * with the Instagram stand-in serving stubs/posts/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // An absent property gives the empty string, which selects the plain launcher path.
        String url = System.getProperty("url", "");
        TestHost.grantStorage(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
        if (url.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN);
        } else {
            // Set up before the activity is built, so it is in place when setup() delivers the
            // share intent.
            TestHost.instagram(new File("stubs/posts"));
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        }
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        TestHost.settle(1000);
        if (url.isEmpty()) {
            screenshot(activity, "list");
        } else {
            // The first fragment must be the DownloadFragment holding the rows; the cast fails if
            // another fragment comes first.
            DownloadFragment fragment = (DownloadFragment) activity.getSupportFragmentManager().getFragments().get(0);
            // Polls until a row exists and the first one is no longer view type 3. The type it
            // ends in is printed below.
            TestHost.waitUntil(() -> !fragment.rows.isEmpty() && fragment.rows.get(0).viewType != 3);
            // Picasso decodes the preview's thumbnail on its own thread: wait for it in real time.
            TestHost.waitUntil(() -> {
                View first = fragment.recyclerView.getLayoutManager().findViewByPosition(0);
                return first != null && ((ImageView) first.findViewById(R.id.progress)).getDrawable() != null;
            });
            DownloadInfo row = fragment.rows.get(0);
            System.out.println("Row for " + url + ": view type " + row.viewType + ", " + row.title);
            screenshot(activity, "list-after");
        }
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view's laid-out size. createBitmap throws for a zero
        // width or height, so this needs the window laid out first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on the first run; without it, FileOutputStream would fail
        // on the missing folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
