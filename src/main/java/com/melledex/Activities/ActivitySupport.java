package com.melledex.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import com.ellatro.indown.R;

/**
 * Support activity. Displays contact information for support.
 */
public class ActivitySupport extends AppCompatActivity {
    /**
     * Rows are assigned in bindViews and dereferenced in setupClickListeners, so bindViews must
     * run first.
     */
    public View row_call, row_email, row_telegram;
    public String email, telegram;

    /**
     * Closes the activity.
     *
     * @param view The clicked view (unused, the activity is just finished).
     */
    public void close(View view) {
        finish();
    }

    /**
     * Add click listeners to views. Clicking on each view has a specific effect (e.g. a phone call
     * or a telegram group open).
     */
    public void setupClickListeners() {
        row_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and needs no call
                // permission. The number is fixed here and not read from extras.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:05100000000"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        row_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // telegram is read when the row is clicked, not when the listener is attached, so
                // the value from readExtras is used even though it runs later.
                AppUtils.openUrl(ActivitySupport.this, telegram);
            }
        });

        row_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, new StringBuilder("پشتیبانی نرم افزار ")
                        .append(getString(R.string.app_name)).toString());
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // setData clears the type set above, so the intent resolves by the mailto: scheme
                // alone, which restricts it to email apps.
                intent.setData(Uri.parse("mailto:" + email));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Bind views from xml layout.
     */
    public void bindViews() {
        row_call = findViewById(R.id.row_call);
        row_email = findViewById(R.id.row_email);
        row_telegram = findViewById(R.id.row_telegram);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // The window spans the full width but is only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
        setupClickListeners();
        // This runs after the listeners are attached. That order is fine because the listeners
        // read email and telegram only when clicked.
        readExtras();
    }

    /**
     * Read activity intent extras.
     */
    public void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            email = extras.getString("ACTIVITY_SUPPORT_EMAIL");
            telegram = extras.getString("ACTIVITY_SUPPORT_TELEGRAM");
        }
        // In case the values are missing, set the default values for email and telegram.
        if (email == null)
            email = "develop@mail.example";
        if (telegram == null)
            telegram = "https://t.me/example_support";
    }
}
