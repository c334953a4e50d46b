/*
 * Shows a full-screen image ad read from the JSON string in the launching intent's "AD_JSON"
 * extra, with a five-second countdown that then advances the ViewSwitcher to its next child.
 * onCreate binds the views and listeners, then parses the ad and starts the countdown, closing at
 * once if the intent has no extras. Tapping the image opens the ad's web URL, reports the ad id
 * through AdService and finishes; the close control only finishes.
 */
package com.melledex.Avazegar;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.melledex.Views.AATextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import com.ellatro.indown.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdsFullscreenBanner extends AppCompatActivity {
    public FrameLayout closeLayout;
    public ImageView imageView;
    public ViewSwitcher switcher;
    public AATextView timerText;

    public String webUrl;

    public long remainingMillis;
    /**
     * Set when the countdown ends; not consulted by the lifecycle callbacks here.
     */
    public boolean timerFinished;
    /**
     * Top-level "id" of the ad JSON; stays 0 if parsing fails before it is read.
     */
    public int adId;

    public void bindViews() {
        imageView = findViewById(R.id.iv);
        closeLayout = findViewById(R.id.fl_close);
        switcher = findViewById(R.id.vs);
        timerText = findViewById(R.id.tv_timer);
    }

    /**
     * Expects an integer "id" and an "ad_info" object holding "status_bar", "image" and "web_url".
     * A missing key throws JSONException, which is only printed, so fields after it, including
     * webUrl, stay unset.
     */
    public void bindAd(String ad) {
        try {
            JSONObject adObj = new JSONObject(ad);
            adId = adObj.getInt("id");
            adObj = adObj.getJSONObject("ad_info");
            // Bind status bar color.
            applyStatusBarColor(adObj.getString("status_bar"));
            // Set image for banner.
            String bannerUrl = adObj.getString("image");
            // Both the image URL and the web URL are logged under the "avazegar_tag" tag.
            Log.d("avazegar_tag", "set_data: " + bannerUrl);
            Picasso.get().load(bannerUrl).into(imageView);
            // Get the web url to show after click.
            webUrl = adObj.getString("web_url");
            Log.d("avazegar_tag", "set_data: " + webUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are set before the ad is parsed; the countdown starts only when extras are
     * present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_fullscreen_banner);
        bindViews();
        setupClickListeners();
        Bundle extras;
        if ((extras = getIntent().getExtras()) != null) {
            bindAd(extras.getString("AD_JSON"));
            startCountdown();
        } else
            finish();
    }

    /**
     * super is not called, so this method does not run the default back behavior of finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        BackPressHandler.handle();
    }

    /**
     * Bind status bar color for the window.
     *
     * @param color Background color in hex (e.g. #4dd0e1).
     */
    public void applyStatusBarColor(String color) {
        // setStatusBarColor exists from API 21; the translucent status flag is cleared and the
        // bar-background flag set so the chosen color is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Only the image click reports the ad as viewed; the close control just finishes.
     */
    public void setupClickListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(ActivityAdsFullscreenBanner.this, webUrl);
                AdService.markAdViewed(ActivityAdsFullscreenBanner.this, adId);
                finish();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void startCountdown() {
        // Runs for 5000 ms with 1000 ms ticks; a tick at 2997 ms displays 2. Ticks and the final
        // showNext run whether or not the activity is visible.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                timerText.setText(remainingMillis / 1000 + " ثانیه");
            }

            @Override
            public void onFinish() {
                switcher.showNext();
                timerFinished = true;
            }
        }.start();
    }
}
