/*
 * Models the common part of a payment request: application code, reference id, version and
 * signature per instance, plus one secret key shared by every instance through a static field. A
 * request is built from values, copied from another request, or parsed from a JSON string.
 * validate checks the listener and the length limits. buildParams collects the fields into a map,
 * and toJson turns that map into a flat JSON string through mapToJson.
 */
package com.jalbenex.payment.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.network.NetworkMonitor;
import com.jalbenex.payment.PaymentListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PaymentRequest {

  /**
   * Key names shared by JSON parsing in the string constructor and by the parameter map built in
   * buildParams.
   */
  public static final String KEY_APPLICATION_CODE = "applicationCode";
  public static final String KEY_REFERENCE_ID = "referenceId";
  public static final String KEY_VERSION = "version";
  public static final String KEY_SIGNATURE = "signature";
  public static final String KEY_DESCRIPTION = "description";
  public static final String KEY_CUSTOMER_ID = "customerId";
  public static final String KEY_CODE = "code";
  public static final String KEY_PIN = "pin";
  public static final String KEY_CURRENCY_CODE = "currencyCode";
  public static final String KEY_CHANNEL_ID = "channelId";
  public static final String KEY_CLIENT_INFO = "clientInfo";
  public static final String KEY_PAYMENT_ID = "paymentId";
  public static final String KEY_AMOUNT = "amount";
  public static final String KEY_PAYMENT_STATUS_CODE = "paymentStatusCode";
  public static final String KEY_PAYMENT_STATUS_DATE = "paymentStatusDate";
  public static final String KEY_USERNAME = "username";
  public static final String KEY_HASHED_PASSWORD = "hashedPassword";
  public static final String KEY_AUTH_TOKEN = "authToken";
  public static final String KEY_WALLETS = "wallets";
  public static final String KEY_WALLET_REGION_ID = "walletRegionId";
  public static final String KEY_WALLET = "wallet";

  private String applicationCode;
  private String referenceId;
  /**
   * Stays "v1" when the parsed JSON has no version key; DEFAULT_VERSION is a compile-time
   * constant, so using it here works even though it is declared further down.
   */
  private String version = DEFAULT_VERSION;
  private String signature;

  /**
   * One value for the whole process: each call of the two-argument constructor replaces it for all
   * existing requests, and the copy constructor leaves it untouched.
   */
  private static String secretKey;

  public static final String DEFAULT_VERSION = "v1";

  /**
   * A null source leaves every field null except version, which keeps "v1".
   */
  public PaymentRequest(PaymentRequest other) {
    if (other != null) {
      this.applicationCode = other.applicationCode;
      this.referenceId = other.referenceId;
      this.version = other.version;
      this.signature = other.signature;
    }
  }

  public final String getReferenceId() {
    return referenceId;
  }

  public final void setReferenceId(String referenceId) {
    this.referenceId = referenceId;
  }

  public final String getSignature() {
    return signature;
  }

  public PaymentRequest(String applicationCode, String secretKey) {
    this.applicationCode = applicationCode;
    PaymentRequest.secretKey = secretKey;
  }

  public final boolean validate(final PaymentListener paymentListener) {
    try {
      if (paymentListener == null) {
        throw new Exception("The paymentListener is null.");
      }

      // Both the application code and the secret key must be 1 to 50 characters long.
      if (TextUtils.isEmpty(applicationCode) || applicationCode.length() > 50) {
        throw new Exception(" Invalid Application Code.");
      }

      if (TextUtils.isEmpty(secretKey) || secretKey.length() > 50) {
        throw new Exception("Invalid  SecretKey.");
      }

      return true;
    } catch (Throwable t) {
      // The original exception is rethrown unchanged, so callers can receive a checked Exception
      // this method does not declare; the method either returns true or throws, and never returns
      // false.
      throw sneakyThrow(t);
    }
  }

  public PaymentRequest(String json) {
    try {
      // Keys are read in order, so if a later read fails the fields already read stay set; input
      // that does not parse leaves everything null and version at "v1".
      JSONObject jsonObj = new JSONObject(json);
      if (jsonObj.has(KEY_APPLICATION_CODE)) {
        applicationCode = jsonObj.getString(KEY_APPLICATION_CODE);
      }
      if (jsonObj.has(KEY_REFERENCE_ID)) {
        referenceId = jsonObj.getString(KEY_REFERENCE_ID);
      }
      if (jsonObj.has(KEY_SIGNATURE)) {
        signature = jsonObj.getString(KEY_SIGNATURE);
      }
      if (jsonObj.has(KEY_VERSION)) {
        version = jsonObj.getString(KEY_VERSION);
      }
    } catch (Exception e) {
      // Malformed input leaves the remaining fields unset.
    }
  }

  public HashMap buildParams() {
    final HashMap params = new HashMap();

    // applicationCode and version are always put, even when null; referenceId only when non-empty;
    // signature is never included.
    params.put(KEY_APPLICATION_CODE, applicationCode);
    if (!TextUtils.isEmpty(referenceId)) {
      params.put(KEY_REFERENCE_ID, referenceId);
    }
    params.put(KEY_VERSION, version);
    return params;
  }

  public HashMap getParams() {
    return buildParams();
  }

  public static String mapToJson(HashMap map) {
    // Writes every value as a quoted string with no escaping, and a null value appears as the text
    // null between the quotes.
    StringBuffer sb = new StringBuffer();
    sb.append("{  \"");

    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      sb.append((String) entry.getKey()).append("\":\"").append((String) entry.getValue()).append("\",\"");
    }

    // Swaps the trailing comma and quote for a closing brace: {version=v1} yields {
    // "version":"v1"}, while an empty map turns "{  \"" into "{ }".
    sb.replace(sb.length() - 2, sb.length(), "}");

    return sb.toString();
  }

  public String toJson() {
    return mapToJson(getParams());
  }

  public static boolean isNetworkAvailable(final Context context) {
    // init is called before every lookup, so callers need no setup of their own.
    NetworkMonitor.init(context);
    return NetworkMonitor.getInstance(context).networkInfo.isAvailable();
  }

  public static String getSecretKey() {
    return secretKey;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Because of erasure the cast is unchecked, so the same throwable object is thrown as it is.
    throw (T) thrown;
  }
}
