package com.lanmerex.TmExtApp.network.converter;

import com.lanmerex.TmExtApp.network.reponse.ResponseData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * ResponseData&lt;T&gt; for Gson, so that the envelope's data is read as the service method's type.
 */
final class ParameterType implements ParameterizedType {

    private final Type dataType;

    ParameterType(Type dataType) {
        this.dataType = dataType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{dataType};
    }

    @Override
    public Type getRawType() {
        return ResponseData.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
