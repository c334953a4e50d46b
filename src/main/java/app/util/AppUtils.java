/*
 * Stateless static wrappers over Android framework calls. Each one acts through the Context or
 * Fragment passed in and keeps nothing between calls.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class AppUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        // Nothing is returned here; the result arrives later in the fragment's
        // onRequestPermissionsResult with the same requestCode.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the intent start from a non-activity Context such as an application or
            // service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the absence of an active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** The device model, sent to the ad server. */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The Android API level, as text. */
    public static String getAndroidApi() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getPrimaryId() {
        // The five fields are joined with no separator, so every device with the same build values
        // yields the same string.
        return Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.PRODUCT;
    }

    public static String getSecondaryId() {
        return Build.FINGERPRINT;
    }
}
