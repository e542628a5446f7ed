/*
 * Static facade over JsonUtil's shared GSON and org.json helpers, adding parseList for typed
 * lists.
 */
package app.json;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonHelper {
    public static Gson getGson(){
        return JsonUtil.GSON;
    }
    public static final String toJsonString(Object instance){
        return JsonUtil.toJsonString(instance);
    }
    public static final JSONObject parseObject(String json){
        return JsonUtil.parseObject(json);
    }

    public static final JSONObject toJsonObject(Object instance){
        return JsonUtil.toJsonObject(instance);
    }
    public static final <T> T parseObjectAs(String json, Class<T> cls){
        return (T) JsonUtil.fromJson(json, cls);
    }
    public static final <T> List<T> parseList(String json, Class<T> cls){
        JSONArray array=JsonUtil.parseArray(json);
        List list=new ArrayList();
        for(int i=0;i<array.length();i++){
            // Each element is converted according to cls. Primitive classes such as int.class take
            // the raw org.json value, and String.class uses optString. Any other class
            // re-serializes the element's JSONObject and maps it with GSON; an element that is not
            // an object gives null JSON text, and so a null list entry.
            if(cls.isPrimitive()){
                Object opt = array.opt(i);
                list.add(opt);
            }else if(cls==String.class){
                String opt = array.optString(i);
                list.add(opt);
            }else {
                JSONObject optJson = array.optJSONObject(i);
                Object instance=parseObjectAs(
                        toJsonString(optJson),cls
                );
                list.add(instance);
            }
        }
        return list;
    }

    /** Same as toJsonString: the object as JSON text through the shared Gson. */
    public static final String toJSONString(Object instance){
        return toJsonString(instance);
    }

    /** Maps JSON text onto cls with GSON; null when the text is empty or does not parse. */
    public static <T> T parseObject(String json, Class<T> cls){
        try {
            return JsonUtil.GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> cls){
        return parseObject(json, cls);
    }

    public static String toJson(Object instance){
        return toJsonString(instance);
    }
}
