/*
 * Turns a value into a JSON request body: Gson writes it as text, which is encoded as UTF-8 bytes
 * and tagged with the application/json media type.
 */
package app.network.gson;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.Converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.get("application/json");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public final Gson gson;
    public final Type type;

    public GsonRequestBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public RequestBody convert(T value) {
        // Serializing with the stored type rather than the value's runtime class leaves out fields
        // declared only in a subclass.
        byte[] content = gson.toJson(value, type).getBytes(UTF_8);

        return RequestBody.create(JSON_MEDIA_TYPE, content);
    }
}
