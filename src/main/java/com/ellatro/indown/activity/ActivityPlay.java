package com.ellatro.indown.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.google.android.exoplayer2.ui.PlayerView;

import d.b.k.l;

import app.data.DownloadDao;
import app.downloads.ui.PlayAdapter;
import app.instagram.media.GridSpacingItemDecoration;
import app.instagram.media.MediaHelper;
import app.model.Page;
import app.play.DeleteAllClickListener;
import app.play.ImageTouchListener;
import app.play.InstagramShareClickListener;
import app.play.OpenFileClickListener;
import app.play.PlayListTypeToken;

import e.e.a.a.a0;
import e.e.a.a.a1.e_2;
import e.e.a.a.d1.k_2;
import e.e.a.a.d1.p;
import e.e.a.a.f1.d_2;
import e.e.a.a.h1.f_2;
import e.e.a.a.h1.o;
import e.e.a.a.h1.q;
import e.e.a.a.i1.c0;
import e.e.a.a.k0;
import e.e.a.a.t;
import e.e.a.a.u0;
import e.e.a.a.v;
import e.e.c.j_2;
import e.h.a.u;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * Shows one saved download: a list of pages decoded from the JSON in its _child column. Videos
 * play in ExoPlayer and images load into an ImageView.
 */
public class ActivityPlay extends l {

    public long mediaId;
    public u0 exoPlayer;
    public DownloadDao database;
    public List<Page> mediaItems;
    public Page currentItem = new Page();

    public RecyclerView recyclerView;
    public PlayerView playerView;
    public ImageView imageView;
    public LinearLayout repostLayout;
    public LinearLayout shareLayout;
    public LinearLayout topLayout;
    public LinearLayout deleteLayout;

    public PlayAdapter adapter;
    public MediaHelper repostHelper;

    // Pinch-zoom state for the image view
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public int touchMode = 0;
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    public float oldDistance = 1.0f;

