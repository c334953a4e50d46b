package app.instagram.media;

import i.a0;
import i.b0;
import i.y;

import java.util.concurrent.TimeUnit;

/**
 * One shared client is built once when the class loads and reused by every fetchBody call.
 */
public class HttpHelper {

  public static y client;

  static {
    y.a builder = new y.a(new y());
    builder.f = true;
    builder.a(30L, TimeUnit.SECONDS);
    builder.c(10L, TimeUnit.SECONDS);
    builder.b(30L, TimeUnit.SECONDS);
    client = new y(builder);
  }

  public static String fetchBody(String url) {
    b0.a builder = new b0.a();
    builder.b(url);

    b0 request = builder.a();
    a0 call = (a0) client.a(request);

    return call.a().i_4.m();
  }
}
