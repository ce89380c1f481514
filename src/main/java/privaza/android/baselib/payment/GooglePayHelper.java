/*
 * Builds Google Pay API version 2.0 request JSON and turns it into Play services wallet objects.
 * createPaymentsClient uses the test wallet for debuggable builds and the production wallet
 * otherwise. isReadyToPay asks about a card method that has no tokenization.
 * createPaymentDataRequest adds direct ECv2 tokenization for the given public key, plus a
 * transaction info object such as the one getTransactionInfo builds. Both request builders start
 * from baseRequest and share cardPaymentMethod, and each rethrows a JSONException as an unchecked
 * IllegalStateException.
 */
package privaza.android.baselib.payment;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Google Pay requests (JSON form of the Google Pay API) for a checkout.
 */
public class GooglePayHelper {

    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        ? WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    public static Task<Boolean> isReadyToPay(PaymentsClient paymentsClient) {
        try {
            JSONObject request = baseRequest();
            // Passing null selects the full default network list, and no tokenizationSpecification
            // is attached because a readiness check only needs the allowed methods.
            request.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(null)));
            return paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(request.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject getTransactionInfo(BigDecimal totalPrice, String currencyCode) {
        try {
            JSONObject transactionInfo = new JSONObject();
            // Rounds half-up to two places and prints without an exponent, so 12.345 becomes
            // "12.35" and 1E+1 becomes "10.00".
            transactionInfo.put("totalPrice", totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            transactionInfo.put("totalPriceStatus", "FINAL");
            transactionInfo.put("currencyCode", currencyCode);
            return transactionInfo;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PaymentDataRequest createPaymentDataRequest(JSONObject transactionInfo, String publicKey, Collection<?> cardBrands) {
        try {
            JSONObject tokenization = new JSONObject();
            tokenization.put("type", "DIRECT");
            // DIRECT tokenization with ECv2 has the wallet encrypt the payment token for this
            // public key, not for a gateway.
            tokenization.put("parameters", new JSONObject().put("protocolVersion", "ECv2").put("publicKey", publicKey));
            JSONObject cardMethod = cardPaymentMethod(cardBrands);
            cardMethod.put("tokenizationSpecification", tokenization);
            JSONObject request = baseRequest();
            request.put("allowedPaymentMethods", new JSONArray().put(cardMethod));
            // transactionInfo is inserted exactly as passed, so it must already hold totalPrice,
            // totalPriceStatus and currencyCode.
            request.put("transactionInfo", transactionInfo);
            return PaymentDataRequest.fromJson(request.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    // Card networks named by the shop's accepted card brands (all when none are given)
    private static JSONObject cardPaymentMethod(Collection<?> cardBrands) throws JSONException {
        JSONArray networks = new JSONArray();
        if (cardBrands == null || cardBrands.isEmpty()) {
            // A null or empty collection falls back to these five networks.
            networks.put("AMEX").put("DISCOVER").put("JCB").put("MASTERCARD").put("VISA");
        } else {
            for (Object brand : cardBrands) {
                String name = String.valueOf(brand);
                // Each brand is used by its string form, and only AMERICAN_EXPRESS is renamed, to
                // AMEX. A brand such as VISA passes through unchanged, and duplicates are kept.
                networks.put(name.equals("AMERICAN_EXPRESS") ? "AMEX" : name);
            }
        }
        JSONObject parameters = new JSONObject();
        // Both plain card numbers and 3DS cryptograms are accepted, for the readiness check and
        // for the payment request alike.
        parameters.put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"));
        parameters.put("allowedCardNetworks", networks);
        return new JSONObject().put("type", "CARD").put("parameters", parameters);
    }
}
