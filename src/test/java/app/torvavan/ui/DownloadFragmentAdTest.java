/*
 * Wraps AdServiceTest, whose setUp and tearDown run around each test here and whose static helpers
 * set the served ad, launch a DownloadFragment, run the ad service and read the next started
 * activity. One test serves a fresh in-row ad, and the other starts from an ad cached in
 * preferences. Both read the fragment's rows to find where the ad landed, and adRows counts ad
 * rows so that a duplicate shows up.
 */
package app.torvavan.ui;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.TestHost;
import com.melledex.Avazegar.AdService;
import com.melledex.Avazegar.AdServiceTest;

import static com.melledex.Avazegar.AdServiceTest.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.downloads.ui.DownloadsAdapter;
import app.model.DownloadInfo;

/** The in-row ad (row 9) in the list, from the ad service's broadcast and from its cache. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentAdTest {
    private final AdServiceTest host = new AdServiceTest();

    @Before
    public void setUp() throws Exception {
        host.setUp();
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    /**
     * Counts rows whose viewType is 9, the in-row ad; a result above one means the same ad was
     * added twice.
     */
    public static int adRows(DownloadFragment fragment) {
        int count = 0;
        for (DownloadInfo row : fragment.rows) {
            count += row.viewType == 9 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void inRowAdFromTheServiceGoesAtTheThirdSavedRowAndOpensItsPage() throws Exception {
        ads.setAd(ad("in_rows", 9, "https://shop.example/row"));
        DownloadFragment fragment = launch(4);
        assertEquals(1, runAdService(true));
        // Four rows before the ad and five after it: the ad is inserted rather than swapped for a
        // history row, and it lands at index 2.
        TestHost.waitUntil(() -> fragment.rows.size() == 5);

        assertEquals(9, fragment.rows.get(2).viewType);
        // A URL no longer listed is looked up past the ad row, which has none.
        assertEquals(-1, DownloadFragment.findRowIndex(fragment, "https://www.instagram.com/p/gone/"));
        assertEquals(-1, fragment.indexOfPageUrl("https://www.instagram.com/p/gone/"));
        // The row has to be scrolled into view and laid out before its view holder can be found.
        fragment.recyclerView.scrollToPosition(2);
        TestHost.settle(200);
        RecyclerView.ViewHolder holder = fragment.recyclerView.findViewHolderForAdapterPosition(2);
        DownloadsAdapter.AdViewHolder row = (DownloadsAdapter.AdViewHolder) holder;
        assertEquals("برنامه تازه", row.header.getText().toString());
        assertEquals("توضیح برنامه", row.details.getText().toString());
        row.card.performClick();
        assertEquals("https://shop.example/row", nextView().getDataString());
    }

    @Test
    public void cachedInRowAdShowsWithTheHistoryAndTheSameAdIsNotAddedTwiceANewOneReplacesIt() throws Exception {
        // The ad is stored under LAST_IN_ROWS before launch, so its row is built along with the
        // history: three rows plus the ad make four.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LAST_IN_ROWS", ad("in_rows", 9, "https://shop.example/row")).commit();
        ads.setAd(ad("in_rows", 9, "https://shop.example/row"));
        DownloadFragment fragment = launch(3);
        assertEquals(4, fragment.rows.size());
        assertEquals(9, fragment.rows.get(2).viewType);

        assertEquals(1, runAdService(true));
        TestHost.settle(300);
        // The service delivered the same ad again, and the counts stay at one ad row and four
        // rows.
        assertEquals(1, adRows(fragment));
        assertEquals(4, fragment.rows.size());

        // A different ad, with another number and another URL, replaces the cached one in place at
        // index 2 instead of adding a row.
        ads.setAd(ad("in_rows", 12, "https://shop.example/other"));
        AdService.requestInRowAd(RuntimeEnvironment.getApplication(), "com.ellatro.indown", "model", "35");
        assertEquals(1, runAdService(true));
        TestHost.settle(300);
        assertEquals(1, adRows(fragment));
        assertEquals(4, fragment.rows.size());
        assertEquals("https://shop.example/other", fragment.rows.get(2).preview.webUrl);
    }
}
