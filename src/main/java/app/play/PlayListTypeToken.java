package app.play;

import com.ellatro.indown.activity.ActivityPlay;

import java.util.List;

import app.model.Page;

// Carries the List<Page> type argument at runtime.
public class PlayListTypeToken extends e.e.c.d0.a<List<Page>> {

    /**
     * The activity is not stored. Only the declared type argument matters.
     */
    public PlayListTypeToken(final ActivityPlay activity) {
    }
}
