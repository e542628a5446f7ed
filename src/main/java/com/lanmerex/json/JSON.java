package com.lanmerex.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's shared JSON setup: one Gson for the whole program. The backend services take and return
 * org.json objects, so those are read and written as the JSON they hold.
 */
public final class JSON {

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(JSONObject.class, new OrgJsonAdapter<JSONObject>() {
                @Override
                JSONObject parse(String text) throws JSONException {
                    return new JSONObject(text);
                }
            }.nullSafe())
            .registerTypeAdapter(JSONArray.class, new OrgJsonAdapter<JSONArray>() {
                @Override
                JSONArray parse(String text) throws JSONException {
                    return new JSONArray(text);
                }
            }.nullSafe())
            .create();

    private JSON() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /** The value as JSON text. */
    public static String toJSONString(Object value) {
        return GSON.toJson(value);
    }

    /** The value as a JSON tree, whose toString() is its JSON text. */
    public static Object toJSON(Object value) {
        return GSON.toJsonTree(value);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return GSON.fromJson(text, clazz);
    }

    private abstract static class OrgJsonAdapter<T> extends TypeAdapter<T> {

        abstract T parse(String text) throws JSONException;

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            Streams.write(tree(value), out);
        }

        /** org.json values as JSON; any other object held in them is written as Gson writes it. */
        private static JsonElement tree(Object value) {
            if (value == null || value == JSONObject.NULL) {
                return com.google.gson.JsonNull.INSTANCE;
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                com.google.gson.JsonObject result = new com.google.gson.JsonObject();
                java.util.Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.add(key, tree(object.opt(key)));
                }
                return result;
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                com.google.gson.JsonArray result = new com.google.gson.JsonArray();
                for (int i = 0; i < array.length(); i++) {
                    result.add(tree(array.opt(i)));
                }
                return result;
            }
            return GSON.toJsonTree(value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.STRING) {
                // The envelope may carry an empty object as the string "{}".
                String text = in.nextString();
                try {
                    return parse(text);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            JsonElement element = JsonParser.parseReader(in);
            try {
                return parse(element.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }
}
