/*
 * Parses a product JSON string into its id, type, status code and serialized docid, keeping the
 * raw string, which alone decides equality and hashing.
 */
package app.billing;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An unfetched product parsed from a JSON string.
 */
public final class UnfetchedProduct {

  public final String json;
  public final String productId;
  public final String productType;
  public final int statusCode;

  public final String serializedDocid;

  public UnfetchedProduct(String productDetailsJsonString) throws JSONException {
    json = productDetailsJsonString;
    // Throws JSONException for text that is not a JSON object; absent productId or serializedDocid
    // become empty strings.
    JSONObject jsonObject = new JSONObject(json);
    productId = jsonObject.optString("productId");
    productType = jsonObject.optString("type");
    statusCode =
        jsonObject.has("statusCode") ? jsonObject.optInt("statusCode") : 0;
    // A missing type key also fails here, since optString returns an empty string.
    if (TextUtils.isEmpty(productType)) {
      throw new IllegalArgumentException("Product type cannot be empty.");
    }
    this.serializedDocid = jsonObject.optString("serializedDocid");
  }
  /** Returns whether two objects are equal. */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UnfetchedProduct)) {
      return false;
    }
    UnfetchedProduct that = (UnfetchedProduct) obj;
    // Same data with different key order is unequal.
    return TextUtils.equals(json, that.json);
  }

  /** Returns the hashcode of this object. */
  @Override
  public int hashCode() {
    return json.hashCode();
  }

  @Override
  public String toString() {
    return "UnfetchedProduct{"
        + "productId='"
        + productId
        + '\''
        + ", productType='"
        + productType
        + '\''
        + ", statusCode="
        + statusCode
        + '}';
  }
}
