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
            int currentVersionCode = intent.getIntExtra("CURRENT_VERSION_CODE", -1);

            String response = fetchVersionInfo(appCodeName);
            JSONArray array = new JSONArray(response);
            JSONObject object = array.getJSONObject(0);

            int newVersion = object.getInt("version_code");

            if(currentVersionCode < newVersion){
                Intent updateActivity = new Intent(this , ActivityUpdate.class);
                updateActivity.putExtra("INTENT_NEW_VERSION_NAME", object.getString("version_name"));
                updateActivity.putExtra("INTENT_UPDATE_DESC", object.getString("description"));
                updateActivity.putExtra("INTENT_UPDATE_DL_LINK",object.getString("download_link"));
                updateActivity.putExtra("INTENT_UPDATE_IS_FORCED", object.getInt("is_forced"));
                updateActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(updateActivity);
            }

        }catch (IOException | JSONException e){
            Log.e("update_service", "Error in parsing JSON update : " + e.getMessage());
            e.printStackTrace();
        }

        stopSelf();
    }
}
