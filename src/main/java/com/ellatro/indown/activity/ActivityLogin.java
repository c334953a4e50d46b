/*
 * Shows Instagram's web login in a WebView and decides whether the user is signed in by reading
 * the page HTML. When a load ends on the home page, the view is hidden. Two seconds later, if the
 * activity is still in the foreground, a script sends the whole document to the OUTPUT bridge. If
 * that HTML contains both full_name and username, the QW3 flag is stored and the activity finishes
 * with LOGIN_KEY 1 and the URL it was started with.
 */
package com.ellatro.indown.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ellatro.indown.R;

import androidx.appcompat.app.AppCompatActivity;

import app.receiver.PreferenceStore;

public class ActivityLogin extends AppCompatActivity {

    public PreferenceStore sessionPrefs;

    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Static, so every instance shares it; onStart and onStop keep it current, and both the
     * delayed read and onFetched check it.
     */
    public static boolean isForeground;
    /**
     * Set once the read script runs; after that, home-page loads only hide the progress bar and no
     * further read happens.
     */
    public boolean scriptInjected = false;
    public String downloadUrl;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = findViewById(R.id.wv);
        progressBar = findViewById(R.id.progress);
        setupWebView();
        sessionPrefs = new PreferenceStore(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            downloadUrl = extras.getString("URL_TO_DOWNLOAD_KEY");
        }
    }

    @SuppressLint(value={"SetJavaScriptEnabled"})
    public void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The user agent string describes desktop Chrome on Windows rather than the WebView.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36\n");
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.equals("https://www.instagram.com/") && !scriptInjected) {
                    progressBar.setVisibility(View.VISIBLE);
                    view.setVisibility(View.INVISIBLE);
                    // The Handler runs on the main thread's looper; the 2000 ms wait comes before
                    // the read, and the read is dropped if the activity has stopped by then,
                    // leaving onStart's reload to start over.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isForeground) {
                                scriptInjected = true;
                                view.loadUrl("javascript:window.OUTPUT.onFetched('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            }
                        }

                    }, 2000);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onFetched(String html) {
                // A null HTML string, or one lacking either marker, changes nothing.
                if (isForeground && html != null && html.contains("full_name") && html.contains("username")) {
                    sessionPrefs.putBoolean("QW3", true);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("LOGIN_KEY", 1);
                    // Echoes back the URL_TO_DOWNLOAD_KEY value read in onCreate; it is null when
                    // no extras came in.
                    resultIntent.putExtra("URL_TO_DOWNLOAD_KEY", downloadUrl);
                    ActivityLogin.this.setResult(RESULT_OK, resultIntent);
                    ActivityLogin.this.finish();
                }
            }
        }, "OUTPUT");
        webView.loadUrl("https://www.instagram.com/accounts/login/?source=auth_switcher");
    }


    public void onStart() {
        super.onStart();
        isForeground = true;
        // The home page reached while stopped is loaded again, so its HTML is read now.
        if (!scriptInjected && webView.getVisibility() == View.INVISIBLE) webView.reload();
    }

    public void onStop() {
        super.onStop();
        isForeground = false;
    }

}
