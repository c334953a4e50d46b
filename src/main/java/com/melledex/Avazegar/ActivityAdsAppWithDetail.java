/*
 * Shows an app advertisement read from the JSON string in the launching intent's "AD_JSON" extra:
 * a cover, an icon, colored header and details text, and a call-to-action button. onCreate binds
 * the views and click listeners first, then fills the views from the JSON and starts a five-second
 * countdown that advances the ViewSwitcher to its next child when it ends. The fields isStarted
 * and timerFinished are shared between the lifecycle callbacks and the timer, so a countdown that
 * ends while the activity is stopped still advances the switcher on the next onStart. Tapping the
 * button opens the ad's web URL, reports the ad id through AdService and closes the activity.
 */
package com.melledex.Avazegar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melledex.Views.AATextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import com.ellatro.indown.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdsAppWithDetail extends AppCompatActivity {
    public LinearLayout backgroundLayout;
    public ImageView coverImage, iconImage;
    public AATextView headerText, detailsText, buttonText;
    public String webUrl;
    public AATextView timerText;
    public LinearLayout closeAdLayout;
    public ViewSwitcher switcher;
    /**
     * Set by the countdown's onFinish and read in onStart; once true it stays true for the rest of
     * the activity's life.
     */
    public boolean timerFinished;

    /**
     * Last value passed to onTick, written only while the activity is started.
     */
    public long remainingMillis;
    /**
     * True between onStart and onStop; while false, timer ticks change nothing and onFinish does
     * not touch the switcher.
     */
    public boolean isStarted = false;
    /**
     * Top-level "id" of the ad JSON, sent to AdService when the button is clicked; stays 0 if
     * parsing fails before it is read.
     */
    public int adId;

    public void bindViews() {
        backgroundLayout = findViewById(R.id.ll_background);
        headerText = findViewById(R.id.tv_header);
        detailsText = findViewById(R.id.tv_details);
        buttonText = findViewById(R.id.tv_btn);
        timerText = findViewById(R.id.tv_timer);
        switcher = findViewById(R.id.vs);
        closeAdLayout = findViewById(R.id.ll_close_ad);
        coverImage = findViewById(R.id.iv_cover);
        iconImage = findViewById(R.id.iv_icon);
    }

    /**
     * Expects an object with an integer "id" and an "ad_info" object that holds every display
     * field. Each key is read with getString or getInt, so a missing key throws JSONException;
     * that exception is only printed, leaving the views bound before it filled and everything
     * after it, including webUrl, unset.
     */
    public void bindAd(String ad) {
        try {
            JSONObject adObj = new JSONObject(ad);
            adId = adObj.getInt("id");
            // From here on adObj is the nested "ad_info" object, so all later keys are read from
            // it rather than from the top level.
            adObj = adObj.getJSONObject("ad_info");
            // Bind status bar color.
            applyStatusBarColor(adObj.getString("status_bar"));
            // Set image for cover.
            String coverUrl = adObj.getString("cover");
            // Folder name for the cover image, chosen from the screen density.
            String imageQualityFolder;
            double screenDensity = getResources().getDisplayMetrics().density;
            // Exact double comparisons: density 0.75 or 1.0 gives "/mdpi/", 1.5 gives "/hdpi/",
            // 2.0 gives "/xhdpi/", and any other value, such as 2.625 or 3.0, gives "/xxhdpi/".
            if (screenDensity == 0.75 || screenDensity == 1.0)
                imageQualityFolder = "/mdpi/";
            else if (screenDensity == 1.5)
                imageQualityFolder = "/hdpi/";
            else if (screenDensity == 2.0)
                imageQualityFolder = "/xhdpi/";
            else
                imageQualityFolder = "/xxhdpi/";
            // The folder keeps its slashes on both sides, so for a cover value of "a.png" on a
            // 2.0-density screen the requested path ends in "assets//xhdpi/a.png".
            Picasso.get().load("http://www.ads.example/api/assets/" + imageQualityFolder + coverUrl).into(coverImage);
            // Set image for icon.
            String iconUrl = adObj.getString("icon");
            // The icon URL is loaded exactly as given, with no density folder.
            Picasso.get().load(iconUrl).into(iconImage);
            // Set the gravity (= align) of the icon.
            String gravity = adObj.getString("icon_gravity");
            // Only "left" and "right" change the icon's gravity; any other value keeps the gravity
            // from the layout. The cast requires the icon's parent to be a CoordinatorLayout.
            switch (gravity) {
                case "left":
                    ((CoordinatorLayout.LayoutParams) iconImage.getLayoutParams()).gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                case "right":
                    ((CoordinatorLayout.LayoutParams) iconImage.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    break;
            }
            // Bind background color.
            backgroundLayout.setBackgroundColor(Color.parseColor(adObj.getString("background_color")));
            // Bind text color.
            detailsText.setTextColor(Color.parseColor(adObj.getString("background_text_color")));
            // Bind button color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                buttonText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(adObj.getString("button_color"))));
            // Bind button text color.
            buttonText.setTextColor(Color.parseColor(adObj.getString("button_text_color")));
            // Bind the header.
            headerText.setText(adObj.getString("header"));
            // Bind the content.
            detailsText.setText(adObj.getString("details"));
            // Bind the button text.
            buttonText.setText(adObj.getString("button_type"));
            // Bind the web url.
            webUrl = adObj.getString("web_url");
        } catch (JSONException e) {
            // Only parse failures are caught; the activity stays open with whatever was bound, and
            // onCreate still starts the countdown.
            e.printStackTrace();
        }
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
        // setStatusBarColor exists from API 21, so on older devices the status bar is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The system bar background flag must be set and the translucent status flag cleared
            // for the chosen color to be drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Only the button reports the ad as viewed; the close control just finishes.
     */
    public void setupClickListeners() {
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(ActivityAdsAppWithDetail.this, webUrl);
                AdService.markAdViewed(ActivityAdsAppWithDetail.this, adId);
                // The URL is opened and the view reported before finishing, using this activity as
                // the context for both calls.
                finish();
            }
        });
        closeAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Without extras the activity closes at once and no countdown starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_app_with_detail);
        bindViews();
        setupClickListeners();
        Bundle extras;
        if ((extras = getIntent().getExtras()) != null) {
            bindAd(extras.getString("AD_JSON"));
            startCountdown();
        } else
            finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Covers a countdown that ended while the activity was stopped. The check for child 0
        // keeps a later onStart from calling showNext again, which would cycle the switcher past
        // its second child.
        if (timerFinished && switcher.getDisplayedChild() == 0) switcher.showNext();
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * Runs for 5000 ms with ticks every 1000 ms; integer division shows whole seconds, so a tick
     * at 3998 ms displays 3.
     */
    public void startCountdown() {
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If the activity is stopped when the timer ends, onFinish returns early, so the
                // switcher advances in onStart instead.
                if (!isStarted) return;
                remainingMillis = millisUntilFinished;
                timerText.setText(remainingMillis / 1000 + " ثانیه");
            }

            @Override
            public void onFinish() {
                // Set before the isStarted check so that onStart can still see the finish when the
                // activity was stopped.
                timerFinished = true;
                if (!isStarted) return;
                switcher.showNext();
            }
        }.start();
    }
}
