/*
 * Stores one int per queue name in the private preferences file "dialog_tracker". Trackers with
 * different names share that file, and a name never written reads as 0.
 */
package app.animation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per queue name, how many of its dialogs were shown. -1 means the sequence is done.
 */
public class DialogTracker {
    public final SharedPreferences prefs;
    public final String name;

    public DialogTracker(Context context, String name) {
        this.prefs = context.getSharedPreferences("dialog_tracker", Context.MODE_PRIVATE);
        this.name = name;
    }

    public int getCount() {
        return prefs.getInt(name, 0);
    }

    public void update(int count) {
        // apply() changes the in-memory value at once and writes to disk in the background, so a
        // getCount() right after already sees the new count.
        prefs.edit().putInt(name, count).apply();
    }
}
