/*
 * Supplies Gson-backed converters through Retrofit's Converter.Factory base. responseBodyConverter
 * builds a GsonResponseBodyConverter and requestBodyConverter a GsonRequestBodyConverter, and both
 * share the one Gson held here.
 */
package app.network.gson;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class GsonConverterFactory extends Converter.Factory {

    /**
     * Only this factory method rejects a null Gson; the public constructor accepts it.
     */
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    // Response body converter factory method
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                         Retrofit retrofit) {
        // Type is the only input used. Annotations and the Retrofit argument are ignored, so a
        // converter is returned for every type.
        return new GsonResponseBodyConverter<>(gson, type);
    }

    // Request body converter factory method
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                        Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                        Retrofit retrofit) {
        return new GsonRequestBodyConverter<>(gson, type);
    }
}
