/*
 * Decodes a response body into T in two phases. First it reads a ResponseData envelope and returns
 * its data when ret is 1; failing that, it reads the body as a bare T or as a server error. The
 * body is read once into bodyText and closed in the finally block, so the second phase works on the
 * saved text.
 */
package app.network.gson;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException;
import com.lanmerex.TmExtApp.network.reponse.ResponseData;
import com.lanmerex.TmExtApp.network.reponse.VerifyErrorException;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    public T readResponse(ResponseBody responseBody) throws IOException {
        // Only a declared length of zero returns null early; an unknown length of -1 still reads
        // the body.
        if (responseBody.contentLength() == 0) {
            Log.d("AAAAA", "convert: value = 0!!!!!!!!!!!");
            return null;
        }
        String bodyText = responseBody.string();
        ResponseDataType dataType = new ResponseDataType(type);
        try {
            ResponseData<T> data = gson.fromJson(bodyText, dataType);
            if (data != null && data.ret == 1) {
                if (data.data != null) {
                    return data.data;
                } else {
                    JSONObject jsonObject = new JSONObject(bodyText);
                    jsonObject.put("data", "{}");
                    // Here the edited data field, not the whole body text, is parsed as T; a type
                    // that "{}" cannot fill gets the null data.
                    T model;
                    try {
                        model = gson.fromJson(jsonObject.getString("data"), type);
                    } catch (JsonSyntaxException e) {
                        return data.data;
                    }
                    if (model != null) {
                        return model;
                    }
                }
            }
        } catch (JsonSyntaxException | JSONException t) {
            t.printStackTrace();
            Log.d("GsonResponseBodyConverter", String.valueOf(t));
        } finally {
            responseBody.close();
        }
        // Not a successful wrapped response: parse as plain model or report the server error
        try {
            JSONObject jsonObject = new JSONObject(bodyText);
            if (!jsonObject.has("data")) {
                jsonObject.put("data", "{}");
            }
            // A body with neither ret nor msg is taken as a bare T; a body with either key is
            // treated as an error envelope.
            if (!jsonObject.has("ret") && !jsonObject.has("msg")) {
                T model = gson.fromJson(bodyText, type);
                if (model != null) {
                    return model;
                }
            }
            // Missing keys give defaults: ret 0 and msg empty. For {"ret":0,"msg":"denied"}, data
            // is absent and is set to the string "{}", so optJSONObject yields null and
            // ClientErrorException(0, "denied", null) is thrown.
            int code = jsonObject.optInt("ret");
            String msg = jsonObject.optString("msg");
            Log.d("AAAAA", "convert: ret == " + code + "  Msg == " + msg);
            JSONObject dataJson = jsonObject.optJSONObject("data");
            throw new ClientErrorException(code, msg, dataJson);
        } catch (JSONException e) {
            // Reached when the text is not a JSON object, such as an array. The exception carries
            // the target type and the raw body.
            throw new VerifyErrorException("type:" + type + " data:" + bodyText);
        }
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return  readResponse(value);
    }
}
