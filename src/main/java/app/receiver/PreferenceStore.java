/*
 * Thin wrapper over the default SharedPreferences. It rejects null keys, and null string values,
 * with NullPointerException before writing anything.
 */
package app.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    public SharedPreferences prefs;
    public void checkKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }
    public void putString(String key,String value){
        checkKey(key);
        if (value == null) {
            throw new NullPointerException();
        }
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read made straight after sees the new value.
        prefs.edit().putString(key,value).apply();
    }
    public void putInt(String key,int value){
        checkKey(key);
        prefs.edit().putInt(key,value).apply();

    }
    public void putBoolean(String key,boolean value){
        checkKey(key);

        prefs.edit().putBoolean(key,value).apply();
    }

    public PreferenceStore(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }
}
