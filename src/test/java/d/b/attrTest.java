/*
 * Reads every field of attr by reflection and requires exactly 278 ids, each in the 0x7F03xxxx
 * range and each above the one before.
 */
package d.b;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class attrTest {

    @Test
    public void attributeIdsAreDistinctRisingAndInTheAppsAttrRange() throws Exception {
        int last = 0x7F02FFFF, count = 0;
        for (Field f : attr.class.getDeclaredFields()) {
            int id = f.getInt(null);
            assertEquals(f.getName(), 0x7F03, id >>> 16);
            assertTrue(f.getName(), id > last);
            last = id;
            count++;
        }
        assertEquals(278, count);
    }
}
