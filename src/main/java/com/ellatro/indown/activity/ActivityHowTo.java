/*
 * Tutorial screen that points the user to the more button and reports the chosen step back to its
 * caller. onCreate binds views, wires clicks and starts a scale pulse on the red circle. Tapping
 * the more button starts an endless blink on the red rectangle, hides the circle and shows the
 * dark background and the options. Tapping copy link finishes with RESULT_OK and USER_LEARN_ACTION
 * 2, which reaches the original caller when ActivityHowToQuestion launched this screen with a
 * forwarded result.
 */
package com.ellatro.indown.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellatro.indown.R;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHowTo extends AppCompatActivity {

    public View redRectangle;
    public View redCircle;
    public ImageView moreButton;
    public View darkBg;
    public LinearLayout optionsLayout;
    public TextView copyLinkText;
    /**
     * Enlarged scale target; pulse steps alternate between it and 1.0.
     */
    public float scaleFactor = 1.3f;
    /**
     * Counts finished pulse steps; its parity picks the next scale target.
     */
    public int toggleCount = 0;

    public static void restartBlink(ActivityHowTo activity) {
        activity.startBlink();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_how_to);
        bindViews();
        setupListeners();
        // Starts a pulse loop on the red circle. The loop restarts itself from onAnimationEnd and
        // stops once the activity is finishing.
        pulseView(redCircle, scaleFactor);
    }

    public void bindViews() {
        redRectangle = findViewById(R.id.view_red_rectangle);
        redCircle = findViewById(R.id.iv_red_circle);
        moreButton = findViewById(R.id.iv_more);
        darkBg = findViewById(R.id.view_dark_bg);
        optionsLayout = findViewById(R.id.ll_options);
        copyLinkText = findViewById(R.id.tv_copy_link);
    }

    public void setupListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // startAnimation replaces any animation already running on the rectangle, so
                // repeated taps restart the blink rather than stacking it.
                restartBlink(ActivityHowTo.this);
                redCircle.setVisibility(View.GONE);
                darkBg.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
            }

        });

        copyLinkText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("USER_LEARN_ACTION", 2);
                ActivityHowTo.this.setResult(Activity.RESULT_OK, resultIntent);
                ActivityHowTo.this.finish();
            }

        });
    }

    public final void startBlink() {
        AlphaAnimation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(1000);
        // With REVERSE, the rectangle fades in over 1 s, then back out, forever.
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        redRectangle.startAnimation(blinkAnimation);
    }

    /**
     * Animates scaleX and scaleY together from their current values to the given scale over 1000
     * ms; the end listener chains the next call, so each call is one step of the pulse.
     */
    public final void pulseView(final View view, float scale) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scale);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleX, scaleY);
        scaleDown.setDuration(1000);
        scaleDown.start();
        scaleDown.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                if (isFinishing()) return;
                // Trace: onCreate grows the circle to 1.3; that end makes toggleCount 1, which is
                // odd, so the next step returns to 1.0; the end after that makes it 2, which is
                // even, and the circle grows again.
                toggleCount++;
                // Alternate between the enlarged and the normal size on every cycle
                pulseView(view, toggleCount % 2 == 0 ? scaleFactor : 1.0f);
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        });
    }

}
