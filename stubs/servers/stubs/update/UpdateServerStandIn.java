package stubs.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubs.StandIn;

/**
 * A plain stand-in for the update server (json_update.php) that
 * com.melledex.Update.UpdateService asks, used by tests. It keeps the latest version of each app
 * by code name and answers the posted code name ("t") with a JSON array whose first object is
 * that app's version; for a code name it has no version for it answers 404.
 * A test points the service at it with stubs.HostRedirect on UpdateService.httpClient.
 */
public class UpdateServerStandIn extends StandIn {
    private final Map<String, JsonObject> versions = new HashMap<>();

    public UpdateServerStandIn() throws IOException {
    }

    public synchronized void setVersion(String codeName, int versionCode, String versionName, String description, String downloadLink, boolean forced) {
        JsonObject version = new JsonObject();
        version.addProperty("version_code", versionCode);
        version.addProperty("version_name", versionName);
        version.addProperty("description", description);
        version.addProperty("download_link", downloadLink);
        version.addProperty("is_forced", forced ? 1 : 0);
        versions.put(codeName, version);
    }

    @Override
    protected String answer(String path, Map<String, String> form) {
        JsonObject version = versions.get(form.get("t"));
        if (version == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        array.add(version);
        return array.toString();
    }
}
