/*
 * GsonResponseBodyConverter wraps its target type in this, so Gson fills ResponseData with data of
 * that type. The owner type is null, as for a top-level class.
 */
package app.network.gson;

import com.lanmerex.TmExtApp.network.reponse.ResponseData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// Describes ResponseData<dataType> for Gson.
public class ResponseDataType implements ParameterizedType {
    public Type dataType;

    public ResponseDataType(Type dataType) {
        this.dataType = dataType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{dataType};
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return ResponseData.class;
    }
}
