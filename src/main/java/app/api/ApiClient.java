package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.AppUtils;
import app.ResStrings;

import i.a0;
import i.b0;
import i.s;
import i.y;

import java.util.concurrent.TimeUnit;

public class ApiClient {
    public String source,deviceId3,deviceId4,productId,identifier,packageName;

    public static String defaultBaseUrl = "http://192.168.1.3/payment-api/";
    public static String baseUrl = defaultBaseUrl;
    public final  static String productsUrl = baseUrl + "get_products.php";
    public final  static String verifyUrl = baseUrl + "verify_purchase.php";
    public final  static String loginUrl = baseUrl + "login.php";
    public static y client;
    static {
        y.a builder = new y.a(new y());
        builder.f = true;
        builder.a(30,TimeUnit.SECONDS);
        builder.c(10, TimeUnit.SECONDS);
        builder.b(30,TimeUnit.SECONDS);
        client =  new y(builder);
    }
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
        this.source = context.getString(ResStrings.purchase_source);

    }



    public String loginWithSmsToken( String number,String smsToken ,String shouldPurchase){

        s.a formBuilder=new s.a()
                .a("requestType","login")
                .a("tokenType","smsToken")
                .a("mobileNumber", number)
                .a("smsToken",smsToken)
                .a("shouldPurchase",shouldPurchase)
                .a("productId",productId)
                .a("packageName",packageName)
                .a("i3",AppUtils.getPrimaryId())
                .a("i4",AppUtils.getSecondaryId())
                .a("identifier",identifier)
                .a("source", source);

        s body = formBuilder.a();

        b0.a requestBuilder = new b0.a();
        requestBuilder.b(loginUrl);
        requestBuilder.a(body);

        b0 request = requestBuilder.a();
        return ((a0) client.a( request)).a().i_4.m();
    }

    public String fetchProduct()  {

        s.a formBuilder=new s.a();
        formBuilder.a("product_id",productId);

        s body = formBuilder.a();

        b0.a requestBuilder = new b0.a();
        requestBuilder.b(productsUrl);
        requestBuilder.a(body);

        b0 request = requestBuilder.a();
        return ((a0) client.a( request)).a().i_4.m();

    }
    public String verifyPurchase(String loginToken,String productId){
        s.a formBuilder=new s.a()
                            .a("mobileNumber", loginToken)
                            .a("productId",productId);

        s body = formBuilder.a();

        b0.a requestBuilder = new b0.a();
        requestBuilder.b(verifyUrl);
        requestBuilder.a(body);

        b0 request = requestBuilder.a();
        return ((a0) client.a( request)).a().i_4.m();

    }
    public String fetchProducts() { s.a formBuilder=new s.a();
        formBuilder.a("package",this.packageName);

        s body = formBuilder.a();

        b0.a requestBuilder = new b0.a();
        requestBuilder.b(productsUrl);
        requestBuilder.a(body);

        b0 request = requestBuilder.a();
        return ((a0) client.a( request)).a().i_4.m();

    }
    public String register(String mobileNumber, String tokenType) {
        s.a formBuilder=new s.a()
                .a("requestType","register")
                .a("tokenType", tokenType)
                .a("mobileNumber",mobileNumber)
                .a("productId", productId)
                .a("packageName",this.packageName)
                .a("identifier",this.identifier)
                .a("i3",deviceId3)
                .a("i4",deviceId4)
                .a("source", source);

        s body = formBuilder.a();

        b0.a requestBuilder = new b0.a();
        requestBuilder.b(loginUrl);
        requestBuilder.a(body);

        b0 request = requestBuilder.a();
        return ((a0) client.a( request)).a().i_4.m();

    }
    public  String loginWithToken(String mobileNumber, String loginToken , boolean requestTokenOnFailed){
        s.a formBuilder=new s.a()
                .a("requestType","login")
                .a("tokenType","loginToken")
                .a("mobileNumber",mobileNumber)
                .a("loginToken", loginToken)
                .a("packageName",this.packageName)
                .a("productId", productId)
                .a("requestTokenOnFailed",String.valueOf(requestTokenOnFailed))
                .a("i3",AppUtils.getPrimaryId())
                .a("i4",AppUtils.getSecondaryId())
                .a("identifier",this.identifier)
                .a("source", source);

        s body = formBuilder.a();

        b0.a requestBuilder = new b0.a();
        requestBuilder.b(loginUrl);
        requestBuilder.a(body);

        b0 request = requestBuilder.a();
        return ((a0) client.a( request)).a().i_4.m();

    }

    public String justPurchase( String loginToken, String mobileNumber){
        s.a formBuilder=new s.a()
                .a("requestType","justPurchase")
                .a("mobileNumber",mobileNumber)
                .a("loginToken",loginToken)
                .a("productId",productId)
                .a("packageName",this.packageName)
                .a("i3",AppUtils.getPrimaryId())
                .a("i4",AppUtils.getSecondaryId())
                .a("identifier",this.identifier)
                .a("source", source);

        s body = formBuilder.a();

        b0.a requestBuilder = new b0.a();
        requestBuilder.b(loginUrl);
        requestBuilder.a(body);

        b0 request = requestBuilder.a();
        return ((a0) client.a( request)).a().i_4.m();

    }

}
