/*
 * Posts form requests to the ad server through one static OkHttpClient that every call reuses.
 * fetchAd sends the package name, device model, android_api value and the in_rows flag, then hands
 * back the whole response body as text. markViewed posts a single id and ignores the reply. Both
 * calls block on execute() and throw IOException when the request fails.
 */
package network.ad.api.client;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

/**
 * Client of the ad server. fetchAd answers the ad JSON ({"ad_type": …, "id": …, "ad_info": {…}})
 * and markViewed reports a shown ad. Both block, so they run on AdService's worker thread.
 */
public class AdApi {
    private static final String baseUrl = "http://www.ads.example/api/";
    public static OkHttpClient client = new OkHttpClient();

    public static String fetchAd(String packageName, String deviceModel, String androidApi, boolean inRows) throws IOException {
        FormBody body = new FormBody.Builder()
                .add("package", packageName)
                .add("device_model", deviceModel)
                .add("android_api", androidApi)
                .add("in_rows", String.valueOf(inRows))
                .build();
        Request request = new Request.Builder().url(baseUrl + "get_ad.php").post(body).build();
        // ResponseBody.string() reads the body fully and closes it. Because of that, the
        // connection goes back to the shared client with no separate close.
        return client.newCall(request).execute().body().string();
    }

    public static void markViewed(String id) throws IOException {
        FormBody body = new FormBody.Builder()
                .add("id", id)
                .build();
        Request request = new Request.Builder().url(baseUrl + "set_viewed.php").post(body).build();
        // The response is closed without being read, which releases its connection back to the
        // shared client.
        client.newCall(request).execute().close();
    }
}
