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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyFontTheViewsAskForLoadsOnceFromAssets() {
        for (String name : new String[]{"yekan_bold.ttf", "yekan_light.ttf", "yekan_medium.ttf", "yekan_light_fa.ttf",
                "yekan_medium_fa.ttf", "yekan_bold_fa.ttf", "sans_bold.ttf", "roboto_bold.ttf", "roboto_light.ttf"}) {
            Typeface t = TypefaceCache.load(context, name);
            assertNotNull(name, t);
            assertSame(t, TypefaceCache.load(context, name));
            Paint paint = new Paint();
            paint.setTypeface(t);
            assertTrue(name, paint.hasGlyph("پ"));
        }
    }
}
