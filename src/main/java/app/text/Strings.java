/*
 * Static helpers that build text by plain concatenation or StringBuilder appends, plus one that
 * measures a string and one that logs a message with a number appended. Most return the joined
 * String. builder returns the StringBuilder, lengthPlus an int and logWithMessage nothing.
 */
package app.text;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class Strings {

    public static String concatLong(String text, long number) {
        return text + number;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * This appends to the caller's builder, so its contents stay changed after the call.
     */
    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder builder(String prefix) {
        return new StringBuilder().append(prefix);
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        return builder.append(parser.getPositionDescription()).append(suffix).toString();
    }

    /**
     * capacity only sizes the buffer up front, and the result is the same for any non-negative
     * value. A negative value throws.
     */
    public static String joinWithCapacity3(int capacity, String first, String second, String third) {
        return new StringBuilder(capacity).append(first).append(second).append(third).toString();
    }

    public static String joinWithCapacity(int capacity, String text, int number) {
        return new StringBuilder(capacity).append(text).append(number).toString();
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        // The fragment is rendered through its toString.
        return prefix + fragment + suffix;
    }

    public static String concatInt(String text, int number) {
        return text + number;
    }

    public static int lengthPlus(String text, int extra) {
        // String.valueOf turns null into "null", so a null text counts as 4; for example, "abc"
        // with 2 gives 5.
        return String.valueOf(text).length() + extra;
    }

    public static void logWithMessage(String message, int number, String tag) {
        Log.d(tag, message + number);
    }
}
