/*
 * Runs a phone-number and SMS-code login, product-info lookup and purchase flow against ApiClient
 * inside one activity, and reports the outcome to the caller through setResult and finish.
 * onCreate reads the caller's REQUEST_KEY extra and either fetches the product list and returns it
 * at once, starts a purchase (showing product info first, going straight to a purchase with a
 * stored token, or asking for a number), or forces a login. Background AsyncTasks make the network
 * calls and drive the screen through setState, whose integer value picks the visible layout. A
 * successful purchase login opens ActivityPurchaseWebview with a transaction id, and its result
 * triggers a delayed verification. The tasks share the mobileNumber, loginToken, loginMode and
 * started fields.
 */
package com.melledex.Purchase;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melledex.Views.AATextView;

import app.util.AppUtils;
import com.ellatro.indown.R;
import app.api.ApiClient;
import app.receiver.PreferenceStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPurchaseLogin extends AppCompatActivity {
    /**
     * Request code used when ActivityPurchaseWebview is started for the payment page.
     */
    public static final int REQ_CODE_WEBVIEW_PAY = 2;
    /**
     * Milliseconds to wait after the payment page returns before asking the server to verify, here
     * 3 seconds.
     */
    private static final int VERIFY_DELAY = 3000;
    /**
     * States from 20 to 29 show the number-entry layout; INPUT_TOKEN_CODE reuses the same input
     * field for the SMS code.
     */
    public static final int INPUT_TOKEN_CODE = 22;
    public static final int RECENDING_CODE_MODE = 23;
    public static final int INPUT_MOBILE_NUMBER = 21;
    /**
     * ProductInfoTask modes: LIST calls fetchProducts and hands the raw data back to the caller,
     * SINGLE calls fetchProduct and shows name and price here.
     */
    private static final int PRODUCT_INFO_FETCH_MODE_SINGLE = 1;
    private static final int PRODUCT_INFO_FETCH_MODE_LIST = 2;
    /**
     * TokenRequestTask request types; each picks one ApiClient call in doInBackground and one
     * waiting state in onPreExecute.
     */
    private static final int SEND_TOKEN_REQUEST_REGISTER = 1;
    private static final int SEND_TOKEN_REQUEST_TOKEN_LOGIN = 2;
    private static final int SEND_TOKEN_REQUEST_LOGIN_CODE = 3;
    private static final int SEND_TOKEN_REQUEST_JUST_LOGIN = 4;
    private static final int SEND_TOKEN_REQUEST_LOGIN_WITH_TOKEN = 5;
    private static final int SEND_TOKEN_REQUEST_JUST_PURCHASE = 6;
    /**
     * Task states from 30 to 39 show the waiting layout, each with its own text in setState.
     */
    private static final int SEND_TOKEN_REQUEST_TASK = 30;
    private static final int CHECK_TOKEN_TASK = 31;
    private static final int VERIFY_PURCHASE_TASK = 32;
    private static final int PURCHASE_FETCH_INFO_TASK = 33;
    private static final int PURCHASE_INFO_EXIST = 34;
    private static final int PURCHASE_BY_LOGIN_TOKEN_TASK = 36;

    /**
     * Values of the caller's REQUEST_KEY extra, matched in onCreate.
     */
    private static final int REQ_GET_PRODUCT_INFO = 1;
    private static final int REQ_PURCHASE = 2;
    private static final int REQ_FORCE_LOGIN = 3;

    private static final String TAG = "ssssssssssss";
    private static final int STATE_LOGGING_IN = 5;
    private static final int STATE_PRODUCT_INFO = 10;
    private static final int STATE_ENTER_NUMBER = 20;
    private static final int STATE_WAITING = 30;
    private static final int STATE_ERROR = 40;
    /**
     * Codes returned in the RESULT_CODE extra; the activity result itself is RESULT_OK on both
     * exit paths, so callers must read this extra.
     */
    private static final int RESULT_ERROR = -1;
    private static final int RESULT_PRODUCT_INFO = 1;
    private static final int RESULT_BOUGHT = 2;
    private static final int RESULT_LOGIN_OK_PURCHASE_FAILED = 3;
    private static final int RESULT_LOGIN_OK = 4;
    private static final int RESULT_PURCHASES_FETCHED = 5;

    /**
     * True between onStart and onStop; task and timer callbacks check it before touching the UI.
     */
    private boolean started = false;
    /**
     * Current screen state; submit reads it to decide whether the input holds a number or a code.
     */
    private int state;

    private AATextView toolbarTitle;

    private EditText numberInput;
    private LinearLayout waitingLayout;
    private LinearLayout timerLayout;
    private LinearLayout errorLayout;

    private ConstraintLayout enterNumberLayout;
    private ConstraintLayout productInfoLayout;

    private AATextView waitingDescView;
    private AATextView timerView;
    private AATextView errorInfoView;
    private AATextView errorButton;
    private AATextView goToMobileButton;
    private AATextView productPriceView;
    private AATextView productNameView;
    private AATextView numberInfoView;
    private ImageView closeButton;
    private AATextView resendTokenView;
    private AATextView actionButton;

    /**
     * Created in onCreate only when REQUEST_KEY is present; every task calls through it.
     */
    private ApiClient api;
    private String packageName;
    private String mobileNumber;
    private String identifier;
    private CountDownTimer countDownTimer;
    private String productId;
    private PreferenceStore preferenceStore;
    /**
     * Loaded from preferences, replaced by any loginToken the server returns, and saved again
     * after a successful login.
     */
    private String loginToken;
    /**
     * Set only for REQ_FORCE_LOGIN; it switches the code request type, the number-info wording and
     * the final result code.
     */
    private boolean loginMode = false;

    /**
     * Picks one of four layouts by the numeric range of the value, shows or hides the keyboard,
     * then sets texts for the exact value. Example: CHECK_TOKEN_TASK is 31, which is at least 30
     * and below 40, so the waiting layout shows with the token-checking text. Values of 50 or more
     * leave the layouts as they were.
     */
    private void setState(int s) {
        state = s;
        // Hidden on every change; only INPUT_TOKEN_CODE shows the timer again below.
        timerLayout.setVisibility(View.GONE);

        // state ranges: below 20 product info, 20-29 number entry, 30-39 waiting, 40-49 error
        if (state < STATE_ENTER_NUMBER) {

            productInfoLayout.setVisibility(View.VISIBLE);
            enterNumberLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);


        } else if (state >= STATE_WAITING) {


            // Splits 30 to 39 (waiting) from 40 to 49 (error).
            if (state < STATE_ERROR) {
                productInfoLayout.setVisibility(View.GONE);
                enterNumberLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                waitingLayout.setVisibility(View.VISIBLE);

            } else if (state < 50) {
                productInfoLayout.setVisibility(View.GONE);
                enterNumberLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.GONE);
            }

        } else {
            productInfoLayout.setVisibility(View.GONE);
            enterNumberLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
        }


        // The keyboard is shown only for number entry; every other state, including
        // INPUT_TOKEN_CODE, hides it.
        if (state == INPUT_MOBILE_NUMBER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
        }


        // Hidden on every change; the INPUT_MOBILE_NUMBER case and TokenRequestTask.onPostExecute
        // show it again when they have text for it.
        numberInfoView.setVisibility(View.GONE);


        switch (state) {
            // Clears the typed number so the field starts empty for the code, hides the resend
            // link and restarts the two-minute countdown that later reveals it.
            case INPUT_TOKEN_CODE:
                timerLayout.setVisibility(View.VISIBLE);
                numberInput.setText("");
                resendTokenView.setVisibility(View.GONE);
                numberInput.setHint(getString(R.string.enter_confirm_code));
                actionButton.setText(getString(R.string.confirm_code));
                startCountdown();
                break;
            case STATE_PRODUCT_INFO:
                break;
            case INPUT_MOBILE_NUMBER:
                numberInput.setHint(getString(R.string.mobile_number_example));
                numberInfoView.setText(
                        loginMode ?
                                getString(R.string.enter_your_mobile_number_for_login)
                                : getString(R.string.enter_your_mobile_number_for_purchase)
                );
                numberInfoView.setVisibility(View.VISIBLE);
                timerLayout.setVisibility(View.GONE);
                resendTokenView.setVisibility(View.GONE);
                actionButton.setText(getString(R.string.confirm_number));
                break;

            // Waiting states only change the description text; the layout was already chosen by
            // range above.
            case SEND_TOKEN_REQUEST_TASK:
                waitingDescView.setText(getString(R.string.waiting_connecting_to_server));
                break;
            case RECENDING_CODE_MODE:

                break;
            case STATE_LOGGING_IN:
                waitingDescView.setText(getString(R.string.logging_in));
                break;
            case VERIFY_PURCHASE_TASK:
                waitingDescView.setText(getString(R.string.waiting_checking_purchase));
                break;
            case PURCHASE_FETCH_INFO_TASK:
                waitingDescView.setText(getString(R.string.waiting_get_product_info));
                toolbarTitle.setText(getString(R.string.getin_product_info_title));
                break;
            case PURCHASE_INFO_EXIST:
                waitingDescView.setText(getString(R.string.checking_subscribe_state));
                break;
            case CHECK_TOKEN_TASK:
                waitingDescView.setText(getString(R.string.waiting_checking_token_code));
                break;
            case PURCHASE_BY_LOGIN_TOKEN_TASK:
                Log.d(TAG, "changeState: PURCHASE_BY_LOGIN_TOKEN");
                waitingDescView.setText(getString(R.string.preparing_purchase_by_mobile_number, mobileNumber));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_login);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        preferenceStore = new PreferenceStore(this);
        bindViews();

        // Defaults to an empty string here; the REQ_PURCHASE branch reloads it with a null default
        // for its null checks.
        loginToken = preferenceStore.prefs.getString("PURCHASE_TOKEN_LOGIN", "");


        Bundle extras = getIntent().getExtras();


        // Without a request key the caller gets RESULT_ERROR; finish does not stop this method, so
        // setListeners still runs on the bound views.
        if (extras == null || extras.get("REQUEST_KEY") == null) {
            finishCancelled();
        } else {


            packageName = extras.getString("REQUESTED_PACKAGE_NAME");
            identifier = extras.getString("REQUESTED_IDENTIFIER");
            productId = extras.getString("PRODUCT_ID");
            // Built from the caller's identifier and product id; all later requests use this
            // client.
            api = new ApiClient(this, identifier, productId);


            switch (extras.getInt("REQUEST_KEY")) {
                case REQ_GET_PRODUCT_INFO:
                    // ProductInfoTask.onPreExecute sets the same state again, so the waiting
                    // screen shows before any network work.
                    setState(PURCHASE_FETCH_INFO_TASK);
                    new ProductInfoTask(PRODUCT_INFO_FETCH_MODE_LIST, extras.getString("REQUESTED_PACKAGE_NAME")).execute();
                    break;
                case REQ_PURCHASE:
                    // When PURCHASE_WITH_INFO is true the product is shown first and the purchase
                    // starts from goToMobileButton; otherwise the product screen is skipped.
                    boolean done = extras.getBoolean("PURCHASE_WITH_INFO");


                    mobileNumber = preferenceStore.prefs.getString("PURCHASE_MOBILE_NUMBER", null);
                    // Null defaults here let the check below tell a never-stored value from a
                    // stored one.
                    loginToken = preferenceStore.prefs.getString("PURCHASE_TOKEN_LOGIN", null);

                    if (done) {
                        new ProductInfoTask(PRODUCT_INFO_FETCH_MODE_SINGLE, packageName).execute();

                    } else {
                        toolbarTitle.setText("فعال\u200cسازی");
                        // Both values stored by an earlier successful login let the purchase go
                        // straight to justPurchase without a new SMS code; otherwise the number is
                        // requested.
                        if (mobileNumber != null && loginToken != null) {
                            new TokenRequestTask(SEND_TOKEN_REQUEST_JUST_PURCHASE).execute();
                        } else {
                            setState(INPUT_MOBILE_NUMBER);
                        }
                    }
                    break;
                case REQ_FORCE_LOGIN:
                    toolbarTitle.setText(extras.getString("TOOLBAR_TITLE"));
                    // Set before setState so the number-info text uses the login wording.
                    loginMode = true;
                    setState(INPUT_MOBILE_NUMBER);
                    break;
            }
        }
        setListeners();
    }


    /**
     * Parses "name" and "price" from the product JSON, drops the last character of the price and
     * adds thousands separators when more than three characters remain. Example: "150000" becomes
     * "15000", five characters, shown as "15,000"; "1500" becomes "150" and is shown unformatted.
     */
    private void showProductInfo(String data) {

        try {
            JSONObject productObj = new JSONObject(data);
            String price = productObj.getString("price");
            String name = productObj.getString("name");

            toolbarTitle.setText("خرید " + name);

            productNameView.setText(name);
            if (price != null && price.length() > 0) {
                price = price.substring(0, price.length() - 1);
            }
            productPriceView.setText((price.length() > 3 ?
                    String.format("%,d", Long.parseLong(price)) : price) + " تومان");

        } catch (JSONException e) {
            e.printStackTrace();
            finishCancelled();
        }

        setState(STATE_PRODUCT_INFO);

    }

    /**
     * Sends the outcome code and the raw server JSON under RESULT_JSON, then closes.
     */
    private void finishWithResult(int loginState, String json) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("RESULT_CODE", loginState);
        returnIntent.putExtra("json example", "json example");
        returnIntent.putExtra("RESULT_JSON", json);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The action button and the keyboard's done key both go through submit, so their meaning
     * follows the current state.
     */
    private void setListeners() {
        actionButton.setOnClickListener(view -> submit());

        goToMobileButton.setOnClickListener(v -> {
            // Same choice as onCreate's direct purchase: without a stored number and token the
            // user must enter a number, otherwise a token purchase starts when online.
            if (mobileNumber == null || loginToken == null) {
                setState(INPUT_MOBILE_NUMBER);
            } else if (AppUtils.isOnline(ActivityPurchaseLogin.this)) {
                new TokenRequestTask(SEND_TOKEN_REQUEST_JUST_PURCHASE).execute();
            } else {
                AppUtils.showMessage("اینترنت وصل نیست", ActivityPurchaseLogin.this);
            }
        });

        numberInput.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                submit();
                return true;
            }
            return false;
        });

        // The link is hidden at once so it cannot be tapped again during the request; a
        // verifyTokenRequested reply returns to INPUT_TOKEN_CODE, which restarts the countdown.
        resendTokenView.setOnClickListener(v -> {
            if (AppUtils.isOnline(ActivityPurchaseLogin.this)) {
                resendTokenView.setVisibility(View.GONE);
                if (loginMode) {
                    new TokenRequestTask(SEND_TOKEN_REQUEST_LOGIN_CODE).execute();
                } else {
                    new TokenRequestTask(SEND_TOKEN_REQUEST_REGISTER).execute();
                }
            } else {
                AppUtils.showMessage("اینترنت وصل نیست", ActivityPurchaseLogin.this);
            }
        });
        // Closing and the error button both return RESULT_ERROR to the caller.
        closeButton.setOnClickListener(v -> finishCancelled());
        errorButton.setOnClickListener(v -> finishCancelled());
    }

    /**
     * Must run before any setState call, since setState uses these fields.
     */
    private void bindViews() {
        RelativeLayout toolbarLayout = findViewById(R.id.rl_toolbar);

        numberInput = findViewById(R.id.et_number);

        waitingLayout = findViewById(R.id.ll_waiting);
        timerLayout = findViewById(R.id.ll_timer);
        errorLayout = findViewById(R.id.ll_error);
        enterNumberLayout = findViewById(R.id.cl_enter_number);
        productInfoLayout = findViewById(R.id.cl_product_info);


        waitingDescView = findViewById(R.id.tv_waiting_desc);
        timerView = findViewById(R.id.tv_timer);
        AATextView timerDescView = findViewById(R.id.tv_timer_desc);
        AATextView haventReceivedTokenView = findViewById(R.id.tv_havent_received_code);
        errorInfoView = findViewById(R.id.tv_error_info);
        errorButton = findViewById(R.id.btn_error);
        goToMobileButton = findViewById(R.id.btn_go_to_mobile);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        productPriceView = findViewById(R.id.tv_product_price);
        productNameView = findViewById(R.id.tv_product_name);
        numberInfoView = findViewById(R.id.tv_number_info);
        actionButton = findViewById(R.id.tv_btn);
        resendTokenView = findViewById(R.id.tv_resend_token);
        closeButton=findViewById(R.id.iv_close);


    }

    /**
     * Acts only in the two input states. A number needs at least 11 characters and a leading zero,
     * so a 10-character entry gets a field error; a code needs at least 4 characters, with
     * separate messages for empty and shorter input. loginMode picks the login-only or the
     * purchase variant of each request.
     */
    private void submit() {
        switch (state) {
            case INPUT_MOBILE_NUMBER:
                mobileNumber = numberInput.getText().toString();
                if (mobileNumber.length() < 11) {
                    numberInput.setError("شماره موبایل کامل نیست");
                } else if (!mobileNumber.startsWith("0")) {
                    AppUtils.showMessage("شماره را با صفر اول آن بنویسید", this);
                } else if (AppUtils.isOnline(this)) {
                    if (loginMode) {
                        new TokenRequestTask(SEND_TOKEN_REQUEST_LOGIN_CODE).execute();
                    } else {
                        new TokenRequestTask(SEND_TOKEN_REQUEST_REGISTER).execute();
                    }
                } else {
                    AppUtils.showMessage("اینترنت وصل نیست", this);
                }
                break;
            case INPUT_TOKEN_CODE:
                String code = numberInput.getText().toString();

                if (code.length() == 0) {
                    AppUtils.showMessage("لطفا کد تایید را وارد کنید", ActivityPurchaseLogin.this);
                } else if (code.length() >= 4) {
                    if (loginMode) {
                        new TokenRequestTask(SEND_TOKEN_REQUEST_JUST_LOGIN, code).execute();
                    } else {
                        new TokenRequestTask(SEND_TOKEN_REQUEST_TOKEN_LOGIN, code).execute();
                    }
                } else {
                    AppUtils.showMessage("کد تایید 4 شماره است", ActivityPurchaseLogin.this);
                }
                break;
        }

    }

    /**
     * A RESULT_OK return from the payment page shows the verifying screen and starts
     * PurchaseVerifyTask after VERIFY_DELAY; any other result cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            setState(VERIFY_PURCHASE_TASK);
            new Handler().postDelayed(() -> new PurchaseVerifyTask().execute(), VERIFY_DELAY);
        } else {
            finishCancelled();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }


    /**
     * Returns RESULT_ERROR with no JSON.
     */
    private void finishCancelled() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RESULT_CODE", RESULT_ERROR);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Fetches product data in the background; the packageName argument is not stored, as the api
     * already holds the identifiers.
     */
    private class ProductInfoTask extends AsyncTask<Void, Void, String> {
        private final int mode;

        ProductInfoTask(int mode, String packageName) {
            this.mode = mode;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setState(PURCHASE_FETCH_INFO_TASK);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // An IOException leads to a null result and the error screen.
                return mode == PRODUCT_INFO_FETCH_MODE_LIST ? api.fetchProducts() : api.fetchProduct();
            } catch (IOException ignored) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            Log.d(TAG, "onPostExecute: getProductInfo =" + data);
            // The error layout stays until the user taps the error or close button.
            if (data == null) {
                setState(STATE_ERROR);
                toolbarTitle.setText("خطا در خرید");
                errorInfoView.setText("خطایی در دریافت اطلاعات محصول رخ داد، لطفا بعدا دوباره تلاش کنید.");
            } else if (mode == PRODUCT_INFO_FETCH_MODE_LIST) {
                finishWithResult(RESULT_PRODUCT_INFO, data);

            } else {
                showProductInfo(data);
            }
        }
    }

    /**
     * Handles every SMS, login and token-purchase call. The server's "msg" field decides the next
     * step, "msgPersian" is kept for display, and "transactionId" and "loginToken" are captured
     * for the purchase step.
     */
    private class TokenRequestTask extends AsyncTask<Void, Void, String> {
        private final int requestType;
        private String code;
        private String transactionId;
        private String response;
        private String message;

        TokenRequestTask(int requestType, String code) {
            this.requestType = requestType;
            this.code = code;
        }

        TokenRequestTask(int requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getString(R.string.purchase_source);
            // REGISTER and LOGIN_CODE show the connecting text, JUST_PURCHASE the token-purchase
            // text, and the code checks show the token-checking text.
            setState((requestType == SEND_TOKEN_REQUEST_REGISTER || requestType == SEND_TOKEN_REQUEST_LOGIN_CODE) ? SEND_TOKEN_REQUEST_TASK :
                    requestType == SEND_TOKEN_REQUEST_JUST_PURCHASE ? PURCHASE_BY_LOGIN_TOKEN_TASK : CHECK_TOKEN_TASK);
            Log.d(TAG, "onPreExecute: " + requestType);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                switch (requestType) {
                    // Both code requests call register and differ only in the "purchase" or
                    // "login" argument.
                    case SEND_TOKEN_REQUEST_REGISTER:
                        response = api.register(mobileNumber, "purchase");
                        break;
                    case SEND_TOKEN_REQUEST_LOGIN_CODE:
                        response = api.register(mobileNumber, "login");
                        break;
                    // The code checks differ only in the third argument, "1" for the purchase flow
                    // and "-1" for login only.
                    case SEND_TOKEN_REQUEST_TOKEN_LOGIN:
                        response = api.loginWithSmsToken(mobileNumber, code, "1");
                        break;
                    case SEND_TOKEN_REQUEST_JUST_LOGIN:
                        response = api.loginWithSmsToken(mobileNumber, code, "-1");
                        break;
                    case SEND_TOKEN_REQUEST_JUST_PURCHASE:
                        response = api.justPurchase(loginToken, mobileNumber);
                        break;
                    case SEND_TOKEN_REQUEST_LOGIN_WITH_TOKEN:
                        response = api.loginWithToken(mobileNumber, loginToken, true);
                        break;

                }
                // the response may carry the login token, so it is not logged
                Log.d(TAG, "sendTokenRequest request_type = " + requestType);

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("msgPersian")) message = jsonObject.getString("msgPersian");

                // A JSON null is skipped, so transactionId stays null and a logged-in purchase
                // ends with RESULT_LOGIN_OK_PURCHASE_FAILED.
                if (jsonObject.has("transactionId") && !jsonObject.isNull("transactionId")) {
                    transactionId = jsonObject.getString("transactionId");
                }

                // Replaces the activity's token; the userLoggedIn branch saves it.
                if (jsonObject.has("loginToken")) {
                    loginToken = jsonObject.getString("loginToken");
                }

                // A missing "msg" throws JSONException, which becomes a null result and a
                // cancelled finish.
                return jsonObject.getString("msg");
            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            Log.d(TAG, "onPostExecute: sendTokenRequest = " + data);

            // When the activity is stopped the result is dropped and the waiting screen stays.
            if (!started) {
                return;
            }

            if (data == null) {
                finishCancelled();
            } else {

                // Any unlisted msg keeps -1, so no branch below runs and the current screen stays.
                int r = -1;
                switch (data) {
                    case "userLoggedIn":
                        r = 0;
                        break;
                    case "userPurchasesFetched":
                        r = 1;
                        break;
                    case "tokenIncorrect":
                        r = 2;
                        break;
                    case "manyRequest":
                        r = 3;
                        break;
                    case "unknownError":
                        r = 4;
                        break;
                    case "verifyTokenRequested":
                        r = 5;
                        break;
                    case "sms_verify_request_error":
                        r = 6;
                        break;
                }
                switch (r) {
                    case 1:
                        finishWithResult(RESULT_PURCHASES_FETCHED, response);
                        break;
                    // The server sent an SMS code; the number-info text takes its message before
                    // code entry starts.
                    case 5:
                        if (message != null) {
                            numberInfoView.setText(message);
                        }
                        setState(INPUT_TOKEN_CODE);
                        break;
                    // A wrong code returns to code entry, which clears the field and restarts the
                    // countdown.
                    case 2:
                        setState(INPUT_TOKEN_CODE);
                        AppUtils.showMessage(message, ActivityPurchaseLogin.this);
                        break;
                    // The SMS could not be sent, so number entry is shown again with the server
                    // message.
                    case 6:
                        setState(INPUT_MOBILE_NUMBER);
                        AppUtils.showMessage(message, ActivityPurchaseLogin.this);

                        break;
                    case 4:
                    case 3:
                        setState(STATE_ERROR);
                        toolbarTitle.setText(loginMode ? "خطا در ورود" : "خطا در خرید");
                        errorInfoView.setText(message);
                        break;
                    // Saving the token and number lets later purchases skip the SMS step in
                    // onCreate and goToMobileButton.
                    case 0:
                        preferenceStore.putString("PURCHASE_TOKEN_LOGIN", loginToken);
                        preferenceStore.putString("PURCHASE_MOBILE_NUMBER", mobileNumber);
                        if (loginMode) {
                            finishWithResult(RESULT_LOGIN_OK, response);
                        } else {
                            // The transaction id is stored because PurchaseVerifyTask reads it
                            // from preferences after the payment page returns.
                            if (transactionId != null) {
                                preferenceStore.putString("TRANSACTION_ID", transactionId);

                                Intent purchaseMobileIntent = new Intent(ActivityPurchaseLogin.this, ActivityPurchaseWebview.class);
                                purchaseMobileIntent.putExtra("transactionId", transactionId);
                                startActivityForResult(purchaseMobileIntent, REQ_CODE_WEBVIEW_PAY);
                            } else {
                                finishWithResult(RESULT_LOGIN_OK_PURCHASE_FAILED, response);
                            }
                        }
                        break;
                }
                // Shows the info text again after setState hid it, whenever the server sent a
                // message.
                if (message != null) {
                    numberInfoView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Asks the server about the stored transaction; only a "purchaseState" of "ok" yields 1, and
     * network or JSON failures yield -1 and a cancelled result.
     */
    private class PurchaseVerifyTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Kept so onPostExecute can return the raw verification response as RESULT_JSON.
         */
        String purchaseResponse;

        @Override
        protected Integer doInBackground(Void... voids) {
            try {

                purchaseResponse = api.verifyPurchase(mobileNumber, preferenceStore.prefs.getString("TRANSACTION_ID", ""));

                Log.d(TAG, "doInBackground: purchaseVerify = " + purchaseResponse);
                return new JSONObject(purchaseResponse).getString("purchaseState").equals("ok") ? 1 : -1;
            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer > 0) {
                finishWithResult(RESULT_BOUGHT, purchaseResponse);
            } else {
                finishCancelled();
            }

        }
    }

    /**
     * Cancels any earlier timer so only one runs, then counts 120000 ms in 1000 ms ticks. Example:
     * a tick at 65400 ms shows 65. When it ends the resend link appears; ticks while stopped skip
     * the UI, but the timer keeps running.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (started) {
                    timerView.setText(String.valueOf((int) millisUntilFinished / 1000));
                }
            }

            public void onFinish() {
                if (started) {
                    timerLayout.setVisibility(View.GONE);
                    resendTokenView.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

}
