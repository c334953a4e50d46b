package stubs.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import stubs.StandIn;

/**
 * A plain stand-in for the update server (json_update.php) that
 * com.melledex.Update.UpdateService asks, used by tests. It answers the posted code name ("t")
 * with a JSON array whose first object is the version the test sets; with none set it answers 404.
 * A test points the service at it with stubs.HostRedirect on UpdateService.httpClient.
 */
public class UpdateServerStandIn extends StandIn {
    private JsonObject version;
    private String codeName;

    public UpdateServerStandIn() throws IOException {
    }

    public synchronized void setVersion(int versionCode, String versionName, String description, String downloadLink, boolean forced) {
        version = new JsonObject();
        version.addProperty("version_code", versionCode);
        version.addProperty("version_name", versionName);
        version.addProperty("description", description);
        version.addProperty("download_link", downloadLink);
        version.addProperty("is_forced", forced ? 1 : 0);
    }

    /** The code name the last request posted. */
    public synchronized String codeName() {
        return codeName;
    }

    @Override
    protected String answer(String path, Map<String, String> form) {
        codeName = form.get("t");
        if (version == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        array.add(version);
        return array.toString();
    }
}
