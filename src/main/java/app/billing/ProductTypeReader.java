/*
 * Construction throws JSONException when the JSON object has no "type" entry; getString's
 * exception goes straight to the caller.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductTypeReader {

    // Only checks that the "type" key is present; the value is not kept.
    public ProductTypeReader(JSONObject obj) throws JSONException {
        String productType = obj.getString("type");
    }
}
