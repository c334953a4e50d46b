/*
 * Shows an update prompt built from the extras that UpdateService puts on its intent. onCreate
 * fills in the description, and when the forced flag is 1 it removes the dismiss button and
 * closing by an outside touch. Because back is also ignored, a forced prompt leaves only the
 * positive button. That button moves the ViewSwitcher to its next child and replaces the
 * description with a progress message, while the negative button just finishes.
 */
package com.melledex.Update;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.melledex.Views.AATextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellatro.indown.R;

public class ActivityUpdate extends AppCompatActivity {

    /**
     * A value of 1 means forced; it is read with getInt, so a missing extra gives 0 and the prompt
     * is not forced.
     */
    public int isForced;
    public String updateDescription;
    public AATextView descriptionView;
    public AATextView negativeButton;
    public AATextView positiveButton;
    public ViewSwitcher switcher;

    public void initViews(){
        descriptionView    = findViewById(R.id.tv_dialog_description);
        negativeButton     = findViewById(R.id.tv_dialog_negative);
        positiveButton     = findViewById(R.id.tv_dialog_positive);
        switcher           = findViewById(R.id.vs);
    }

    public void showProgress(){
        switcher.showNext();
        descriptionView.setText("در حال دریافت واپسین نگارش ، شکیبا باشید !");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_util);
        // Makes the window full width and only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        Bundle extras = getIntent().getExtras();

        // With no extras, no listener is attached, so neither button reacts.
        if(extras != null){
            updateDescription = extras.getString("INTENT_UPDATE_DESC");
            isForced = extras.getInt("INTENT_UPDATE_IS_FORCED");

            descriptionView.setText(updateDescription);
            // ScrollingMovementMethod lets a long description scroll inside its own text view.
            descriptionView.setMovementMethod(new ScrollingMovementMethod());

            if (isForced == 1) {
                setFinishOnTouchOutside(false);
                negativeButton.setVisibility(View.GONE);
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showProgress();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

    }

    /**
     * Left empty, so the back key never closes the prompt.
     */
    @Override
    public void onBackPressed() {

    }
}
