/*
 * Builds and holds one shared Gson that parses leniently, leaves HTML characters unescaped and
 * uses tolerant adapters. On read and on write, null becomes "", false or 0; strings, numbers and
 * booleans are coerced into one another; and org.json JSONObject and JSONArray are bridged to Gson
 * trees. DelegatingFactory wraps the adapter chosen for every type, so a failed read is rethrown
 * once with its JSON path and a slice of the raw input. Every static helper goes through GSON
 * except toJsonOrNull, which builds a fresh Gson on each call.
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
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtil {
    /**
     * Log tag for the error logs below; it is read through getTag and assigned in the static
     * block.
     */
    public static final String TAG;
    /**
     * Passed to setVersion whenever a builder is made: GSON keeps the value in force at class
     * init, while createGson and toJsonOrNull pick up later changes.
     */
    public static double DEFAULT_VERSION;
    /**
     * Shared instance behind fromJson and toJsonString, and through those behind parseArray and
     * toJsonObject.
     */
    public static final Gson GSON;

    public static String getTag() {
        return TAG;
    }

    /**
     * Unlike toJsonString, this builds a new Gson on every call, so it reflects the current
     * DEFAULT_VERSION; null input gives null rather than the text null.
     */
    public static final String toJsonOrNull(Object obj) {
        if (obj == null) {
            return null;
        }
        return createGson().toJson(obj);
    }

    public static final Gson createGson() {
        return createBuilder().create();
    }

    public static final GsonBuilder createBuilder() {
        GsonBuilder disableHtmlEscaping = new GsonBuilder().disableHtmlEscaping().setLenient().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override // com.google.gson.ExclusionStrategy
            public boolean shouldSkipClass(Class cls) {
                return false;
            }

            @Override // com.google.gson.ExclusionStrategy
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                // A field is skipped on write only for @Expose(serialize = false); fields without
                // the annotation are written.
                Expose expose = fieldAttributes.getAnnotation(Expose.class);
                return expose != null && !expose.serialize();
            }
        }).addDeserializationExclusionStrategy(new ExclusionStrategy() {
            @Override // com.google.gson.ExclusionStrategy
            public boolean shouldSkipClass(Class cls) {
                return false;
            }

            @Override // com.google.gson.ExclusionStrategy
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                // The read rule mirrors the write rule: only @Expose(deserialize = false) keeps a
                // field from being read.
                Expose expose = fieldAttributes.getAnnotation(Expose.class);
                return expose != null && !expose.deserialize();
            }
        });
        BooleanAdapter booleanAdapter = BooleanAdapter.INSTANCE;
        // Each adapter is registered for both the primitive and the boxed type, because Gson
        // resolves boolean and Boolean separately; the same applies to int and long below.
        GsonBuilder registerTypeAdapter = disableHtmlEscaping.registerTypeAdapter(Boolean.TYPE, booleanAdapter).registerTypeAdapter(Boolean.class, booleanAdapter);
        IntegerAdapter integerAdapter = IntegerAdapter.INSTANCE;
        GsonBuilder registerTypeAdapter2 = registerTypeAdapter.registerTypeAdapter(Integer.TYPE, integerAdapter).registerTypeAdapter(Integer.class, integerAdapter);
        LongAdapter longAdapter = LongAdapter.INSTANCE;
        GsonBuilder registerTypeAdapter3 = registerTypeAdapter2.registerTypeAdapter(Long.TYPE, longAdapter).registerTypeAdapter(Long.class, longAdapter);
        StringAdapter stringAdapter = StringAdapter.INSTANCE;
        GsonBuilder registerTypeAdapter4 = registerTypeAdapter3.registerTypeAdapter(String.class, stringAdapter);
        JsonObjectAdapter jsonObjectAdapter = JsonObjectAdapter.INSTANCE;
        GsonBuilder registerTypeAdapter5 = registerTypeAdapter4.registerTypeAdapter(JSONObject.class, jsonObjectAdapter);
        JsonArrayAdapter jsonArrayAdapter = JsonArrayAdapter.INSTANCE;
        // The factory asks Gson for the adapter it would use without the factory, so its error
        // wrapping surrounds whichever adapter handles each type. setVersion drops fields whose
        // @Since or @Until range excludes DEFAULT_VERSION.
        return registerTypeAdapter5.registerTypeAdapter(JSONArray.class, jsonArrayAdapter).registerTypeAdapterFactory(new DelegatingFactory()).setVersion(DEFAULT_VERSION);
    }

    /**
     * The text is read leniently by GSON and handed to JsonArrayAdapter's deserializer, which
     * rebuilds the JSONArray from the parsed tree.
     */
    public static final JSONArray parseArray(String str) {
        return (JSONArray) fromJson(str, JSONArray.class);
    }

    /**
     * Round-trips through text: GSON serializes the object and org.json reparses it. A null
     * object, or one that serializes to an array or a bare value, therefore ends as null.
     */
    public static final JSONObject toJsonObject(Object obj) {
        return parseObject(toJsonString(obj));
    }

    public static final Object fromJson(String str, Class cls) {
        return GSON.fromJson(str, cls);
    }

    /**
     * Null, empty or whitespace-only text gives null without parsing, e.g. "  " gives null.
     * Malformed text prints a stack trace and also gives null, so callers see the same result for
     * both.
     */
    public static final JSONObject parseObject(String str) {
        if (str == null || str.length() <= 0 || str.trim().length() <= 0) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final String toJsonString(Object obj) {
        if (obj == null) {
            return null;
        }
        return GSON.toJson(obj);
    }

    /**
     * Keeps String fields from failing on type. On read, JSON null becomes "", a boolean becomes
     * "true" or "false", an object or array becomes its compact JSON text, and a number keeps its
     * literal text, e.g. 12.50 gives "12.50". On write, null is emitted as "".
     */
    public static class StringAdapter extends TypeAdapter<String> {
        public static final StringAdapter INSTANCE = new StringAdapter();

        public void write(JsonWriter jsonWriter, String str) throws IOException {
            if (str == null) {
                jsonWriter.value("");
            } else {
                jsonWriter.value(str);
            }
        }

        public String read(JsonReader jsonReader) throws IOException {
            JsonToken peek = jsonReader.peek();
            if (peek == JsonToken.NULL) {
                jsonReader.nextNull();
                return "";
            } else if (peek == JsonToken.BOOLEAN) {
                return Boolean.toString(jsonReader.nextBoolean());
            } else {
                if (peek == JsonToken.BEGIN_OBJECT) {
                    // JsonParser consumes the whole subtree, so the enclosing adapter resumes at
                    // the next value, e.g. {"b": 1} gives "{\"b\":1}".
                    return new JsonParser().parse(jsonReader).toString();
                }
                if (peek == JsonToken.BEGIN_ARRAY) {
                    return new JsonParser().parse(jsonReader).toString();
                }
                return jsonReader.nextString();
            }
        }
    }

    /**
     * Reads booleans from mixed encodings and writes null as false.
     */
    public static class BooleanAdapter extends TypeAdapter<Boolean> {
        public static final BooleanAdapter INSTANCE = new BooleanAdapter();

        public void write(JsonWriter jsonWriter, Boolean bool) throws IOException {
            if (bool == null) {
                jsonWriter.value((Boolean) false);
            } else {
                jsonWriter.value(bool);
            }
        }

        public Boolean read(JsonReader jsonReader) throws IOException {
            JsonToken peek = jsonReader.peek();
            if (peek == JsonToken.NULL) {
                jsonReader.nextNull();
                return false;
            } else if (peek == JsonToken.STRING) {
                String nextString = jsonReader.nextString();
                if (nextString.equalsIgnoreCase("1")) {
                    return true;
                }
                if (nextString.equalsIgnoreCase("0")) {
                    return false;
                }
                return Boolean.valueOf(Boolean.parseBoolean(nextString));
            } else if (peek != JsonToken.NUMBER) {
                return Boolean.valueOf(jsonReader.nextBoolean());
            } else {
                // A number is true only when parseIntLoose gives exactly 1: 1 and 1.9 give true,
                // while 2, 0 and -1 give false.
                if (parseIntLoose(jsonReader.nextString()) == 1) {
                    return true;
                }
                return false;
            }
        }

        /**
         * Tries int, then long cast to int, then BigDecimal truncation: "7" gives 7, "4294967297"
         * wraps to 1 through the long cast, and "1.9" gives 1. Text no parser accepts ends in
         * BigDecimal's NumberFormatException.
         */
        public final int parseIntLoose(String str) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException unused) {
                try {
                    return (int) Long.parseLong(str);
                } catch (NumberFormatException unused2) {
                    return new BigDecimal(str).intValue();
                }
            }
        }
    }

    /**
     * Gson calls create for each type it needs; each wrapper passes writes through unchanged and
     * only decorates read failures.
     */
    public static class DelegatingFactory implements TypeAdapterFactory {
        @Override // com.google.gson.TypeAdapterFactory
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
            final TypeAdapter delegateAdapter = gson.getDelegateAdapter(this, typeToken);
            return new TypeAdapter<T>() {
                public void write(JsonWriter jsonWriter, T obj) throws IOException {
                    delegateAdapter.write(jsonWriter, obj);
                }

                // Reads the reader's private buffer around the current position to show the failing input.
                private String ioReadErrorDesc(JsonReader jsonReader) {
                    if (jsonReader == null) {
                        return "json reader in is null";
                    }
                    String path = jsonReader.getPath();
                    String str = "";
                    try {
                        Field declaredField = jsonReader.getClass().getDeclaredField("buffer");
                        declaredField.setAccessible(true);
                        char[] cArr = (char[]) declaredField.get(jsonReader);
                        Field declaredField2 = jsonReader.getClass().getDeclaredField("limit");
                        declaredField2.setAccessible(true);
                        int i = declaredField2.getInt(jsonReader);
                        Field declaredField3 = jsonReader.getClass().getDeclaredField("pos");
                        declaredField3.setAccessible(true);
                        int i2 = declaredField3.getInt(jsonReader);
                        // The window starts at pos minus the path length minus 2, clamped at 0,
                        // and runs to limit. For example, pos 40 with path $.user.name (11 chars)
                        // starts at 27, and limit 60 then gives 33 chars.
                        int length = i2 - path.length();
                        int i3 = length + (-2) > 0 ? length - 2 : 0;
                        int i4 = i - i3;
                        // When limit is at or before the start, the slice runs from the start to
                        // the end of the whole buffer array instead.
                        if (i4 <= 0) {
                            i4 = cArr.length - i3;
                        }
                        str = new String(cArr, i3, i4);
                    } catch (Throwable th) {
                        th.printStackTrace();
                        str = th.getMessage();
                    }
                    // The "json parse property" text is the marker that read checks for, so a
                    // message built here is recognised by every outer wrapper.
                    String str2 = "delegate = " + (delegateAdapter != null ? delegateAdapter.toString() : "delegate null") + "\njson parse property: " + path + "\n##SPLIT##" + "\ndata: " + str;
                    Log.e(JsonUtil.getTag(), str2);
                    return str2;
                }

                @Override // com.google.gson.TypeAdapter
                public T read(JsonReader jsonReader) throws IOException {
                    try {
                        return (T) delegateAdapter.read(jsonReader);
                    } catch (Exception e) {
                        // A message that already carries the marker came from an inner wrapped
                        // adapter and is rethrown as is, so nested reads report only the innermost
                        // path and slice. Anything else, including IOException, becomes a
                        // JsonSyntaxException carrying that context and the original exception's
                        // text.
                        if (e.getMessage() != null && e.getMessage().contains("json parse property")) {
                            throw e;
                        }
                        throw new JsonSyntaxException(ioReadErrorDesc(jsonReader) + "\n Exception origin crash:\n" + e);
                    }
                }
            };
        }
    }

    /**
     * Registered for int and Integer even though it is typed as Number; write turns null into 0.
     */
    public static class IntegerAdapter extends TypeAdapter<Number> {
        public static final IntegerAdapter INSTANCE = new IntegerAdapter();

        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            if (number == null) {
                jsonWriter.value((Number) 0);
            } else {
                jsonWriter.value(number);
            }
        }

        @Override // com.google.gson.TypeAdapter
        public Number read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return 0;
            } else if (jsonReader.peek() == JsonToken.STRING) {
                // The strings "true" and "false" (any case) map to 1 and 0. Other text goes to
                // Integer.valueOf, so "42" gives 42, while "" or "1.5" throws
                // NumberFormatException, which is not caught here.
                String nextString = jsonReader.nextString();
                return nextString.equalsIgnoreCase("true") ? 1 : nextString.equalsIgnoreCase("false") ? 0 : Integer.valueOf(nextString);
            } else if (jsonReader.peek() == JsonToken.BOOLEAN) {
                return Integer.valueOf(jsonReader.nextBoolean() ? 1 : 0);
            } else {
                // nextInt rejects fractional or out-of-range numbers such as 1.5 or 3000000000
                // with NumberFormatException, which is rethrown as JsonSyntaxException.
                try {
                    return Integer.valueOf(jsonReader.nextInt());
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
        }
    }

    /**
     * Long counterpart of IntegerAdapter, but more forgiving with strings: blank text gives 0, and
     * an unparsable string such as "12.5" or "abc" prints a stack trace and gives 0 instead of
     * throwing.
     */
    public static class LongAdapter extends TypeAdapter<Long> {
        public static final LongAdapter INSTANCE = new LongAdapter();

        @Override // com.google.gson.TypeAdapter
        public Long read(JsonReader jsonReader) throws IOException {
            long j;
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return 0L;
            } else if (jsonReader.peek() == JsonToken.STRING) {
                String nextString = jsonReader.nextString();
                if (nextString == null || nextString.length() == 0 || nextString.trim().length() == 0) {
                    return 0L;
                }
                try {
                    if (nextString.equalsIgnoreCase("true")) {
                        j = 1;
                    } else if (nextString.equalsIgnoreCase("false")) {
                        j = 0;
                    } else {
                        return Long.valueOf(nextString);
                    }
                    return Long.valueOf(j);
                } catch (Throwable th) {
                    th.printStackTrace();
                    return 0L;
                }
            } else if (jsonReader.peek() == JsonToken.BOOLEAN) {
                return jsonReader.nextBoolean() ? 1L : 0L;
            } else {
                // Numeric tokens still go through nextLong, so 1.5 as a number throws
                // JsonSyntaxException, whereas "1.5" as a string gives 0.
                try {
                    return Long.valueOf(jsonReader.nextLong());
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
        }

        /**
         * Null is written as 0; write delegates here.
         */
        public void writeLong(JsonWriter jsonWriter, Long l) throws IOException {
            if (l == null) {
                jsonWriter.value(0L);
            } else {
                jsonWriter.value(l);
            }
        }

        @Override // com.google.gson.TypeAdapter
        public void write(JsonWriter jsonWriter, Long l) throws IOException {
            writeLong(jsonWriter, l);
        }
    }

    /**
     * Bridges org.json arrays to Gson. Each element is serialized through the context by its
     * runtime class, so nested JSONObject and JSONArray values pass back through these adapters.
     */
    public static class JsonArrayAdapter implements JsonSerializer<JSONArray>, JsonDeserializer<JSONArray> {
        public static final JsonArrayAdapter INSTANCE = new JsonArrayAdapter();

        public JsonElement serialize(JSONArray obj, Type type, JsonSerializationContext jsonSerializationContext) {
            return serializeArray(obj, type, jsonSerializationContext);
        }

        /**
         * Renders the Gson tree as text and reparses it with org.json; text that is not an array,
         * such as an object, raises JSONException, which is rethrown as JsonParseException.
         */
        public JSONArray deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            if (jsonElement == null) {
                return null;
            }
            try {
                return new JSONArray(jsonElement.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                throw new JsonParseException(e);
            }
        }

        public JsonElement serializeArray(JSONArray jSONArray, Type type, JsonSerializationContext jsonSerializationContext) {
            if (jSONArray == null) {
                return null;
            }
            JsonArray jsonArray = new JsonArray();
            for (int i = 0; i < jSONArray.length(); i++) {
                Object opt = jSONArray.opt(i);
                // Elements that opt returns as null are logged with the whole array and the index,
                // then left out, so the output can be shorter than the input.
                if (opt == null) {
                    Log.e(JsonUtil.getTag(), "src = " + jSONArray.toString() + " length = " + jSONArray.length() + " i = " + i);
                } else {
                    jsonArray.add(jsonSerializationContext.serialize(opt, opt.getClass()));
                }
            }
            return jsonArray;
        }
    }

    /**
     * The same bridge for org.json objects; key order follows the JSONObject's key iterator.
     */
    public static class JsonObjectAdapter implements JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {
        public static JsonObjectAdapter INSTANCE = new JsonObjectAdapter();

        @Override // com.google.gson.JsonSerializer
        public JsonElement serialize(JSONObject obj, Type type, JsonSerializationContext jsonSerializationContext) {
            return serializeObject(obj, type, jsonSerializationContext);
        }

        public JsonElement serializeObject(JSONObject jSONObject, Type type, JsonSerializationContext jsonSerializationContext) {
            // If either argument is null, this logs and returns null instead of an element.
            if (jSONObject == null || jsonSerializationContext == null) {
                Log.e(JsonUtil.getTag(), "src or context is null");
                return null;
            }
            JsonObject jsonObject = new JsonObject();
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                Object opt = jSONObject.opt(next);
                // A null entry is kept as a key with a JSON null value, whereas JsonArrayAdapter
                // drops null elements.
                if (opt == null) {
                    jsonObject.add(next, null);
                } else {
                    JsonElement serialize = jsonSerializationContext.serialize(opt, opt.getClass());
                    jsonObject.add(next, serialize);
                }
            }
            return jsonObject;
        }

        /**
         * Reparses the tree's text; a tree that is not an object raises JSONException, which is
         * rethrown as JsonParseException.
         */
        public JSONObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            if (jsonElement == null) {
                return null;
            }
            try {
                return new JSONObject(jsonElement.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                throw new JsonParseException(e);
            }
        }
    }

    static {
        TAG = "OooO00o";
        // DEFAULT_VERSION must be set before the next line because createBuilder reads it; if the
        // two lines were swapped, GSON would be built with the field's default of 0.0.
        DEFAULT_VERSION = 1.0d;
        GSON = createBuilder().create();
    }
}
