/*
 * Background service for ads that handles two intent actions, one at a time, on the IntentService
 * worker thread. "ACTION_GET_AD" fetches an ad JSON through AdApi.fetchAd and acts on its
 * "ad_type": it either starts one of the two ad activities with the JSON in "AD_JSON", or stores
 * and broadcasts an in-row ad. "ACTION_SET_VIEWED" reports a shown ad id through AdApi.markViewed.
 * The static helpers build these intents for callers; the ad activities call markAdViewed when
 * their ad is clicked.
 */
package com.melledex.Avazegar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import network.ad.api.client.AdApi;

import app.receiver.PreferenceStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdService extends IntentService {
    public AdService() {
        // The name passed to super names the worker thread.
        super("AdService2");
    }

    /**
     * The id travels as a String extra and is passed on as a string to AdApi.markViewed.
     */
    public static void markAdViewed(Context context, int adId) {
        Intent messageIntent = new Intent(context, AdService.class);
        messageIntent.setAction("ACTION_SET_VIEWED");
        messageIntent.putExtra("INTENT_SHOWN_AD_ID", String.valueOf(adId));
        context.startService(messageIntent);
    }

    /**
     * Same request as requestInRowAd except that IN_ROWS is false.
     */
    public static void requestAd(Context context, String packageName, String deviceModel, String androidApi) {
        Intent intent = new Intent(context, AdService.class);
        intent.setAction("ACTION_GET_AD");
        intent.putExtra("INTENT_PACKAGE", packageName);
        intent.putExtra("INTENT_DEVICE_MODEL", deviceModel);
        intent.putExtra("INTENT_ANDROID_API", androidApi);
        intent.putExtra("IN_ROWS", false);
        context.startService(intent);

    }


    /**
     * IN_ROWS true is passed to AdApi.fetchAd and also decides whether a "disable" reply clears
     * the stored in-row ad.
     */
    public static void requestInRowAd(Context context, String packageName, String deviceModel, String androidApi) {
        Intent intent = new Intent(context, AdService.class);
        intent.setAction("ACTION_GET_AD");
        intent.putExtra("INTENT_PACKAGE", packageName);
        intent.putExtra("INTENT_DEVICE_MODEL", deviceModel);
        intent.putExtra("INTENT_ANDROID_API", androidApi);
        intent.putExtra("IN_ROWS", true);
        context.startService(intent);

    }


    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if ("ACTION_GET_AD".equals(action)) {
                String packageName = intent.getStringExtra("INTENT_PACKAGE");
                String androidVersion = intent.getStringExtra("INTENT_ANDROID_API");
                String deviceModel = intent.getStringExtra("INTENT_DEVICE_MODEL");
                boolean inRows = intent.getBooleanExtra("IN_ROWS", false);
                try {
                    String ad = AdApi.fetchAd(packageName, deviceModel, androidVersion, inRows);

                    // Throws JSONException if the reply is not a JSON object or has no "ad_type";
                    // the catch below handles it.
                    String adType = new JSONObject(ad).getString("ad_type");
                    // Maps ad_type to a code, so "in_rows" gives 2. Any unrecognized value keeps
                    // -1, matches no case below and does nothing.
                    int statusType = -1;
                    switch (adType) {
                        case "app_with_detail":
                            statusType = 0;
                            break;
                        case "banner_full_screen":
                            statusType = 1;
                            break;
                        case "in_rows":
                            statusType = 2;
                            break;
                        case "disable":
                            statusType = 3;
                            break;
                        case "server_error":
                            statusType = 4;
                            break;
                    }
                    switch (statusType) {
                        case 0:
                            showAppWithDetail(ad);
                            break;
                        case 1:
                            showFullscreenBanner(ad);
                            break;
                        case 2:
                            // The in-row JSON is stored under "LAST_IN_ROWS" before being
                            // broadcast, so the latest in-row ad is kept after the broadcast and
                            // the broadcast carries the same string.
                            PreferenceStore preferenceStore = new PreferenceStore(this);
                            preferenceStore.putString("LAST_IN_ROWS", ad);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("BROADCAST_IN_ROW");
                            broadcastIntent.putExtra("BROADCAST_IN_ROW_DATA", ad);
                            sendBroadcast(broadcastIntent);
                            break;
                        case 3:
                            // Only an in-row request clears the stored in-row ad on "disable"; a
                            // "disable" reply to a normal request leaves it as it was.
                            if (inRows) {
                                PreferenceStore inRowStore = new PreferenceStore(this);
                                inRowStore.putString("LAST_IN_ROWS", "");
                            }
                            break;
                        // A "server_error" reply is ignored.
                        case 4:
                            break;
                    }
                } catch (IOException | JSONException e) {
                    // Network and parse failures are only printed; no ad is shown or stored.
                    e.printStackTrace();
                }
            } else if ("ACTION_SET_VIEWED".equals(action)) {
                String shownAdId = intent.getStringExtra("INTENT_SHOWN_AD_ID");
                try {
                    // NullPointerException is caught here along with IOException, and both are
                    // only printed.
                    AdApi.markViewed(shownAdId);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showAppWithDetail(String ad) {
        Intent intent = new Intent(this, ActivityAdsAppWithDetail.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; setFlags
        // replaces any other flags on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("AD_JSON", ad);
        startActivity(intent);
    }

    public void showFullscreenBanner(String ad) {
        Intent intent = new Intent(this, ActivityAdsFullscreenBanner.class);
        // Same launch as showAppWithDetail, but for the full-screen banner activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AD_JSON", ad);
        startActivity(intent);
    }

}
