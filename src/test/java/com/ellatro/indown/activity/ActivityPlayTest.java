/*
 * Drives ActivityPlay, which shows a saved download's pages. Opened from the list, it shows a
 * picture in imageView and a video through ExoPlayer in playerView, and its share, repost and
 * delete buttons act on the page shown. Rows are saved through SavedRowsTest, and the first test
 * hands the player's result back to ActivityMain. touch builds multi-pointer MotionEvents, so the
 * last test can check how a drag and a pinch change the picture's matrix.
 */
package com.ellatro.indown.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.data.DownloadDao;
import app.downloads.ui.SavedRowsTest;

@RunWith(RobolectricTestRunner.class)
public class ActivityPlayTest {

    /**
     * Starts ActivityPlay with the row's id as a long under the "id" extra.
     */
    static ActivityController<ActivityPlay> play(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPlay.class).putExtra("id", id);
        return Robolectric.buildActivity(ActivityPlay.class, intent).setup();
    }

    /**
     * Expects the top bar's background to be a ColorDrawable; any other drawable fails the cast.
     */
    static int topColour(ActivityPlay play) {
        return ((ColorDrawable) play.topLayout.getBackground()).getColor();
    }

    @Test
    public void playerShowsSwitchesPausesSharesDeletesAllAndReleases() throws IOException {
        // One saved row with two pages, a picture and then a video.
        long id = SavedRowsTest.saveRow("mix1", "a.jpg", "v.mp4");
        ActivityMain main = SavedRowsTest.startList(1);
        // Tapping the row opens ActivityPlay for a result.
        SavedRowsTest.row(main, 0).findViewById(R.id.cl).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();

        ActivityController<ActivityPlay> controller = Robolectric.buildActivity(ActivityPlay.class, open.intent).setup();
        ActivityPlay play = controller.get();
        TestHost.waitUntil(() -> play.imageView.getDrawable() != null);
        // The first page is the picture, so the video player stays hidden.
        assertEquals(View.GONE, play.playerView.getVisibility());
        assertEquals(play.mediaItems.get(0).size, topColour(play));
        // The grid's spacing reads the list's width, 0 in the first pass: a second pass, as a device's.
        play.recyclerView.requestLayout();
        TestHost.settle(300);
        // Two cells, one for each page.
        assertEquals(2, play.recyclerView.getChildCount());

        // The second cell is the video: it shows playerView bound to exoPlayer, playing the file
        // at that page's path.
        play.recyclerView.getLayoutManager().findViewByPosition(1).performClick();
        String video = play.mediaItems.get(1).name;
        assertEquals(View.VISIBLE, play.playerView.getVisibility());
        assertSame(play.exoPlayer, play.playerView.getPlayer());
        assertEquals(Uri.fromFile(new File(video)), play.exoPlayer.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(play.mediaItems.get(1).size, topColour(play));
        ExoPlayer player = play.exoPlayer;
        player.setPlayWhenReady(true);
        // Pausing the activity clears playWhenReady.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.resume();

        play.shareLayout.performClick();
        // The share is wrapped in a chooser, which holds its target under EXTRA_INTENT.
        Intent share = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("v.mp4", share.getData().getLastPathSegment());

        // Delete removes every file of the row, both pages here, then finishes with RESULT_OK and
        // returns the row's id as removedId.
        play.deleteLayout.performClick();
        assertTrue(play.isFinishing());
        assertFalse(new File(video).exists());
        assertFalse(new File(play.mediaItems.get(0).name).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        assertEquals(id, shadowOf(play).getResultIntent().getLongExtra("removedId", -1));
        // Destroying the activity releases the player: the field is cleared and the old instance
        // is idle.
        controller.pause().stop().destroy();
        assertNull(play.exoPlayer);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());

        // Handing that result to ActivityMain drops the row from the list.
        shadowOf(main).receiveResult(open.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
        TestHost.settle(300);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void badIdOrRowWithoutPagesFinishesAndRepostNeedsInstagram() throws IOException {
        // Id 0 and an id with no row both finish at once.
        assertTrue(play(0).get().isFinishing());
        assertTrue(play(999).get().isFinishing());
        // A row whose pages are the empty JSON array finishes too.
        assertTrue(play(new DownloadDao(RuntimeEnvironment.getApplication()).insertDownload("خالی", "https://www.instagram.com/p/empty/", "e.jpg", "[]")).get().isFinishing());

        ActivityPlay play = play(SavedRowsTest.saveRow("rep1", "a.jpg")).get();
        // With no activity resolving Instagram's launcher, repost only shows a toast.
        play.repostLayout.performClick();
        assertEquals(play.getString(R.string.instagram_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(play).getNextStartedActivity());

        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.mainactivity.MainActivity";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android");
        // Registering a launcher for that package makes Instagram count as installed.
        shadowOf(play.getPackageManager()).addResolveInfoForIntent(launcher, instagram);
        play.repostLayout.performClick();
        // The repost sends the shown picture as EXTRA_STREAM, with type image/jpeg, to that
        // package.
        Intent repost = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals("image/jpeg", repost.getType());
        assertEquals("a.jpg", ((Uri) repost.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // The shown file deleted behind the app's back: share only says so.
        new File(play.currentItem.name).delete();
        play.shareLayout.performClick();
        assertEquals(play.getString(R.string.file_has_beed_deleted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    static MotionEvent touch(int action, float... xy) {
        // Reads x, y pairs, so an odd last value is ignored; pointer i gets id i.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Time, state, device, source and flag fields are 0, and precision is 1 on both axes.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] values(Matrix matrix) {
        // The matrix's nine values in row order.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void dragMovesAndPinchZoomsThePicture() throws IOException {
        ActivityPlay play = play(SavedRowsTest.saveRow("zoom1", "a.jpg")).get();
        View image = play.imageView;
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // The matrix held when the finger went down; a move adds its offset from the down point,
        // here 30 - 10 and 50 - 10.
        Matrix expected = new Matrix(play.savedMatrix);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        expected.postTranslate(20, 40);
        assertArrayEquals(values(expected), values(play.matrix), 0.001f);

        // Fingers 3 px apart are ignored; 100 px apart spread to 200 zoom 2x around their middle.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 30, 50, 33, 50));
        // A pair only 3 px apart leaves mode at 1.
        assertEquals(1, play.mode);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 30, 50, 33, 50));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0, 50, 100, 50));
        // The scale is new distance over old, 200 / 100 = 2, around the midpoint (50, 50) of the
        // fingers when the second one went down.
        expected = new Matrix(play.matrix);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 50, 200, 50));
        expected.postScale(2, 2, 50, 50);
        assertArrayEquals(values(expected), values(play.matrix), 0.001f);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 50));
        // Lifting the last finger sets mode to 0.
        assertEquals(0, play.mode);
    }
}
