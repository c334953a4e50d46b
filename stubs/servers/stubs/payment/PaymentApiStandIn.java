package stubs.payment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import stubs.StandIn;

/**
 * A plain stand-in for the payment API (billing) that app.api.ApiClient calls, used by tests:
 * get_products.php, login.php and verify_purchase.php. The SMS code a register "sends" is kept
 * here for the test to read; every purchase stays unpaid until the test calls markPaid.
 * A test points ApiClient at url() (its base URL setting) or at port() with stubs.HostRedirect.
 */
public class PaymentApiStandIn extends StandIn {
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, String> productPackages = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Random random = new Random();
    private String error;
    private String lastTransactionId;

    public PaymentApiStandIn() throws IOException {
    }

    public synchronized void addProduct(String packageName, String productId, String name, String price) {
        JsonObject product = new JsonObject();
        product.addProperty("product_id", productId);
        product.addProperty("name", name);
        product.addProperty("price", price);
        products.put(productId, product);
        productPackages.put(productId, packageName);
    }

    /** The SMS code last sent to this number, or null. */
    public synchronized String sentCode(String mobileNumber) {
        return codes.get(mobileNumber);
    }

    public synchronized String lastTransactionId() {
        return lastTransactionId;
    }

    public synchronized void markPaid(String transactionId) {
        paid.add(transactionId);
    }

    /** Every login.php answer becomes this error ("manyRequest", "unknownError"); null ends it. */
    public synchronized void forceError(String msg) {
        error = msg;
    }

    @Override
    protected String answer(String path, Map<String, String> form) {
        if (path.endsWith("get_products.php")) {
            if (form.containsKey("product_id")) {
                JsonObject product = products.get(form.get("product_id"));
                return product == null ? null : product.toString();
            }
            JsonArray list = new JsonArray();
            for (String id : products.keySet()) {
                if (productPackages.get(id).equals(form.get("package"))) {
                    list.add(products.get(id));
                }
            }
            return list.toString();
        }
        if (path.endsWith("verify_purchase.php")) {
            // ApiClient.verifyPurchase sends the transaction id in the productId field.
            return json("purchaseState", paid.contains(form.get("productId")) ? "ok" : "unpaid");
        }
        if (!path.endsWith("login.php")) {
            return null;
        }
        if (error != null) {
            return json("msg", error, "msgPersian", "خطایی رخ داد، لطفا بعدا دوباره تلاش کنید");
        }
        String number = form.get("mobileNumber");
        switch (form.get("requestType")) {
            case "register":
                codes.put(number, String.valueOf(1000 + random.nextInt(9000)));
                return json("msg", "verifyTokenRequested", "msgPersian", "کد تایید به شماره " + number + " فرستاده شد");
            case "login":
                if ("smsToken".equals(form.get("tokenType"))) {
                    if (!form.get("smsToken").equals(codes.get(number))) {
                        return tokenIncorrect();
                    }
                    tokens.put(number, UUID.randomUUID().toString());
                } else if (!form.get("loginToken").equals(tokens.get(number))) {
                    return tokenIncorrect();
                }
                return loggedIn(number, "1".equals(form.get("shouldPurchase")));
            case "justPurchase":
                return form.get("loginToken").equals(tokens.get(number)) ? loggedIn(number, true) : tokenIncorrect();
        }
        return null;
    }

    private String tokenIncorrect() {
        return json("msg", "tokenIncorrect", "msgPersian", "کد تایید درست نیست");
    }

    /** A purchase gets a transaction id; the app opens its payment page with it as purchaseId. */
    private String loggedIn(String number, boolean purchase) {
        if (!purchase) {
            return json("msg", "userLoggedIn", "loginToken", tokens.get(number));
        }
        lastTransactionId = UUID.randomUUID().toString();
        return json("msg", "userLoggedIn", "loginToken", tokens.get(number), "transactionId", lastTransactionId);
    }
}
