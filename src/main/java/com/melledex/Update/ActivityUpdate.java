package com.melledex.Update;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.melledex.Views.AATextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellatro.indown.R;

public class ActivityUpdate extends AppCompatActivity {

    public int IS_FORCED;
    public String updateDescription;
    public AATextView descriptionView;
    public AATextView negativeButton;
    public AATextView positiveButton;
    public ViewSwitcher switcher;

    public void initViews(){
        AATextView percentView         = (AATextView) findViewById(R.id.tv_percent);
        descriptionView    = (AATextView) findViewById(R.id.tv_dialog_description);
        negativeButton     = (AATextView) findViewById(R.id.tv_dialog_negative);
        positiveButton     = (AATextView) findViewById(R.id.tv_dialog_positive);
        switcher           = (ViewSwitcher) findViewById(R.id.vs);
        ProgressBar progressBar    = (ProgressBar) findViewById(R.id.progress);
    }

    public void showProgress(){
        switcher.showNext();
        descriptionView.setText("در حال دریافت واپسین نگارش ، شکیبا باشید !");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_util);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        Bundle extra = getIntent().getExtras();
        String VERSION_NAME = "";
        String dl_link = "";

        if(extra != null){
            VERSION_NAME = extra.getString("INTENT_NEW_VERSION_NAME");
            updateDescription = extra.getString("INTENT_UPDATE_DESC");
            dl_link = extra.getString("INTENT_UPDATE_DL_LINK");
            IS_FORCED = extra.getInt("INTENT_UPDATE_IS_FORCED");

            descriptionView.setText(updateDescription);
            descriptionView.setMovementMethod(new ScrollingMovementMethod());

            if (IS_FORCED == 1) {
                setFinishOnTouchOutside(false);
                negativeButton.setVisibility(View.GONE);
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showProgress();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {

    }
}
