/*
 * Builds a form-encoded POST with the fields text and package, sends it through one shared client
 * and returns the raw response body.
 */
package app.rating;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

/**
 * Posts an opinion to the opinion server and returns its answer, JSON whose "status" is "ok" when
 * the opinion was taken.
 */
public class OpinionApi {

  /**
   * A single static client shares its connection pool and threads across all sends.
   */
  public static OkHttpClient client = new OkHttpClient();

  public static String send(String text, String packageName) throws IOException {
    RequestBody webForm = new FormBody.Builder()
            .add("text", text)
            .add("package", packageName)
            .build();
    Request postRequest = new Request.Builder()
            .url("https://www.store.example/developer/opinion.php")
            .post(webForm)
            .build();

    // execute() blocks the calling thread, so this cannot run on Android's main thread. Error HTTP
    // statuses still return their body; only transport failures throw IOException.
    return client.newCall(postRequest).execute().body().string();
  }
}
