/*
 * Asks a remote endpoint whether a newer app version exists and opens ActivityUpdate when one
 * does. onHandleIntent runs on the IntentService worker thread and reads the app code name and
 * current version code from the intent. It posts the name through fetchVersionInfo and treats the
 * first element of the returned JSON array as the latest release. Network and parse failures are
 * only logged, so the user sees nothing in that case.
 */
package com.melledex.Update;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends IntentService{

    public OkHttpClient httpClient = new OkHttpClient();

    /**
     * execute() blocks until the reply arrives, which is why this is only called from
     * onHandleIntent's worker thread; the single form field "t" carries the app code name.
     */
    public final String fetchVersionInfo(String appCodeName) throws IOException {
        RequestBody webForm = new FormBody.Builder()
                .add("t", appCodeName)
                .build();
        Request postRequest = new Request.Builder()
                .url("https://www.store.example/developer/json_update.php")
                .post(webForm)
                .build();

        Response response = httpClient.newCall(postRequest).execute();

        //get response from server
        return response.body().string();
    }

    public UpdateService() {
        super("UpdateCheck");
    }

    @Override
    public void onHandleIntent(final Intent intent) {

        //API request need to be in background
        try{
            //Get info from parent intent extras
            String appCodeName = intent.getStringExtra("APP_CODE_NAME");
            // A default of -1 means that, without this extra, any server version code of 0 or more
            // counts as newer.
            int currentVersionCode = intent.getIntExtra("CURRENT_VERSION_CODE", -1);

            String response = fetchVersionInfo(appCodeName);
            // The reply must be a JSON array with at least one object; anything else throws
            // JSONException, which the catch below logs.
            JSONArray versions = new JSONArray(response);
            JSONObject latest = versions.getJSONObject(0);

            int newVersion = latest.getInt("version_code");

            // For example, current 12 and server 14 opens the prompt, while 14 against 14 or lower
            // does nothing.
            if(currentVersionCode < newVersion){
                Intent updateIntent = new Intent(this , ActivityUpdate.class);
                updateIntent.putExtra("INTENT_NEW_VERSION_NAME", latest.getString("version_name"));
                updateIntent.putExtra("INTENT_UPDATE_DESC", latest.getString("description"));
                updateIntent.putExtra("INTENT_UPDATE_DL_LINK",latest.getString("download_link"));
                updateIntent.putExtra("INTENT_UPDATE_IS_FORCED", latest.getInt("is_forced"));
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                // context.
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(updateIntent);
            }

        }catch (IOException | JSONException e){
            Log.e("update_service", "Error in parsing JSON update : " + e.getMessage());
            e.printStackTrace();
        }

        // Runs whether the check succeeded or failed.
        stopSelf();
    }
}
