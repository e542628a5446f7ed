/*
 * Builds a lenient Gson that tolerates loosely typed input and bridges org.json values, and offers
 * helpers that convert between Java objects, JSON strings and JSONObject or JSONArray.
 * createBuilder sets @Expose-based exclusion rules, registers forgiving adapters for booleans,
 * ints, longs and strings, adds tree adapters for JSONObject and JSONArray, and adds a factory
 * that wraps each adapter so read errors carry the JSON path and nearby input text. The shared
 * GSON is built once when the class initializes, while createGson and toJson2 build a fresh
 * instance with the same settings on every call. The nested adapters share only the log tag,
 * reached through getTag.
 */
package app.json;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GsonUtil {
    /**
     * Log tag for every message this class logs; the nested adapters read it through getTag.
     */
    private static final String TAG = "OooO00o";
    private static double version = 1.0D;
    /**
     * Shared instance used by fromJson, toJsonString and the helpers built on them.
     */
    public static final Gson GSON = createBuilder().create();

    /**
     * Serializes with a newly built Gson on every call instead of the shared GSON; a null argument
     * gives null rather than the text "null".
     */
    public static final String toJson2(Object src) {
        if (src != null) {
            return createGson().toJson(src);
        } else {
            return null;
        }
    }

    static String getTag() {
        return TAG;
    }

    private static final GsonBuilder createBuilder() {
        // Fields without @Expose are kept in both directions, so @Expose only removes fields,
        // never limits output to annotated ones. The factory is registered after the type adapters
        // so that it can wrap them.
        GsonBuilder builder = (new GsonBuilder())
                .disableHtmlEscaping()
                .setLenient()
                .addSerializationExclusionStrategy(
                        new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipClass(Class clazz) {
                                return false;
                            }

                            @Override
                            public boolean shouldSkipField(FieldAttributes field) {
                                Annotation expose = field.getAnnotation(Expose.class);
                                // For example, a field marked @Expose(serialize = false) is
                                // missing from output but is still filled when reading.
                                return expose != null ? !((Expose) expose).serialize() : false;
                            }
                        })
                .addDeserializationExclusionStrategy(
                        new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipClass(Class clazz) {
                                return false;
                            }

                            @Override
                            public boolean shouldSkipField(FieldAttributes field) {
                                Annotation expose = field.getAnnotation(Expose.class);

                                // The reverse case: @Expose(deserialize = false) keeps the field
                                // in output but ignores it in input.
                                return expose != null ? !((Expose) expose).deserialize() : false;
                            }
                        })
                .registerTypeAdapter(boolean.class, GsonUtil.BooleanAdapter.INSTANCE)
                .registerTypeAdapter(Boolean.class, GsonUtil.BooleanAdapter.INSTANCE)
                .registerTypeAdapter(int.class, GsonUtil.IntegerAdapter.INSTANCE)
                .registerTypeAdapter(Integer.class, GsonUtil.IntegerAdapter.INSTANCE)
                .registerTypeAdapter(long.class, GsonUtil.LongAdapter.INSTANCE)
                .registerTypeAdapter(Long.class, GsonUtil.LongAdapter.INSTANCE)
                .registerTypeAdapter(String.class, GsonUtil.StringAdapter.INSTANCE)
                .registerTypeAdapter(JSONObject.class, GsonUtil.JsonObjectAdapter.INSTANCE)
                .registerTypeAdapter(JSONArray.class, GsonUtil.JsonArrayAdapter.INSTANCE)
                .registerTypeAdapterFactory(new GsonUtil.DebugAdapterFactory())
                .setVersion(GsonUtil.version);
        return builder;
    }

    /**
     * Each call builds a new Gson, so callers that need one repeatedly can keep the result or use
     * GSON.
     */
    public static final Gson createGson() {
        GsonBuilder builder = GsonUtil.createBuilder();
        return builder.create();
    }

    /**
     * Goes through GSON, so the text is parsed leniently into a Gson tree and then handed to
     * JsonArrayAdapter, which rebuilds it as a JSONArray.
     */
    public static final JSONArray parseJsonArray(String json) {
        return (JSONArray) fromJson(json, JSONArray.class);
    }

    /**
     * Round trip: the object is written to text by GSON and then parsed by org.json. A null object
     * yields null, and text that is not a JSON object, such as that of a list, also yields null.
     */
    public static final JSONObject toJsonObject(Object object) {
        return parseJsonObject(toJsonString(object));
    }

    public static final Object fromJson(String json, Class clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Null, empty or whitespace-only text returns null without parsing; text that org.json rejects
     * prints the stack trace and also returns null.
     */
    public static final JSONObject parseJsonObject(String json) {
        if (json != null && json.length() > 0 && json.trim().length() > 0) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Null input returns null instead of the text "null" that Gson would write.
     */
    public static final String toJsonString(Object object) {
        if (object == null) {
            return null;
        }
        return GSON.toJson(object);
    }

    /**
     * Converts between org.json arrays and Gson trees, letting model fields of type JSONArray be
     * read and written by Gson.
     */
    static class JsonArrayAdapter implements JsonSerializer<JSONArray>, JsonDeserializer<JSONArray> {
        public static final JsonArrayAdapter INSTANCE = new JsonArrayAdapter();

        @Override
        public JSONArray deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
            if (value == null) {
                return null;
            }
            try {
                // The Gson tree is written back to JSON text and parsed again by org.json, so
                // nested values become JSONObject or JSONArray.
                return new JSONArray(value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // Rethrown as Gson's own exception type so that it passes through Gson's error
                // handling.
                throw new JsonParseException(e);
            }
        }

        public JsonElement serializeJsonArray(JSONArray src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            JsonArray array = new JsonArray();
            // Each element is serialized by its runtime class, so nested JSONObject and JSONArray
            // values reach these adapters again.
            for (int i = 0; i < src.length(); i++) {
                Object obj = src.opt(i);
                // An element for which opt returns null is logged and left out, so the result can
                // be shorter than the source and later elements move down one index.
                if (obj != null) {
                    JsonElement serialized = context.serialize(obj, obj.getClass());
                    array.add(serialized);
                } else {
                    Log.e(GsonUtil.getTag(),
                            "src = " + src.toString() + " length = " + src.length() + " i = " + i);
                }
            }
            return array;
        }

        @Override
        public JsonElement serialize(JSONArray src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeJsonArray(src, typeOfSrc, context);
        }
    }

    /**
     * Converts between org.json objects and Gson trees, the object counterpart of
     * JsonArrayAdapter.
     */
    static class JsonObjectAdapter implements JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {

        public static JsonObjectAdapter INSTANCE = new JsonObjectAdapter();

        @Override
        public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            try {
                // Same route as the array case: tree to text, then parsed by org.json, with
                // failures rethrown as JsonParseException.
                return new JSONObject(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                throw new JsonParseException(e);
            }
        }

        public JsonElement serializeJsonObject(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            // Keys are visited in the order the JSONObject's iterator gives them.
            if (src != null && context != null) {
                JsonObject json = new JsonObject();
                Iterator<String> iterator = src.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object itemValue = src.opt(key);
                    if (itemValue == null) {
                        // Gson's JsonObject stores a null value as JSON null, so the key is kept
                        // in the output.
                        json.add(key, null);
                    } else {
                        json.add(key, context.serialize(itemValue, itemValue.getClass()));
                    }
                }
                return json;
            } else {
                // Returns null after logging; the context is needed to serialize each value.
                Log.e(GsonUtil.getTag(), "src or context is null");
                return null;
            }
        }

        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeJsonObject(src, typeOfSrc, context);
        }
    }

    /** Reads null as an empty string and objects, arrays and booleans as their JSON text. */
    static class StringAdapter extends TypeAdapter<String> {
        /**
         * One shared instance serves every String field.
         */
        public static final StringAdapter INSTANCE = new StringAdapter();

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return "";
            } else if (jsonToken == JsonToken.BOOLEAN) {
                // For example, JSON true is read as "true".
                return Boolean.toString(in.nextBoolean());
            } else if (jsonToken == JsonToken.BEGIN_OBJECT) {
                // The whole object or array is consumed and written back as compact JSON text.
                return (new JsonParser()).parse(in).toString();
            } else if (jsonToken == JsonToken.BEGIN_ARRAY) {
                return (new JsonParser()).parse(in).toString();
            } else {
                // Numbers also land here: nextString returns the number's text, so 12.50 is read
                // as "12.50".
                return in.nextString();
            }
        }

        @Override
        public void write(JsonWriter out, String obj) throws IOException {
            String value = obj;
            if (obj == null) {
                // A null String is written as "" instead of JSON null.
                value = "";
            }

            out.value(value);
        }
    }

    /** Reads null, blank or unparsable strings as 0 and booleans as 1 or 0. */
    static class LongAdapter extends TypeAdapter<Long> {
        /**
         * Registered for both long and Long, so the null-to-0 rule also fills boxed Long fields.
         */
        public static final LongAdapter INSTANCE = new LongAdapter();

        @Override
        public Long read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return 0L;
            }
            if (in.peek() == JsonToken.STRING) {
                String value = in.nextString();
                // The strings "true" and "false", in any case, map to 1 and 0 before number
                // parsing is tried.
                if (value != null && value.length() != 0 && value.trim().length() != 0) {
                    try {
                        if (value.equalsIgnoreCase("true")) {
                            return 1L;
                        }
                        if (value.equalsIgnoreCase("false")) {
                            return 0L;
                        }
                        // No trimming is done, so " 5" or "12abc" fail here and fall through to 0.
                        return Long.parseLong(value);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return 0L;
                    }
                }
                return 0L;
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean() ? 1L : 0L;
            }
            try {
                // A fraction such as 1.5 makes nextLong throw NumberFormatException, which is
                // rethrown as JsonSyntaxException, while 2.0 is read as 2.
                return in.nextLong();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        public void writeLong(JsonWriter out, Long src) throws IOException {
            // A null Long is written as 0, not JSON null.
            out.value(src == null ? Long.valueOf(0L) : src);
        }

        @Override
        public void write(JsonWriter out, Long src) throws IOException {
            this.writeLong(out, src);
        }
    }

    /** Reads null as 0 and booleans or "true"/"false" as 1 or 0. */
    static class IntegerAdapter extends TypeAdapter<Number> {
        /**
         * Typed on Number but registered for int and Integer; each value it returns is an Integer.
         */
        public static final IntegerAdapter INSTANCE = new IntegerAdapter();

        @Override
        public void write(JsonWriter out, Number src) throws IOException {
            // A null value is written as 0.
            out.value(src == null ? Integer.valueOf(0) : src);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            if (in.peek() == JsonToken.STRING) {
                String value = in.nextString();
                if (value.equalsIgnoreCase("true")) {
                    return 1;
                }
                if (value.equalsIgnoreCase("false")) {
                    return 0;
                }
                // Integer.parseInt throws for blank text, fractions or values past the int range
                // such as "2147483648"; the exception is not caught here, and the wrapping adapter
                // from DebugAdapterFactory turns it into a JsonSyntaxException with the path.
                return Integer.parseInt(value);
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean() ? 1 : 0;
            }
            try {
                // As in LongAdapter, a fractional number is rethrown as JsonSyntaxException.
                return in.nextInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    /** Reads null as false and "1"/"0" or the number 1 as booleans. */
    static class BooleanAdapter extends TypeAdapter<Boolean> {
        /**
         * Registered for both boolean and Boolean.
         */
        public static final BooleanAdapter INSTANCE = new BooleanAdapter();

        /**
         * Tries int, then long narrowed to int, then BigDecimal truncated to int. For example,
         * "1.9" gives 1 and "4294967297" narrows to 1, so both read as true.
         */
        private int parseIntLenient(String value) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                try {
                    return (int) Long.parseLong(value);
                } catch (NumberFormatException e1) {
                    return (new BigDecimal(value)).intValue();
                }
            }
        }

        @Override
        public void write(JsonWriter out, Boolean src) throws IOException {
            if (src == null) {
                // A null Boolean is written as false.
                src = false;
            }

            out.value(src);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return false;
            } else if (jsonToken == JsonToken.STRING) {
                String value = in.nextString();
                if (value.equalsIgnoreCase("1")) {
                    return true;
                } else if (value.equalsIgnoreCase("0")) {
                    return false;
                } else {
                    // Boolean.parseBoolean ignores case and returns false for anything else, so
                    // "TRUE" is true and "yes" is false.
                    return Boolean.parseBoolean(value);
                }
            } else if (jsonToken == JsonToken.NUMBER) {
                // nextString returns the number's text, which is then parsed; only a result of
                // exactly 1 is true, so 2 or -1 read as false.
                return parseIntLenient(in.nextString()) == 1;
            } else {
                // Reached for BOOLEAN tokens; any other token, such as the start of an object,
                // makes nextBoolean throw.
                return in.nextBoolean();
            }
        }
    }


    /** Wraps every adapter so that parse failures report the JSON path and the surrounding input. */
    static class DebugAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

            // getDelegateAdapter skips this factory and returns the adapter that would otherwise
            // handle the type, so the wrapper adds error reporting without changing how values are
            // converted.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                private String buildErrorMessage(JsonReader reader) {
                    if (reader == null) {
                        return "json reader in is null";
                    }
                    // Taken first, since the message needs the path even when reading the private
                    // fields fails.
                    String path = reader.getPath();
                    String streamBuffer;
                    try {
                        // JsonReader keeps its input in private fields; read them to show the failing text
                        Field bufferField = reader.getClass().getDeclaredField("buffer");
                        bufferField.setAccessible(true);
                        char[] buffer = (char[]) bufferField.get(reader);

                        Field limitField = reader.getClass().getDeclaredField("limit");
                        limitField.setAccessible(true);
                        int limit = limitField.getInt(reader);

                        Field posField = reader.getClass().getDeclaredField("pos");
                        posField.setAccessible(true);
                        int pos = posField.getInt(reader);

                        // Backs up from the read position by the path length plus 2, floored at 0.
                        // For example, pos 50 and path "$.user.age" (length 10) give offset 38, so
                        // the text from 38 up to limit is shown.
                        int offset = pos - path.length() - 2 > 0 ? pos - path.length() - 2 : 0;
                        int len = limit - offset;
                        // When limit is not beyond offset, the rest of the whole buffer is shown
                        // instead.
                        if (len <= 0) {
                            len = buffer.length - offset;
                        }
                        streamBuffer = new String(buffer, offset, len);
                    } catch (Throwable e) {
                        e.printStackTrace();

                        // Any reflection failure replaces the input excerpt with the failure's
                        // message, so the report is still built.
                        streamBuffer = e.getMessage();
                    }

                    StringBuilder builder = new StringBuilder();
                    // The message holds the delegate, the JSON path, the literal marker
                    // "##SPLIT##", and the input excerpt; it is also logged here.
                    builder.append("delegate = ")
                            .append(delegate != null ? delegate.toString() : "delegate null")
                            .append("\njson parse property: ").append(path).append("\n##SPLIT##")
                            .append("\ndata: ")
                            .append(streamBuffer);
                    String message = builder.toString();
                    Log.e(GsonUtil.getTag(), message);
                    return message;
                }

                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // Writing is passed straight through, so only reads gain the extra report.
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    try {
                        return delegate.read(in);
                    } catch (Exception e) {
                        // Nested types are wrapped too, so a failure deep in the tree would
                        // otherwise be wrapped once per level. An exception whose message already
                        // carries the marker text is rethrown unchanged, keeping the innermost
                        // path, for example $.user.age rather than its parents.
                        if (e.getMessage() != null && e.getMessage().contains("json parse property")) {
                            throw e;
                        }
                        // The original exception is kept only as text appended to the message, not
                        // as the cause.
                        throw new JsonSyntaxException(buildErrorMessage(in) + "\n Exception origin crash:\n" + e);
                    }
                }
            };
        }
    }
}
