/*
 * Supplies Gson-backed converters through the OooO.OooO00o_2 base. OooO0Oo builds a
 * GsonResponseBodyConverter and OooO0OO builds a GsonRequestBodyConverter, and both share the one
 * Gson held here.
 */
package app.network.gson;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import o0o0Oo0O.OooO;
import o0o0Oo0O.OooOoOO_2;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class GsonConverterFactory extends OooO.OooO00o_2 {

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
    public OooO<ResponseBody, ?> OooO0Oo(Type type, Annotation[] annotations,
                                         OooOoOO_2 retrofit) {
        // Type is the only input used. Annotations and the OooOoOO_2 argument are ignored, so a
        // converter is returned for every type.
        return new GsonResponseBodyConverter<>(gson, type);
    }

    // Request body converter factory method
    @Override
    public OooO<?, RequestBody> OooO0OO(Type type,
                                        Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                        OooOoOO_2 retrofit) {
        return new GsonRequestBodyConverter<>(gson, type);
    }
}
