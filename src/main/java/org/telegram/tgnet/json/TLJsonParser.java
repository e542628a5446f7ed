package org.telegram.tgnet.json;

import org.json.JSONObject;

/** Gives the fields of one JSON object to TLObject.deserializeFromJson. */
public class TLJsonParser {
    private final JSONObject json;

    public TLJsonParser(JSONObject json) {
        this.json = json;
    }

    public boolean has(String name) {
        return json.has(name) && !json.isNull(name);
    }

    public Object opt(String name) {
        return has(name) ? json.opt(name) : null;
    }
}
