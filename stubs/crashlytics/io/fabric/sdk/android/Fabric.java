// A plain stand-in for Fabric, the crash reporter's start-up (not served here): with() takes the
// kits App hands it and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Ignores its arguments and returns a new object each call, unlike Fabric's single shared
     * instance.
     */
    public static Fabric with(Context context, Crashlytics... kits) {
        return new Fabric();
    }
}
