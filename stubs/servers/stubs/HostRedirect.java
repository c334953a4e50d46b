/*
 * Only an exact host match is rewritten, to plain http on loopback. Any other host, subdomains
 * included, goes on untouched.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For tests: an OkHttp interceptor that sends the requests for one host to a stand-in server on
 * the loopback address (plain http, the given port), keeping path, query and body, e.g.
 * {@code ApiClient.client = ApiClient.client.newBuilder().addInterceptor(new HostRedirect(host, standIn.port())).build()}.
 */
public class HostRedirect implements Interceptor {
    private final String host;
    private final int port;

    public HostRedirect(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!request.url().host().equals(host)) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().scheme("http")
                .host(InetAddress.getLoopbackAddress().getHostAddress()).port(port).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
