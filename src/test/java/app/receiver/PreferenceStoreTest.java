package app.receiver;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesLandInTheDefaultPreferencesAndNullsAreRefused() {
        PreferenceStore store = new PreferenceStore(context);
        store.putString("LAST_IN_ROWS", "تبلیغ");
        store.putInt("QW1", 3);
        store.putBoolean("QW3", true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("تبلیغ", prefs.getString("LAST_IN_ROWS", null));
        assertEquals(3, prefs.getInt("QW1", 0));
        assertTrue(prefs.getBoolean("QW3", false));
        assertThrows(NullPointerException.class, () -> store.putInt(null, 1));
        assertThrows(NullPointerException.class, () -> store.putString("k", null));
    }
}
