/*
 * Retrofit asks this factory for a converter for each declared type; it ignores the annotations
 * and returns a new converter each time, all sharing the one Gson passed to create.
 */
package com.lanmerex.TmExtApp.network.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converters for the backend: replies are unwrapped from the ResponseData envelope by
 * GsonResponseBodyConverter, request bodies are written as JSON.
 */
public final class GsonConverterFactory extends Converter.Factory {

    public static GsonConverterFactory create(Gson gson) {
        // A null Gson is rejected here, when the factory is built, not on the first request.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning a converter for every type means Retrofit never consults a later factory for
        // responses.
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Likewise every request body type is claimed here, whatever its annotations.
        return new GsonRequestBodyConverter<>(gson);
    }
}