    /**
     * A non-null Page.url marks a video; either way the media is read from the local file at
     * Page.name. Page.size is used as the top bar's colour.
     */
    public void showItem(Page Page) {
        currentItem = Page;
        topLayout.setBackgroundColor(Page.size);
        if (Page.url != null) {
            String name = Page.name;
            d_2 drmManager = new d_2();
            v listener = new v(this);
            t control = new t();
            Looper looper = c0.a();
            e.e.a.a.w0.a.a_2 analyticsCollector = new e.e.a.a.w0.a.a_2();
            f_2 bandwidthMeter = c.a.a.a.a.a((Context) this);
            this.exoPlayer = new u0(this, listener, drmManager, control, null, bandwidthMeter, analyticsCollector, looper);
            Uri uri = Uri.fromFile(new File(name));
            q dataSourceFactory = new q(this, "Exoplayer-local");
            e_2 extractorsFactory = new e_2();
            e.e.a.a.h1.t extractorHolder = new e.e.a.a.h1.t();
            // 1048576 is 1 MiB.
            k_2 videoSource = new e.e.a.a.d1.s(uri, dataSourceFactory, extractorsFactory, extractorHolder, null, 1048576, null);
            // Prepare the player with the new media source, releasing the previous one
            u0 player = this.exoPlayer;
            player.A();
            p previousSource = player.A;
            // Any previous source is detached from the listener m_2 before the new one is
            // attached.
            if (previousSource != null) {
                ((k_2) previousSource).a(player.m_2);
                player.m_2.i();
            }
            player.A = videoSource;
            Handler eventHandler = player.d;
            // The source reports events to m_2 on the player's handler d.
            videoSource.b.a(eventHandler, player.m_2);
            int playerCommand = player.n.b(player.j());
            player.a(player.j(), playerCommand);
            a0 internalPlayer = player.c_4;
            internalPlayer.s = null;
            k0 playbackInfo = internalPlayer.a(true, true, 2);
            internalPlayer.p = true;
            internalPlayer.o++;
            internalPlayer.f.h.a.obtainMessage(0, 1, 1, videoSource).sendToTarget();
            internalPlayer.a(playbackInfo, false, 4, 1, false);
            // The view gets the player only after the source has been handed to it.
            playerView.setPlayer(this.exoPlayer);
            playerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            // Images are loaded straight from the local file.
            u.a().a(new File(Page.name)).a(imageView, null);
            playerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dg_activity_play);
        database = new DownloadDao(this);
        repostHelper = new MediaHelper(this);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        repostLayout = (LinearLayout) findViewById(R.id.ll_repost);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        playerView = (PlayerView) findViewById(R.id.pv);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        imageView = (ImageView) findViewById(R.id.iv);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mediaId = extras.getLong("id");
            // A missing or non-positive id finishes the activity. With no extras at all, the
            // activity stays open with nothing loaded.
            if (mediaId > 0) {
                database.openDatabase();
                Cursor cursor = database.queryById(mediaId);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String childJson = cursor.getString(cursor.getColumnIndex("_child"));
                    if (childJson != null) {
                        // The token's b_3 carries the generic List<Page> type needed to decode the
                        // JSON.
                        Type listType = new PlayListTypeToken(this).b_3;
                        mediaItems = (List<Page>) new j_2().a(childJson, listType);
                    }
                    cursor.close();
                    database.database.close();
                    // The first page is shown first; the grid below lists them all.
                    currentItem = mediaItems.get(0);
                    showItem(currentItem);
                    this.adapter = new PlayAdapter(mediaItems, this);
                    // Four columns, matching the span count of 4 given to the spacing decoration.
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                    recyclerView.a(new GridSpacingItemDecoration(4, getResources().getDimensionPixelSize(R.dimen.recycler_view_item_width)));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    adapter.a_4.a();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        shareLayout.setOnClickListener(new OpenFileClickListener(this));
        repostLayout.setOnClickListener(new InstagramShareClickListener(this));
        deleteLayout.setOnClickListener(new DeleteAllClickListener(this));
        imageView.setOnTouchListener(new ImageTouchListener(this));
    }

    /**
     * Content URIs ask the ContentResolver. Other URIs are looked up by their lower-cased file
     * extension. Null comes back when the type is unknown.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = getContentResolver().getType(uri);
        } else {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
        }
        return mimeType;
    }

    public void onPause() {
        super.onPause();
        if (this.exoPlayer != null) {
            // The player is paused but kept, so onDestroy still has one to tear down.
            this.exoPlayer.a(false);
        }
    }

    public void onDestroy() {
        // Tears the player down before super.onDestroy. The surface q is released only when r is
        // set, but q is cleared either way.
        u0 player = this.exoPlayer;
        if (player != null) {
            player.c(false);
            u0 exoPlayer = this.exoPlayer;
            exoPlayer.A();
            exoPlayer.n.a();
            exoPlayer.c_4.z();
            exoPlayer.z();
            Surface surface = exoPlayer.q;
            if (surface != null) {
                if (exoPlayer.r) {
                    surface.release();
                }
                exoPlayer.q = null;
            }
            p mediaSource = exoPlayer.A;
            if (mediaSource != null) {
                ((k_2) mediaSource).a(exoPlayer.m_2);
                exoPlayer.A = null;
            }
            if (exoPlayer.G) {
                e.e.a.a.i1.v taskManager = exoPlayer.F;
                c.a.a.a.a.a(taskManager);
                taskManager.b(0);
                exoPlayer.G = false;
            }
            f_2 bandwidthMeter = exoPlayer.l;
            ((o) bandwidthMeter).c_4.a(exoPlayer.m_2);
            exoPlayer.B = Collections.emptyList();
            // Cleared so later calls such as onPause see no player.
            this.exoPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Static entry point for touch events on the image; it only builds a log line.
     */
    public static void handleTouch(ActivityPlay play, MotionEvent motionEvent) {
        play.logTouchEvent(motionEvent);
    }

    /**
     * Distance between the first two pointers; needs at least two. For example, (0,0) and (3,4)
     * give 5.
     */
    public final float spacing(MotionEvent motionEvent) {
        float _x = motionEvent.getX(0) - motionEvent.getX(1);
        float _y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((double) ((_x * _x) + (_y * _y)));
    }

    /**
     * Midpoint of the first two pointers. For example, (0,0) and (4,2) give (2,1).
     */
    public final void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    public final void logTouchEvent(MotionEvent motionEvent) {
        // Indexed by action code and covers codes 0 through 9.
        String[] names = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = motionEvent.getAction();
        // The low byte is the action code. For POINTER_DOWN (5) and POINTER_UP (6), action >> 8 is
        // the pointer index; for example, 0x0105 gives code 5, index 1.
        int actionCode = action & 255;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == 5 || actionCode == 6) {
            sb.append("(pid ").append(action >> 8).append(")");
        }
        sb.append("[");
        int index = 0;
        while (index < motionEvent.getPointerCount()) {
            sb.append("#").append(index);
            sb.append("(pid ").append(motionEvent.getPointerId(index)).append(")");
            sb.append("=").append((int) motionEvent.getX(index));
            sb.append(",").append((int) motionEvent.getY(index));
            index++;
            if (index < motionEvent.getPointerCount()) {
                sb.append(";");
            }
        }
        sb.append("]");
    }

}
