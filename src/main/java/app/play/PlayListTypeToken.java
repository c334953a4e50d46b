package app.play;

import com.ellatro.indown.activity.ActivityPlay;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.model.Page;

// Carries the List<Page> type argument at runtime.
public class PlayListTypeToken extends TypeToken<List<Page>> {

    /**
     * The activity is not stored. Only the declared type argument matters.
     */
    public PlayListTypeToken(final ActivityPlay activity) {
    }
}
