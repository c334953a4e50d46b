/*
 * Plays back one saved download and its items. onCreate reads the DownloadDao row for the id
 * extra, decodes its _child JSON into Page items, shows the first one and lists them all in a
 * four-column grid through PlayAdapter. showItem switches between an ExoPlayer video view and a
 * Picasso image view for a page. The player is paused in onPause and released in onDestroy; the
 * share, repost and delete listeners and the image touch listener all receive this activity.
 */
package com.ellatro.indown.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.indown.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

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

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class ActivityPlay extends AppCompatActivity {

    /**
     * Row id taken from the id extra; only values above 0 are looked up.
     */
    public long mediaId;
    public ExoPlayer exoPlayer;
    public DownloadDao database;
    public List<Page> mediaItems;
    /**
     * Starts as an empty Page rather than null.
     */
    public Page currentItem = new Page();

    public RecyclerView recyclerView;
    public PlayerView playerView;
    public ImageView imageView;
    public LinearLayout repostLayout;
    public LinearLayout shareLayout;
    public LinearLayout topLayout;
    public LinearLayout deleteLayout;

    public PlayAdapter adapter;
    public MediaHelper mediaHelper;

    // Pinch-zoom state for the image view
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public int mode = 0;
    public PointF start = new PointF();
    public PointF mid = new PointF();
    public float oldDist = 1.0f;

    /**
     * A non-null page.url selects video; both branches read the local file path from page.name,
     * and page.size is passed as the top bar's background colour.
     */
    public void showItem(Page page) {
        currentItem = page;
        topLayout.setBackgroundColor(page.size);
        if (page.url != null) {
            this.exoPlayer = new ExoPlayer.Builder(this).build();
            Uri uri = Uri.fromFile(new File(page.name));
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The loader checks whether to keep loading after each 1048576 bytes, which is 1 MiB.
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(uri));
            // Prepare the player with the new media source
            this.exoPlayer.prepare(videoSource);
            playerView.setPlayer(this.exoPlayer);
            playerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            // Picasso decodes the file off the main thread; the null argument means no callback is
            // given.
            Picasso.get().load(new File(page.name)).into(imageView, null);
            playerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dg_activity_play);
        database = new DownloadDao(this);
        mediaHelper = new MediaHelper(this);
        topLayout = findViewById(R.id.ll_top);
        repostLayout = findViewById(R.id.ll_repost);
        deleteLayout = findViewById(R.id.ll_delete);
        shareLayout = findViewById(R.id.ll_share);
        playerView = findViewById(R.id.pv);
        recyclerView = findViewById(R.id.rv);
        imageView = findViewById(R.id.iv);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getLong returns 0 when the key is absent, which sends the flow to the finish in the
            // else branch below.
            mediaId = extras.getLong("id");
            if (mediaId > 0) {
                database.openDatabase();
                Cursor cursor = database.queryById(mediaId);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // _child holds the row's item list as JSON.
                    String childJson = cursor.getString(cursor.getColumnIndex("_child"));
                    if (childJson != null) {
                        // The token's type carries the generic List<Page> type needed to decode the
                        // JSON.
                        Type listType = new PlayListTypeToken(this).getType();
                        // Gson builds Page objects through the token's generic type; JSON that is
                        // the literal null yields a null list, which the empty check below covers.
                        mediaItems = new Gson().fromJson(childJson, listType);
                    }
                    // The cursor and the database are closed on both branches before the activity
                    // can finish.
                    cursor.close();
                    database.database.close();
                    // A row without pages has nothing to show.
                    if (mediaItems == null || mediaItems.isEmpty()) {
                        finish();
                        return;
                    }
                    // The list is known to be non-empty here, so index 0 exists.
                    currentItem = mediaItems.get(0);
                    showItem(currentItem);
                    this.adapter = new PlayAdapter(mediaItems, this);
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                    // The decoration is given the same column count, 4, as the layout manager,
                    // plus the recycler_view_item_width dimension in pixels.
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, getResources().getDimensionPixelSize(R.dimen.recycler_view_item_width)));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    cursor.close();
                    database.database.close();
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
            // Stops playback but keeps the player and its prepared media.
            this.exoPlayer.setPlayWhenReady(false);
        }
    }

    public void onDestroy() {
        // Tears the player down before super.onDestroy.
        ExoPlayer player = this.exoPlayer;
        if (player != null) {
            player.release();
            // Clearing the field makes later null checks skip the released player.
            this.exoPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Static entry point that forwards a touch event to logTouchEvent.
     */
    public static void handleTouch(ActivityPlay play, MotionEvent motionEvent) {
        play.logTouchEvent(motionEvent);
    }

    /**
     * Euclidean distance between pointers 0 and 1; for example, (0,0) and (3,4) give 5. The event
     * must hold at least two pointers.
     */
    public final float spacing(MotionEvent motionEvent) {
        float dx = motionEvent.getX(0) - motionEvent.getX(1);
        float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Writes the centre of pointers 0 and 1 into pointF; for example, (0,0) and (4,2) give (2,1).
     */
    public final void midPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    public final void logTouchEvent(MotionEvent motionEvent) {
        // Labels indexed by the masked action code, from 0 for DOWN through 6 for POINTER_UP, with
        // placeholder labels for 7 to 9.
        String[] names = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = motionEvent.getAction();
        // The low byte is the action code. For POINTER_DOWN and POINTER_UP, the bits above it hold
        // the pointer index; for example, 0x0105 gives code 5, index 1.
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT).append(")");
        }
        sb.append("[");
        int index = 0;
        // Appends each pointer as #index(pid id)=x,y, with coordinates truncated to int and a
        // semicolon only between entries, for example [#0(pid 0)=10,20;#1(pid 1)=30,40].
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
