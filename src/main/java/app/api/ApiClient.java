/*
 * Posts form-encoded requests to a payment backend and returns each raw response body as a string.
 * The constructor fixes the per-app values that most requests attach: package name, product id,
 * identifier, the source string resource and two device ids. Endpoint URLs are built once at class
 * load from a base URL that a system property can override, and all calls share one OkHttpClient.
 * Every method blocks on execute(), so it must run off the Android main thread, and no method
 * checks the HTTP status code.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtils;
import com.ellatro.indown.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    /**
     * Set once by the constructor. register sends the cached device ids, while the login and
     * justPurchase requests call AppUtils again at send time.
     */
    public String source,deviceId3,deviceId4,productId,identifier,packageName;

    public static String defaultBaseUrl = "http://192.168.1.3/payment-api/";
    /**
     * Read when the class initialises, so setting the property later does not change any URL. With
     * no property set, defaultBaseUrl is used.
     */
    public static String baseUrl = System.getProperty("payment.api.baseUrl", defaultBaseUrl);
    /**
     * These final URLs are computed at class load, so reassigning baseUrl or defaultBaseUrl
     * afterwards leaves them unchanged.
     */
    public final  static String productsUrl = baseUrl + "get_products.php";
    public final  static String verifyUrl = baseUrl + "verify_purchase.php";
    public final  static String loginUrl = baseUrl + "login.php";
    public static OkHttpClient client;
    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Timeouts are 30 s to connect, 10 s per write and 30 s per read. retryOnConnectionFailure
        // lets OkHttp retry some connection-level failures without telling the caller.
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(30,TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30,TimeUnit.SECONDS);
        // A single shared client, so every instance reuses one connection pool and dispatcher.
        client =  builder.build();
    }
    /**
     * context must be non-null and must supply R.string.purchase_source. A null productId or
     * identifier makes later requests throw NullPointerException when FormBody.Builder.add
     * receives it.
     */
    public ApiClient(Context context,String identifier,String productId){
        deviceId4 = AppUtils.getPrimaryId();
        deviceId3 = AppUtils.getSecondaryId();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored values are read but not used
        prefs.getString("PURCHASE_TOKEN_LOGIN", "");
        prefs.getString("PURCHASE_MOBILE_NUMBER", "");
        this.identifier = identifier;

        this.packageName = context.getPackageName();
        this.productId = productId;
        this.source = context.getString(R.string.purchase_source);

    }



    /**
     * Logs in with a code received by SMS. shouldPurchase is sent exactly as the caller passes it.
     */
    public String loginWithSmsToken( String number,String smsToken ,String shouldPurchase) throws IOException {

        FormBody.Builder formBuilder=new FormBody.Builder()
                .add("requestType","login")
                .add("tokenType","smsToken")
                .add("mobileNumber", number)
                .add("smsToken",smsToken)
                .add("shouldPurchase",shouldPurchase)
                .add("productId",productId)
                .add("packageName",packageName)
                .add("i3",AppUtils.getPrimaryId())
                .add("i4",AppUtils.getSecondaryId())
                .add("identifier",identifier)
                .add("source", source);

        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(loginUrl);
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        // execute() blocks until the response arrives. body().string() reads the whole body and
        // closes it, and returns it whatever the HTTP status, so error pages come back as ordinary
        // strings. A network failure or timeout throws IOException.
        return client.newCall( request).execute().body().string();
    }

    /**
     * Asks the products endpoint for a single product by product_id. fetchProducts uses the same
     * URL but keys the request by package.
     */
    public String fetchProduct() throws IOException {

        FormBody.Builder formBuilder=new FormBody.Builder();
        formBuilder.add("product_id",productId);

        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(productsUrl);
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        return client.newCall( request).execute().body().string();

    }
    /**
     * Sends its productId argument, not the field, so it can check a product other than the one
     * given to the constructor.
     */
    public String verifyPurchase(String loginToken,String productId) throws IOException {
        FormBody.Builder formBuilder=new FormBody.Builder()
                            .add("mobileNumber", loginToken)
                            .add("productId",productId);

        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(verifyUrl);
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        return client.newCall( request).execute().body().string();

    }
    /**
     * Lists the products for this app's package name through the shared products endpoint.
     */
    public String fetchProducts() throws IOException { FormBody.Builder formBuilder=new FormBody.Builder();
        formBuilder.add("package",this.packageName);

        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(productsUrl);
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        return client.newCall( request).execute().body().string();

    }
    /**
     * Posts to the login endpoint. Its requestType value is what separates it from login and
     * justPurchase, which use the same URL.
     */
    public String register(String mobileNumber, String tokenType) throws IOException {
        FormBody.Builder formBuilder=new FormBody.Builder()
                .add("requestType","register")
                .add("tokenType", tokenType)
                .add("mobileNumber",mobileNumber)
                .add("productId", productId)
                .add("packageName",this.packageName)
                .add("identifier",this.identifier)
                .add("i3",deviceId3)
                .add("i4",deviceId4)
                .add("source", source);

        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(loginUrl);
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        return client.newCall( request).execute().body().string();

    }
    /**
     * String.valueOf sends requestTokenOnFailed as the text "true" or "false".
     */
    public  String loginWithToken(String mobileNumber, String loginToken , boolean requestTokenOnFailed) throws IOException {
        FormBody.Builder formBuilder=new FormBody.Builder()
                .add("requestType","login")
                .add("tokenType","loginToken")
                .add("mobileNumber",mobileNumber)
                .add("loginToken", loginToken)
                .add("packageName",this.packageName)
                .add("productId", productId)
                .add("requestTokenOnFailed",String.valueOf(requestTokenOnFailed))
                .add("i3",AppUtils.getPrimaryId())
                .add("i4",AppUtils.getSecondaryId())
                .add("identifier",this.identifier)
                .add("source", source);

        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(loginUrl);
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        return client.newCall( request).execute().body().string();

    }

    /**
     * Same endpoint and fields as loginWithToken, except that it omits tokenType and
     * requestTokenOnFailed and sends requestType justPurchase.
     */
    public String justPurchase( String loginToken, String mobileNumber) throws IOException {
        FormBody.Builder formBuilder=new FormBody.Builder()
                .add("requestType","justPurchase")
                .add("mobileNumber",mobileNumber)
                .add("loginToken",loginToken)
                .add("productId",productId)
                .add("packageName",this.packageName)
                .add("i3",AppUtils.getPrimaryId())
                .add("i4",AppUtils.getSecondaryId())
                .add("identifier",this.identifier)
                .add("source", source);

        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(loginUrl);
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        return client.newCall( request).execute().body().string();

    }

}
