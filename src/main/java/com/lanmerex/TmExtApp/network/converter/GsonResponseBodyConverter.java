/*
 * Retrofit body converter that unwraps a server envelope of ret, msg and data into the data value.
 * A ret of 1 yields the data; any other outcome falls through to error handling, which parses a
 * body lacking both ret and msg directly as the target type and otherwise throws the server's code
 * and message.
 */
package com.lanmerex.TmExtApp.network.converter;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException;
import com.lanmerex.TmExtApp.network.reponse.ResponseData;
import com.lanmerex.TmExtApp.network.reponse.VerifyErrorException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @SuppressLint("LongLogTag")
    @Override
    public T convert(ResponseBody value) throws IOException {
        // Only a known zero length returns null; an unknown length of -1 still goes on to be read.
        if (value.contentLength() == 0) {
            Log.d("AAAAA", "convert: value = 0!!!!!!!!!!!");
            return null;
        }

        T data;
        String json = value.string();
        ParameterType parameterType = new ParameterType(type);
        try {
            // The body is parsed as the envelope type that ParameterType builds from the target
            // type.
            ResponseData<T> responseData = gson.fromJson(json, parameterType);
            if (responseData != null && responseData.ret == 1) {
                data = responseData.data;
                if (data != null) {
                    return data;
                }else {
                    // When ret is 1 but data is null, data is overwritten with the string "{}" and
                    // that string is parsed as the target type, so an object type yields an
                    // instance with default fields.
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.put("data", "{}");
                    data = gson.fromJson(jsonObject.getString("data"), type);
                    if (data != null) {
                        return data;
                    }
                }
            }
        } catch (JsonSyntaxException | JSONException e) {
            e.printStackTrace();
            Log.d("GsonResponseBodyConverter", String.valueOf(e));
        } finally {
            // The body text is already held in json, so closing here does not affect the parsing
            // below.
            value.close();
        }

        // Not a successful response: report the server's error
        JSONObject jsonObject;
        try {
            jsonObject  = new JSONObject(json);
            if (!jsonObject.has("data")) {
                jsonObject.put("data", "{}");
            }

            if (!jsonObject.has("ret") && !jsonObject.has("msg")) {
                data = gson.fromJson(json,type);
                if (data != null) {
                    return data;
                }
            }

            int ret = jsonObject.optInt("ret");
            String msg = jsonObject.optString("msg");
            Log.d("AAAAA", "convert: ret == " + ret + "  Msg == " + msg );
            throw new ClientErrorException(ret, msg,jsonObject.optJSONObject("data"));
        } catch (JSONException e) {
            // Reached when the body is not a JSON object; the target type and raw body go into the
            // message.
            throw new VerifyErrorException("type:"+type+" data:"+ json);
        }
    }
}
