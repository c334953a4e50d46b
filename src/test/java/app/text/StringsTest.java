/*
 * Pins the results of the Strings helpers: join appends into the StringBuilder it is given, a null
 * part is written as "null", and lengthPlus adds its second argument to the text's length.
 */
package app.text;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringsTest {

    @Test
    public void joinsKeepTheirOrderAndValues() {
        StringBuilder sb = new StringBuilder("/sd");
        assertEquals("/sd/instayar", Strings.join(sb, "/", "instayar"));
        assertEquals("/sd/instayar", sb.toString());
        assertEquals("market://details?id=com.ellatro.indown",
                Strings.builder("market://details?id=").append("com.ellatro.indown").toString());
        assertEquals("id-12", Strings.concatLong("id", -12L));
        assertEquals("abcdef", Strings.joinWithCapacity3(1, "ab", "cd", "ef"));
        assertEquals("xnullz", Strings.concatFragment("x", null, "z"));
        // A null counts as the four characters of "null": 4 + 1 = 5.
        assertEquals(5, Strings.lengthPlus(null, 1));
        // Four letters minus one gives 3.
        assertEquals(3, Strings.lengthPlus("سلام", -1));
    }
}
