/*
 * Checks that an Instagram post URL on the clipboard is offered in a snackbar after ActivityMain
 * resumes, and that pressing its button pastes the URL and fetches the post. InstagramStandIn
 * serves one post from a temporary folder, and storage is granted and QW2 set before launch. After
 * the paste, a pause and resume must not offer the same clip again. tearDown stops the server.
 */
package app.torvavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.ellatro.indown.activity.ActivityMain;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.instagram.InstagramStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShowSnackbarRunnableTest {
    private InstagramStandIn instagram;

    @After
    public void tearDown() {
        TestHost.stopInstagram(instagram);
    }

    @Test
    public void copiedPostUrlIsOfferedOnResumeAndPasted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.grantStorage(app);
        File posts = Files.createTempDirectory("posts").toFile();
        TestHost.post(posts, "copied", "کپی شده", 0x778899, "c.jpg");
        instagram = TestHost.instagram(posts);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QW2", true).commit();
        // The clip wraps this URL in a space and a newline, yet the field must end up holding the
        // bare URL, so the clip is trimmed before it is used.
        String url = "https://www.instagram.com/p/copied/";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", " " + url + "\n"));

        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        DownloadFragment list = (DownloadFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        TestHost.settle(500);
        // After 500 ms there is no snackbar button yet, and it appears by 1500 ms, so the offer is
        // made with a delay.
        assertNull(list.coordinatorLayout.findViewById(R.id.button));
        TestHost.settle(1000);
        View paste = list.coordinatorLayout.findViewById(R.id.button);
        paste.performClick();

        assertEquals(url, list.urlInput.getText().toString());
        // Type 4 on the top row shows the pasted URL was fetched, not just typed.
        TestHost.waitUntil(() -> !list.rows.isEmpty() && list.rows.get(0).viewType == 4);
        assertEquals(url, list.rows.get(0).pageUrl);

        // The same clip is not offered again on the next resume.
        TestHost.settle(1000);
        // Pausing and then resuming triggers the clipboard check again.
        controller.pause().resume();
        TestHost.settle(1500);
        assertNull(list.coordinatorLayout.findViewById(R.id.button));
    }
}
