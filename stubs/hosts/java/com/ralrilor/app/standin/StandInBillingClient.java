// A stand-in for Google Play's billing service, which can't run here (under Robolectric the real
// BillingClient answers every connection with BILLING_UNAVAILABLE). ShadowBillingClientBuilder makes
// BillingClient.newBuilder(..).build() return this class. It keeps real state for one simulated Play
// account per test JVM (static, cleared by reset()) and, like Play, answers every listener on the
// main looper. The user never pays unless a test calls setNextFlowResult first.
package com.ralrilor.app.standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StandInBillingClient extends BillingClient {
    // Play's purchase JSON says 0 for purchased and 4 for pending (Purchase maps 4 to PENDING, any other to PURCHASED).
    private static final int JSON_PURCHASED = 0, JSON_PENDING = 4;

    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();      // productId -> details
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();          // token -> purchase
    private static final Map<String, String> ownedType = new LinkedHashMap<>();        // token -> "inapp"/"subs"
    private static int nextFlowResult;   // 0: the user cancels; else Purchase.PurchaseState.PURCHASED or PENDING
    private static int launchCount;
    private static BillingFlowParams lastFlowParams;
    private static PurchasesUpdatedListener lastListener;
    private static int orderSeq;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastListener = listener;
    }

    // ---- Test side -------------------------------------------------------------------------

    public static void reset() {
        catalog.clear();
        owned.clear();
        ownedType.clear();
        nextFlowResult = 0;
        launchCount = 0;
        lastFlowParams = null;
        lastListener = null;
    }

    public static void addProduct(String productId, String type, long priceAmountMicros, String currencyCode, String title) {
        String symbol = Currency.getInstance(currencyCode).getSymbol(Locale.US);
        String price = String.format(Locale.US, "%s%.2f", symbol, priceAmountMicros / 1_000_000.0);
        try {
            JSONObject json = new JSONObject().put("productId", productId).put("type", type).put("price", price)
                    .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode).put("title", title);
            catalog.put(productId, new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next launchBillingFlow (only that one) ends with the user paying: PURCHASED or PENDING. */
    public static void setNextFlowResult(int purchaseState) {
        if (purchaseState != Purchase.PurchaseState.PURCHASED && purchaseState != Purchase.PurchaseState.PENDING)
            throw new IllegalArgumentException("PURCHASED or PENDING expected: " + purchaseState);
        nextFlowResult = purchaseState;
    }

    /** Every owned PENDING purchase becomes PURCHASED and is reported to the last built client's listener. */
    public static void completePendingPurchases() {
        for (Purchase p : new ArrayList<>(owned.values())) {
            if (p.getPurchaseState() != Purchase.PurchaseState.PENDING) continue;
            Purchase done = with(p, "purchaseState", JSON_PURCHASED);
            owned.put(p.getPurchaseToken(), done);
            PurchasesUpdatedListener l = lastListener;
            if (l != null) post(() -> l.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(done)));
        }
    }

    /** A purchase already paid at Play, e.g. one the app never got to handle before its process died. */
    public static Purchase addOwnedPurchase(String productId, String type) {
        return own(productId, type, JSON_PURCHASED);
    }

    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }

    public static boolean isAcknowledged(String purchaseToken) {
        Purchase p = owned.get(purchaseToken);
        return p != null && p.isAcknowledged();
    }

    public static int launchCount() {
        return launchCount;
    }

    public static BillingFlowParams lastFlowParams() {
        return lastFlowParams;
    }

    /** The old purchase token of the last flow (a subscription update), or null. */
    public static String lastOldPurchaseToken() {
        return lastFlowParams == null ? null : lastFlowParams.zzh();
    }

    // ---- BillingClient -----------------------------------------------------------------------

    @Override
    public void startConnection(BillingClientStateListener l) {
        // This always reports OK; the library's client can also report failures here, such as
        // BILLING_UNAVAILABLE or SERVICE_UNAVAILABLE.
        post(() -> {
            ready = true;
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getConnectionState() {
        return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported here, while the library answers per feature and
        // device, and answers SERVICE_DISCONNECTED when not connected.
        return result(BillingResponseCode.OK);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        // Listed in the store's own order (the order the test registered them), like Play's.
        List<SkuDetails> found = new ArrayList<>();
        // Nothing in this class checks ready; the library's query and flow calls answer
        // SERVICE_DISCONNECTED before the connection is set up.
        for (SkuDetails d : catalog.values()) {
            if (params.getSkusList().contains(d.getSku()) && d.getType().equals(params.getSkuType())) found.add(d);
        }
        post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        List<Purchase> list = purchasesOf(type);
        post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String type) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchasesOf(type));
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        // The history is always empty here, even for purchases held or consumed above, whereas the
        // library returns the account's past purchases.
        post(() -> l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener l) {
        // This is a fixed FEATURE_NOT_SUPPORTED, while the library shows Play's price-change
        // dialog.
        post(() -> l.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchCount++;
        lastFlowParams = params;
        int paid = nextFlowResult;
        nextFlowResult = 0;

        // The activity is ignored and no purchase UI appears, unlike the library, which opens
        // Play's purchase screen in it.
        SkuDetails requested = params.zzj().get(0);               // zzj(): the flow's SkuDetails list
        SkuDetails sku = catalog.get(requested.getSku());
        if (sku == null || !sku.getType().equals(requested.getType()))
            return fail(BillingResponseCode.ITEM_UNAVAILABLE);
        String oldToken = params.zzh();                           // zzh(): the old purchase token
        if (oldToken != null && !oldToken.isEmpty()
                && (!BillingClient.SkuType.SUBS.equals(sku.getType()) || !BillingClient.SkuType.SUBS.equals(ownedType.get(oldToken))))
            return fail(BillingResponseCode.DEVELOPER_ERROR);

        if (paid == 0) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            if (oldToken != null && !oldToken.isEmpty()) {
                owned.remove(oldToken);
                ownedType.remove(oldToken);
            }
            Purchase p = own(sku.getSku(), sku.getType(), paid == Purchase.PurchaseState.PENDING ? JSON_PENDING : JSON_PURCHASED);
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(p)));
        }
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        boolean had = owned.remove(token) != null;
        ownedType.remove(token);
        post(() -> l.onConsumeResponse(result(had ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = owned.get(params.getPurchaseToken());
        if (p != null) owned.put(p.getPurchaseToken(), with(p, "acknowledged", true));
        post(() -> l.onAcknowledgePurchaseResponse(result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }

    // ---- Helpers -----------------------------------------------------------------------------

    /** A failed flow: Play reports it to the purchases listener too, and the call returns it. */
    private BillingResult fail(int code) {
        post(() -> listener.onPurchasesUpdated(result(code), null));
        return result(code);
    }

    private static List<Purchase> purchasesOf(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<String, Purchase> e : owned.entrySet())
            if (type.equals(ownedType.get(e.getKey()))) list.add(e.getValue());
        return list;
    }

    private static Purchase own(String productId, String type, int jsonState) {
        int n = ++orderSeq;   // never reset, so orderIds stay unique in the JVM
        String orderId = String.format(Locale.US, "GPA.3391-5730-%04d-%05d", n / 100000 % 10000, n % 100000);
        try {
            JSONObject json = new JSONObject().put("orderId", orderId)
                    .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", jsonState).put("purchaseToken", "standin." + UUID.randomUUID())
                    .put("acknowledged", false);
            Purchase p = signed(json);
            owned.put(p.getPurchaseToken(), p);
            ownedType.put(p.getPurchaseToken(), type);
            return p;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same purchase (token, orderId, ...) with one field of its JSON changed. */
    private static Purchase with(Purchase p, String key, Object value) {
        try {
            return signed(new JSONObject(p.getOriginalJson()).put(key, value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase signed(JSONObject json) throws JSONException {
        String text = json.toString();
        try {
            // The signature is a Base64 SHA-256 digest of the JSON, not Play's RSA signature, so
            // verifying it against the app's public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.getEncoder().encodeToString(digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
