/*
 * Fetches a URL's response body as text through one shared OkHttpClient, which is built once at
 * class load with connection retry and 30, 10 and 30 second connect, write and read timeouts.
 */
package app.instagram.media;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpHelper {

  public static OkHttpClient client;

  static {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.retryOnConnectionFailure(true);
    builder.connectTimeout(30L, TimeUnit.SECONDS);
    builder.writeTimeout(10L, TimeUnit.SECONDS);
    builder.readTimeout(30L, TimeUnit.SECONDS);
    client = builder.build();
  }

  /**
   * Blocks the calling thread until the whole body is read. Network failures and timeouts throw
   * IOException, and a response with a non-success status still returns its body.
   */
  public static String fetchBody(String url) throws IOException {
    Request.Builder builder = new Request.Builder();
    builder.url(url);

    Request request = builder.build();
    Call call = client.newCall(request);

    return call.execute().body().string();
  }
}
