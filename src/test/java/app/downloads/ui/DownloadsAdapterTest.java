/*
 * Drives whole saves from DownloadFragment. Each test writes a post into a temporary posts folder,
 * launches the list, analyses the post URL and presses save. It then waits for FileDownloader to
 * finish and checks the row's view type, the files in AppFolders.appFolderPath and the stored
 * database row. setUp starts the InstagramStandIn over that folder and binds FileDownloader;
 * tearDown stops and unbinds both, so each test gets its own folder. Each test assigns fragment
 * through launch() before calling the helpers below.
 */
package app.downloads.ui;

import static app.torvavan.ui.SubmitUrlClickListenerTest.go;
import static app.torvavan.ui.SubmitUrlClickListenerTest.holder;
import static app.torvavan.ui.SubmitUrlClickListenerTest.launch;
import static app.torvavan.ui.SubmitUrlClickListenerTest.stored;
import static app.torvavan.ui.SubmitUrlClickListenerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.data.DownloadDao;
import app.instagram.media.AppFolders;
import app.torvavan.ui.DownloadFragment;
import stubs.instagram.InstagramStandIn;

/** Saving videos and posts of several items through FileDownloader, from ActivityMain with the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsAdapterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    public File posts;
    public InstagramStandIn instagram;
    /**
     * The helpers below read this field, so they throw NullPointerException if called before a
     * test assigns it.
     */
    public DownloadFragment fragment;

    @Before
    public void setUp() throws Exception {
        posts = temp.newFolder("posts");
        instagram = TestHost.instagram(posts);
        TestHost.bindFileDownloader(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestHost.stopInstagram(instagram);
        TestHost.unbindFileDownloader();
    }

    /** Keeps the title and every progress text that a downloading row (6 or 7) shows from now on. */
    public List<String> watchDownloadingRows() {
        List<String> shown = new ArrayList<>();
        // The listener sees only views attached after this call. It must therefore be added before
        // the click that turns the row into a downloading one.
        fragment.recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = fragment.recyclerView.getChildViewHolder(view);
                if (holder instanceof DownloadsAdapter.DownloadingMultipleViewHolder) {
                    // Multi-item rows also record their title once per attachment, so the returned
                    // list mixes titles with progress texts.
                    shown.add(text(((DownloadsAdapter.DownloadingMultipleViewHolder) holder).title));
                }
                TextView progress = view.findViewById(R.id.tv_progress);
                // Every attached row is searched for tv_progress, but only the two downloading
                // holder types get the watcher.
                if (holder instanceof DownloadsAdapter.DownloadingViewHolder || holder instanceof DownloadsAdapter.DownloadingMultipleViewHolder) {
                    progress.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Records the full new text on every change, so each progress step
                            // appears in the list in order.
                            shown.add(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return shown;
    }

    /** Analyses the post and presses the preview's save button. */
    public String analyseAndSave(String code) {
        String url = "https://www.instagram.com/p/" + code + "/";
        go(fragment, url);
        DownloadsAdapter.PreviewViewHolder preview = holder(fragment, 0);
        preview.downloadLayout.performClick();
        return url;
    }

    @Test
    public void videoPostIsDownloadedIntoTheAppFolder() throws Exception {
        TestHost.post(posts, "B2vid", "ویدیو", 0xff102060, "v.png", "v.mp4");
        fragment = launch();
        String url = "https://www.instagram.com/p/B2vid/";
        go(fragment, url);
        DownloadsAdapter.PreviewViewHolder preview = holder(fragment, 0);
        assertEquals(fragment.getString(R.string.save_video), text(preview.downloadText));
        assertEquals(View.VISIBLE, preview.videoLayout.getVisibility());
        List<String> shown = watchDownloadingRows();
        preview.downloadLayout.performClick();
        // The click alone switches the row to view type 6, before the download ends.
        assertEquals(6, fragment.rows.get(0).viewType);

        // Polls until the row becomes view type 2, the finished state reached in every test here.
        TestHost.waitUntil(() -> fragment.rows.get(0).viewType == 2);
        assertFalse(shown.isEmpty());
        for (String progress : shown) {
            // Only single-item rows are watched in this test, so every entry is a percent text.
            // For example, "42%" parses to 42, while a title would make parseInt throw.
            int percent = Integer.parseInt(progress.replace("%", ""));
            assertTrue(progress, percent >= 0 && percent <= 100);
        }
        TestHost.settle(500);
        File saved = new File(AppFolders.appFolderPath, "v.mp4");
        // The file must hold all 200000 bytes and no copy may remain in FileDownloader's default
        // folder. Together these show the finished file was moved, not copied.
        assertEquals(200000, saved.length());
        assertFalse(new File(FileDownloadUtils.getDefaultSaveRootPath(), "v.mp4").exists());
        assertEquals(saved.getPath(), fragment.rows.get(0).extras.get(0).name);
        // Judging by the assertions, index 3 of the stored columns is "1" once saved ("0" after a
        // cancel), and index 1 holds the video's media URL.
        String[] row = stored(url);
        assertEquals("1", row[3]);
        assertEquals(instagram.url("/media/B2vid/v.mp4"), row[1]);
        // Once the download completes, no URL may remain pending.
        assertTrue(fragment.pendingUrls.isEmpty());
        DownloadsAdapter.DownloadedViewHolder downloaded = holder(fragment, 0);
        assertEquals(View.VISIBLE, downloaded.videoLayout.getVisibility());
    }

    @Test
    public void postOfSeveralItemsIsSavedAndStoredOnce() throws Exception {
        TestHost.post(posts, "B2mix", "چند فایل", 0xff102060, "a.png", "b.png", "b.mp4");
        fragment = launch();
        List<String> shown = watchDownloadingRows();
        String url = analyseAndSave("B2mix");
        // A post of several items gives view type 7 rather than 6.
        assertEquals(7, fragment.rows.get(0).viewType);
        // A rebound row keeps one spacing between its cells (laid out here, before its download can end).
        RecyclerView list = fragment.recyclerView;
        // With no item animator, the forced measure and layout place the row at once, so
        // findViewHolderForAdapterPosition returns its holder.
        list.setItemAnimator(null);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        DownloadsAdapter.DownloadingMultipleViewHolder downloading = (DownloadsAdapter.DownloadingMultipleViewHolder) list.findViewHolderForAdapterPosition(0);
        // Binds the already-bound holder a second time, which is what the decoration count below
        // is checking against.
        fragment.adapter.onBindViewHolder(downloading, 0);
        assertEquals(1, downloading.list.getItemDecorationCount());

        TestHost.waitUntil(() -> fragment.rows.get(0).viewType == 2);
        TestHost.settle(500);
        assertTrue(new File(AppFolders.appFolderPath, "a.png").isFile());
        assertEquals(200000, new File(AppFolders.appFolderPath, "b.mp4").length());
        assertFalse(new File(FileDownloadUtils.getDefaultSaveRootPath(), "b.mp4").exists());
        assertEquals(2, fragment.rows.get(0).extras.size());
        assertTrue(fragment.rows.get(0).multiple);
        String[] row = stored(url);
        assertEquals("1", row[3]);
        assertTrue(row[0].contains("b.mp4") && row[0].contains("a.png"));
        // Passing shown as the message prints every recorded title and progress text if the
        // expected one is missing.
        assertTrue(shown.toString(), shown.contains("در حال دانلود فایل 2 از 2"));
    }

    @Test
    public void monitorMovesFinishedFilesAndUpdatesStoredPath() throws Exception {
        TestHost.post(posts, "B2mon", "", 0xff102060, "m.png", "m.mp4");
        String video = instagram.url("/media/B2mon/m.mp4");
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.insertDownloadWithVideo("پیشین", "https://www.instagram.com/p/B2mon/", "m.png", video, "[]");
        // The row is stored first and the download is started directly through FileDownloader into
        // its default folder, bypassing the UI. Moving the file and filling the stored path must
        // therefore happen outside any screen.
        FileDownloader.getImpl().create(video).setPath(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "m.mp4").start();

        File moved = new File(AppFolders.appFolderPath, "m.mp4");
        // One poll waits for both the full 200000 bytes in the app folder and a non-null path in
        // stored column 2.
        TestHost.waitUntil(() -> moved.length() == 200000 && stored("https://www.instagram.com/p/B2mon/")[2] != null);
        assertFalse(new File(FileDownloadUtils.getDefaultSaveRootPath(), "m.mp4").exists());
        assertEquals(moved.getPath(), stored("https://www.instagram.com/p/B2mon/")[2]);

        // A paused download is not moved, and its row gets no path.
        File dir = TestHost.post(posts, "B2pau", "", 0xff102060, "p.png");
        // 40,000,000 zero bytes keep the download running long enough to pause it midway.
        Files.write(new File(dir, "p.mp4").toPath(), new byte[40_000_000]);
        String big = instagram.url("/media/B2pau/p.mp4");
        dao.insertDownloadWithVideo("متوقف", "https://www.instagram.com/p/B2pau/", "p.png", big, "[]");
        BaseDownloadTask paused = FileDownloader.getImpl().create(big).setPath(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "p.mp4");
        paused.start();
        // Pausing only after bytes have arrived ensures the task is really running when pause() is
        // called.
        TestHost.waitUntil(() -> paused.getSmallFileSoFarBytes() > 0);
        paused.pause();
        TestHost.waitUntil(() -> paused.getStatus() == FileDownloadStatus.paused);
        // Leaves time for any late callback before checking that the paused row got no path.
        TestHost.settle(500);
        assertNull(stored("https://www.instagram.com/p/B2pau/")[2]);
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesTheRow() throws Exception {
        File dir = TestHost.post(posts, "B2big", "بزرگ", 0xff102060, "c.png");
        // The large file keeps the download in progress when cancel is pressed.
        Files.write(new File(dir, "c.mp4").toPath(), new byte[40_000_000]);
        fragment = launch();
        String url = analyseAndSave("B2big");
        DownloadsAdapter.DownloadingViewHolder downloading = holder(fragment, 0);
        downloading.cancelButton.performClick();

        // The row disappears and stored column 3 is "0" at once. Both still hold after settling,
        // so nothing later re-adds the row or marks it saved.
        assertTrue(fragment.rows.isEmpty());
        assertEquals("0", stored(url)[3]);
        TestHost.settle(2000);
        assertTrue(fragment.rows.isEmpty());
        assertEquals("0", stored(url)[3]);
        assertFalse(new File(AppFolders.appFolderPath, "c.mp4").exists());
        // Its download finishing after all changes nothing.
        new RetryDownloadCallback(fragment.adapter, null, url).completed(FileDownloader.getImpl().create(instagram.url("/media/B2big/c.mp4")));
        assertTrue(fragment.rows.isEmpty());
        // The cancelled page can be analysed again.
        go(fragment, url);
        assertEquals(4, fragment.rows.get(0).viewType);
    }
}
