package com.melledex.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatro.indown.R;
import com.ellatro.indown.TestHost;

import java.time.Duration;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import stubs.HostRedirect;
import stubs.payment.PaymentApiStandIn;

/** The purchase and login module against the payment API stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPurchaseLoginTest {
    private static final String NUMBER = "09121234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private PaymentApiStandIn api;

    @Before
    public void setUp() throws Exception {
        api = new PaymentApiStandIn();
        api.start();
        api.addProduct(app.getPackageName(), "p1", "نسخه کامل", "125000");
        // ApiClient reads its base URL setting when it loads; if it loaded earlier, redirect its host.
        System.setProperty("payment.api.baseUrl", api.url());
        OkHttpClient.Builder builder = ApiClient.client.newBuilder();
        builder.interceptors().removeIf(i -> i instanceof HostRedirect);
        if (!ApiClient.baseUrl.equals(api.url())) {
            builder.addInterceptor(new HostRedirect(HttpUrl.get(ApiClient.baseUrl).host(), api.port()));
        }
        ApiClient.client = builder.build();
    }

    @After
    public void tearDown() {
        if (api != null) {
            api.stop();
        }
    }

    /**
     * withInfo decides whether the product info page comes before the number page. The login test
     * reads the toolbar title back.
     */
    private ActivityPurchaseLogin start(int requestKey, boolean withInfo) {
        Intent intent = new Intent(app, ActivityPurchaseLogin.class).putExtra("REQUEST_KEY", requestKey)
                .putExtra("REQUESTED_PACKAGE_NAME", app.getPackageName()).putExtra("REQUESTED_IDENTIFIER", "id-1")
                .putExtra("PRODUCT_ID", "p1").putExtra("PURCHASE_WITH_INFO", withInfo).putExtra("TOOLBAR_TITLE", "ورود");
        ActivityPurchaseLogin activity = Robolectric.buildActivity(ActivityPurchaseLogin.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Waits until the screen leaves its waiting page (or closes). */
    private static void settle(Activity activity) {
        TestHost.settle(100);
        // There are three ways out because steps end differently: some finish the screen, some
        // show the next page, and a purchase with a stored login opens the payment page, which
        // Robolectric only records.
        TestHost.waitUntil(() -> activity.isFinishing() || activity.findViewById(R.id.ll_waiting).getVisibility() != View.VISIBLE
                || shadowOf(activity).peekNextStartedActivityForResult() != null);
    }

    /**
     * One field and button serve both steps: the number first, then, once the timer shows, the
     * verification code.
     */
    private static void enter(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_number)).setText(text);
        activity.findViewById(R.id.tv_btn).performClick();
        settle(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int resultCode(Activity activity) {
        // Every flow here finishes with RESULT_OK. The outcome travels in the RESULT_CODE extra: 1
        // is the list, 2 bought, 4 logged in and -1 cancelled, or 0 if the extra is missing.
        TestHost.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getIntExtra("RESULT_CODE", 0);
    }

    /** The payment page the module opens; the test plays the pages it reaches. */
    private static ActivityPurchaseWebview paymentPage(ActivityPurchaseLogin login, String transactionId) {
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ActivityPurchaseLogin.REQ_CODE_WEBVIEW_PAY, started.requestCode);
        assertEquals(transactionId, started.intent.getStringExtra("transactionId"));
        return Robolectric.buildActivity(ActivityPurchaseWebview.class, started.intent).setup().get();
    }

    private static void returnTo(ActivityPurchaseLogin login, ActivityPurchaseWebview page) {
        TestHost.waitUntil(page::isFinishing);
        // receiveResult hands the page's result to the login screen as onActivityResult would,
        // matching the recorded request by the page intent.
        shadowOf(login).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        TestHost.settle(3100);
    }

    @Test
    public void productListIsReturnedAndAMissingKeyOrUnknownProductCancels() throws Exception {
        ActivityPurchaseLogin list = start(1, false);
        assertEquals(1, resultCode(list));
        assertTrue(shadowOf(list).getResultIntent().getStringExtra("RESULT_JSON").contains("\"product_id\":\"p1\""));

        ActivityPurchaseLogin noKey = Robolectric.buildActivity(ActivityPurchaseLogin.class).setup().get();
        assertEquals(-1, resultCode(noKey));

        ActivityPurchaseLogin unknown = Robolectric.buildActivity(ActivityPurchaseLogin.class,
                new Intent(app, ActivityPurchaseLogin.class).putExtra("REQUEST_KEY", 2).putExtra("PRODUCT_ID", "nothing")
                        .putExtra("PURCHASE_WITH_INFO", true)).setup().get();
        assertEquals(-1, resultCode(unknown));
    }

    @Test
    public void purchaseEndsCancelledWhileUnpaidAndBoughtOnlyOnceMarkedPaid() throws Exception {
        ActivityPurchaseLogin login = start(2, true);
        assertEquals("نسخه کامل", text(login, R.id.tv_product_name));
        assertEquals("12,500 تومان", text(login, R.id.tv_product_price));
        assertTrue(shown(login, R.id.cl_product_info));
        // PURCHASE_WITH_INFO shows the product page first, and this button moves on to the number
        // page.
        login.findViewById(R.id.btn_go_to_mobile).performClick();
        assertTrue(shown(login, R.id.cl_enter_number));
        enter(login, NUMBER);
        assertTrue(shown(login, R.id.ll_timer));
        enter(login, api.sentCode(NUMBER));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(NUMBER, prefs.getString("PURCHASE_MOBILE_NUMBER", null));
        assertNotNull(prefs.getString("PURCHASE_TOKEN_LOGIN", null));

        // With the token stored, the screen asks for a transaction and opens the payment page for
        // it.
        ActivityPurchaseWebview page = paymentPage(login, api.lastTransactionId());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // An https page shows its address and the fav icon, while the http back page below hides
        // the icon.
        client.onPageStarted(page.webView, "https://pay.store.example/api/v2/purchase.php?purchaseId=x", null);
        assertEquals("https://pay.store.example/api/v2/purchase.php?purchaseId=x", page.addressView.getText().toString());
        assertEquals(View.VISIBLE, page.favIconView.getVisibility());
        // The first back press opens a confirm dialog whose negative button only closes the
        // dialog, leaving the page open.
        page.onBackPressed();
        page.purchaseDialog.negativeView.performClick();
        assertFalse(page.purchaseDialog.dialog.isShowing());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        page.purchaseDialog.positiveView.performClick();
        assertEquals("RESULT_FINISHED_BY_USER", shadowOf(page).getResultIntent().getStringExtra("purchase_result"));
        returnTo(login, page);
        assertEquals("unpaid purchase cancels", -1, resultCode(login));

        // A stored number and token go straight to justPurchase; the bank's return page carries the ids.
        ActivityPurchaseLogin again = start(2, false);
        String transactionId = api.lastTransactionId();
        ActivityPurchaseWebview page2 = paymentPage(again, transactionId);
        // Marked paid before the bank page returns, so this purchase, unlike the first, ends
        // bought.
        api.markPaid(transactionId);
        client = shadowOf(page2.webView).getWebViewClient();
        client.onPageStarted(page2.webView, "http://pay.store.example/back", null);
        assertEquals(View.GONE, page2.favIconView.getVisibility());
        // The purchaseId in the finished page's query becomes the validationCode extra. The
        // transactionId=7 beside it is not what is returned.
        client.onPageFinished(page2.webView, "https://pay.store.example/back?transactionId=7&purchaseId=" + transactionId);
        assertEquals(transactionId, shadowOf(page2).getResultIntent().getStringExtra("validationCode"));
        returnTo(again, page2);
        assertEquals(2, resultCode(again));
    }

    @Test
    public void loginOnlyReturnsLoggedIn() throws Exception {
        ActivityPurchaseLogin login = start(3, false);
        assertEquals("ورود", text(login, R.id.tv_toolbar_title));
        enter(login, NUMBER);
        enter(login, api.sentCode(NUMBER));
        // Login-only ends with 4 once the code is accepted, and the number is stored as in a
        // purchase.
        assertEquals(4, resultCode(login));
        assertEquals(NUMBER, PreferenceManager.getDefaultSharedPreferences(app).getString("PURCHASE_MOBILE_NUMBER", null));
    }

    @Test
    public void numberAndCodeChecksWrongCodeAndResend() throws Exception {
        ActivityPurchaseLogin login = start(3, false);
        enter(login, "0912123");
        assertNotNull(((EditText) login.findViewById(R.id.et_number)).getError());
        // Eleven digits without the leading zero get a toast, while the seven digits above get an
        // error on the field.
        enter(login, "91212345678");
        assertEquals("شماره را با صفر اول آن بنویسید", ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline, the number is refused before any request: no code is issued and the number page
        // stays.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        enter(login, NUMBER);
        assertEquals("اینترنت وصل نیست", ShadowToast.getTextOfLatestToast());
        assertTrue(api.sentCode(NUMBER) == null && shown(login, R.id.cl_enter_number));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        enter(login, NUMBER);
        assertTrue(shown(login, R.id.ll_timer));

        enter(login, "");
        assertEquals("لطفا کد تایید را وارد کنید", ShadowToast.getTextOfLatestToast());
        enter(login, "123");
        assertEquals("کد تایید 4 شماره است", ShadowToast.getTextOfLatestToast());
        enter(login, "0000");
        assertEquals("کد تایید درست نیست", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(login, R.id.ll_timer) && !login.isFinishing());

        // Running the main looper 121 seconds on lets the countdown run out, swapping the timer
        // for the resend link.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(shown(login, R.id.tv_resend_token) && !shown(login, R.id.ll_timer));
        // Resending restarts the timer, and the code sentCode gives after it logs in.
        login.findViewById(R.id.tv_resend_token).performClick();
        settle(login);
        assertTrue(shown(login, R.id.ll_timer) && !shown(login, R.id.tv_resend_token));
        enter(login, api.sentCode(NUMBER));
        assertEquals(4, resultCode(login));
    }

    @Test
    public void serverErrorsAndAFailedFetchShowTheErrorPageWhoseButtonCancels() throws Exception {
        // A forced error answer to the number request shows the error page instead of the timer,
        // and its button cancels with -1.
        api.forceError("manyRequest");
        ActivityPurchaseLogin login = start(3, false);
        enter(login, NUMBER);
        assertTrue(shown(login, R.id.ll_error));
        assertEquals("خطا در ورود", text(login, R.id.tv_toolbar_title));
        assertEquals("خطایی رخ داد، لطفا بعدا دوباره تلاش کنید", text(login, R.id.tv_error_info));
        login.findViewById(R.id.btn_error).performClick();
        assertEquals(-1, resultCode(login));

        api.forceError("unknownError");
        ActivityPurchaseLogin purchase = start(2, false);
        enter(purchase, NUMBER);
        assertTrue(shown(purchase, R.id.ll_error));
        assertEquals("خطا در خرید", text(purchase, R.id.tv_toolbar_title));

        api.stop();
        api = null;
        ActivityPurchaseLogin list = start(1, false);
        assertTrue(shown(list, R.id.ll_error));
        list.findViewById(R.id.btn_error).performClick();
        assertEquals(-1, resultCode(list));
    }
}
