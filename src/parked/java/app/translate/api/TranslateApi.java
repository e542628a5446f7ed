package app.translate.api;

import org.json.JSONObject;

public interface TranslateApi {
    /**
     * Request and response are raw JSONObject, so field names are not checked.
     */
    @o0OoOo0o.OooOOOO_2(value = "/message/translate_multi")
    o0ooOOoo.OooO00o_2<JSONObject> translateMulti(@o0OoOo0o.OooO00o_2 JSONObject request);

}
