/*
 * Dialog-sized prompt asking whether to view the tutorial; back presses and outside touches are
 * ignored, so one of its two buttons must close it. Skip finishes with USER_LEARN_ACTION 1, and
 * the tutorial button hands over to ActivityHowTo.
 */
package com.ellatro.indown.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ellatro.indown.R;
import com.melledex.Views.AATextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHowToQuestion extends AppCompatActivity {

    public AATextView showTutorialButton;
    public AATextView skipButton;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_how_to_question);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
        setupListeners();
        setFinishOnTouchOutside(false);
    }

    /**
     * Left empty so the back key does not close the prompt.
     */
    public void onBackPressed() {
    }

    public void bindViews() {
        showTutorialButton = findViewById(R.id.btn_show_tutorial);
        skipButton = findViewById(R.id.btn_skip);
    }

    public void setupListeners() {
        showTutorialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent tutorialIntent = new Intent(ActivityHowToQuestion.this, ActivityHowTo.class);
                // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to
                // ActivityHowTo, so its USER_LEARN_ACTION 2 reaches the original caller after this
                // activity finishes without setting a result.
                tutorialIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(tutorialIntent);
                ActivityHowToQuestion.this.finish();
            }

        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("USER_LEARN_ACTION", 1);
                ActivityHowToQuestion.this.setResult(Activity.RESULT_OK, resultIntent);
                ActivityHowToQuestion.this.finish();

            }
        });
    }
}
