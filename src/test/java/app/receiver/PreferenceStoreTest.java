/*
 * Checks that PreferenceStore throws NullPointerException for a null key in putInt and for a null
 * value in putString, instead of storing them.
 */
package app.receiver;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nullKeysAndStringValuesAreRefused() {
        PreferenceStore store = new PreferenceStore(context);
        assertThrows(NullPointerException.class, () -> store.putInt(null, 1));
        assertThrows(NullPointerException.class, () -> store.putString("k", null));
    }
}
