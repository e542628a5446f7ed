package org.telegram.tgnet.json;

import org.json.JSONException;
import org.json.JSONObject;

/** Collects the fields of a TL object written through TLObject.serializeToJson as one JSON object. */
public class TLJsonBuilder {
    private final JSONObject json = new JSONObject();

    public TLJsonBuilder put(String name, Object value) {
        try {
            json.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
        return this;
    }

    public JSONObject toJson() {
        return json;
    }
}
