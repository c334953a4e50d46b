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
    public void putString(String string,String value){
        checkKey(string);
        if (value == null) {
            throw new NullPointerException();
        }
        prefs.edit().putString(string,value).apply();
    }
    public void putInt(String string,int value){
        checkKey(string);
        prefs.edit().putInt(string,value).apply();

    }
    public void putBoolean(String string,boolean value){
        checkKey(string);

        prefs.edit().putBoolean(string,value).apply();
    }

    public PreferenceStore(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }
}
