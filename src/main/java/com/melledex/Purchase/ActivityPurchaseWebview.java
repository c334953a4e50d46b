/*
 * Hosts a payment page in a WebView and reports the outcome back to the activity that started it.
 * onCreate builds the views, reads the transaction id from the launch intent, creates the
 * close-confirmation dialog and then loads the payment address with that id as its purchaseId
 * query value. The WebViewClient inspects each finished page, and an address holding both
 * transactionId and purchaseId ends the activity with a success result. The back key only opens
 * the confirmation dialog, whose yes button ends the activity as cancelled by the user. The
 * started flag, kept by onStart and onStop, lets delayed UI work skip a stopped activity.
 */
package com.melledex.Purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.api.ProgressChromeClient;
import app.dialog.ConfirmDialog;

import com.ellatro.indown.R;

import okhttp3.HttpUrl;

public class ActivityPurchaseWebview extends AppCompatActivity implements ConfirmDialog.ConfirmListener, ProgressChromeClient.ProgressListener {

    /**
     * Read from the "transactionId" extra and sent as the purchaseId query value; stays null when
     * the launch intent carries no extras.
     */
    public String transactionId;
    public TextView addressView;
    public ImageView favIconView;
    public WebView webView;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    public ConfirmDialog purchaseDialog;

    /**
     * True between onStart and onStop; only the delayed runnable in onPageFinished reads it.
     */
    public boolean started = false;

    @SuppressLint("SetJavaScriptEnabled")
    public void loadPurchaseUrl(){
        // Cache and history are wiped before each load, so pages from an earlier session are
        // neither served from cache nor reachable through history.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // ProgressChromeClient gets this activity as its listener, so loading progress arrives in
        // onProgress and moves the bar.
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page puts its address in the address view and restarts the bar from
                // zero.
                addressView.setText(url);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);

                // This is a substring test, so the icon shows whenever "https" appears anywhere in
                // the address, not only in the scheme.
                if(url.contains("https")){
                    favIconView.setVisibility(View.VISIBLE);
                }else
                    favIconView.setVisibility(View.GONE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setProgress(100);

                // Success is judged only from the address of the finished page. extractValue
                // returns the text after the last '=': for example
                // "...?purchaseId=7&transactionId=abc" splits into [..., "7&transactionId",
                // "abc"], and "abc" becomes the validation code.
                if(url.contains("transactionId") && url.contains("purchaseId")){
                    finishWithResult(extractValue(url) ,"RESULT_PURCHASED_SUCCESSFULLY");
                }else {
                    // On any other page the bar stays at 100 for 400 ms before hiding; the started
                    // check skips the hide when the activity was stopped in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (started) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }, 400);
                }
            }
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityPurchaseWebview.this);
                alertDialog.setMessage("خطایی در ارتباط SSL با بانک رخ داده است");
                alertDialog.setPositiveButton("ادامه دادن", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                alertDialog.setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        // HttpUrl.Builder encodes the transaction id as a query value instead of pasting it into
        // the address string.
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host("pay.store.example")
                .addPathSegment("api")
                .addPathSegment("v2")
                .addPathSegment("purchase.php")
                .addQueryParameter("purchaseId", transactionId)
                .build();
        webView.loadUrl(url.toString());
    }

    /**
     * Splits on every '=' and keeps the last piece; an address with no '=' comes back whole.
     */
    public String extractValue(String url){
        String[] spl = url.split("=");
        return spl[spl.length - 1];
    }

    /**
     * Wires the dialog's two buttons: yes ends the activity with a null validation code and
     * RESULT_FINISHED_BY_USER, and no only dismisses the dialog, leaving the payment page open.
     */
    @Override
    public void onConfirm(View yesBtn, View noBtn, int showCause) {

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(null, "RESULT_FINISHED_BY_USER");
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(purchaseDialog.dialog != null)
                    purchaseDialog.dialog.dismiss();
            }
        });
    }

    /**
     * The result code is always RESULT_OK, so callers must read purchase_result to tell a purchase
     * from a user cancel; validationCode is null in the cancel case.
     */
    public void finishWithResult(String validationCode, String result){
        Intent i = new Intent();
        i.putExtra("validationCode", validationCode);
        i.putExtra("purchase_result", result);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void initViews(){
        addressView = (TextView) findViewById(R.id.tv_address);
        favIconView = (ImageView) findViewById(R.id.iv_fav_icon);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * Back never closes the activity or walks the WebView history; it only shows the confirmation
     * dialog.
     */
    @Override
    public void onBackPressed() {
        purchaseDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_webview_util);
        // Right-to-left layout is forced only on API 17 and later, where View.setLayoutDirection
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Order matters: the views and transaction id must be ready before loadPurchaseUrl touches
        // webView and builds the address, and purchaseDialog must exist before back can be
        // pressed.
        initViews();
        readTransactionId();

        purchaseDialog = new ConfirmDialog(this,this, this, "بستن صفحه خرید", "آیا می\u200cخواهید صفحه پرداخت بسته شود", "بستن صفحه" ,"ادامه خرید", 1);
        loadPurchaseUrl();
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    public void readTransactionId(){
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            transactionId = extra.getString("transactionId");
        }
    }
}
