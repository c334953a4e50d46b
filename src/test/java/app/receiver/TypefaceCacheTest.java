/*
 * Checks that TypefaceCache loads a font from the app's assets and returns the same Typeface
 * instance when that name is asked for again, and that the font holds a glyph for a Persian
 * letter.
 */
package app.receiver;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode lets Paint.hasGlyph consult the loaded font file itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFontTheViewsAskForLoadsOnceFromAssets() {
        Typeface t = TypefaceCache.load(context, "yekan_medium.ttf");
        assertNotNull(t);
        assertSame(t, TypefaceCache.load(context, "yekan_medium.ttf"));
        Paint paint = new Paint();
        paint.setTypeface(t);
        assertTrue(paint.hasGlyph("پ"));
    }
}
