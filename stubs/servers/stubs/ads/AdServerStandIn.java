/*
 * set_viewed.php answers an empty 200 and records the form's id, null when it has none; other
 * paths give 404.
 */
package stubs.ads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.StandIn;

/**
 * A plain stand-in for the ad server that network.ad.api.client.AdApi calls, used by tests:
 * get_ad.php answers the ad JSON the test sets (404 while none is set), set_viewed.php records the
 * viewed ad id. A test points AdApi.client at it with stubs.HostRedirect("www.ads.example", port()).
 */
public class AdServerStandIn extends StandIn {
    private final List<String> viewedIds = new ArrayList<>();
    private String ad;

    public AdServerStandIn() throws IOException {
    }

    public synchronized void setAd(String json) {
        ad = json;
    }

    public synchronized List<String> viewedIds() {
        return new ArrayList<>(viewedIds);
    }

    @Override
    protected String answer(String path, Map<String, String> form) {
        if (path.endsWith("set_viewed.php")) {
            viewedIds.add(form.get("id"));
            return "";
        }
        return path.endsWith("get_ad.php") ? ad : null;
    }
}
