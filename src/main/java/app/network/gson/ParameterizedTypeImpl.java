/*
 * Describes the reflective type ResponseData<T> for one given argument T, so a parser that takes a
 * Type, such as Gson, can read a reply as the envelope with a typed payload.
 */
package app.network.gson;

import com.lanmerex.TmExtApp.network.reponse.ResponseData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

class ParameterizedTypeImpl implements ParameterizedType {
    private Type typeArgument;//参数化类型

    ParameterizedTypeImpl(Type typeArgument) {
        this.typeArgument = typeArgument;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{typeArgument};
    }

    @Override
    public Type getOwnerType() {
        // Null owner: ResponseData is treated as a top-level type.
        return null;
    }

    @Override
    public Type getRawType() {
        return ResponseData.class;
    }
}
