package app.text;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class Strings {

    public static String concatLong(String text, long resId) {
        // The long is appended as decimal digits.
        return text + resId;
    }

    public static String concat(String text, String resId) {
        return text + resId;
    }

    public static String join(StringBuilder text, String resId, String two) {
        return text.append(resId).append(two).toString();
    }

    public static StringBuilder builder(String three) {
        return new StringBuilder().append(three);
    }

    public static String appendPosition(XmlPullParser resId, StringBuilder text, String three) {
        return text.append(resId.getPositionDescription()).append(three).toString();
    }

    /**
     * The capacity only presizes the builder. It never limits the result's length.
     */
    public static String joinWithCapacity3(int three, String fst, String resId, String two) {
        return new StringBuilder(three).append(fst).append(resId).append(two).toString();
    }

    public static String joinWithCapacity(int three, String resId, int two) {
        // The int is appended as its decimal digits.
        return new StringBuilder(three).append(resId).append(two).toString();
    }

    public static String concat3(String two, String resId, String three) {
        return two + resId + three;
    }

    public static String concatFragment(String two, Fragment resId, String three) {
        // The fragment is appended through its toString().
        return two + resId + three;
    }

    public static String concatInt(String two, int resId) {
        return two + resId;
    }

    public static int lengthPlus(String resId, int three) {
        // String.valueOf of a null String gives "null", so null counts as 4 characters.
        return String.valueOf(resId).length() + three;
    }

    public static void logWithMessage(String two, int resId, String three) {
        Log.d(three, two + resId);
    }
}
