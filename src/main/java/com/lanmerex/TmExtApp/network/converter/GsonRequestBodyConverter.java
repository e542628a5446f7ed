package com.lanmerex.TmExtApp.network.converter;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;

/**
 * Writes a request body as JSON. The services pass org.json objects, which are written as their own
 * text; anything else goes through Gson.
 */
final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final Gson gson;

    GsonRequestBodyConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public RequestBody convert(T value) {
        String json;
        if (value instanceof JSONObject || value instanceof JSONArray) {
            json = value.toString();
        } else {
            json = gson.toJson(value);
        }
        return RequestBody.create(json, MEDIA_TYPE);
    }
}
