/*
 * Turns JSON text into a Token. It reads id, created, livemode, type and used from the top level
 * and hands the nested card object to CardParser. A missing or mistyped value read with the
 * org.json getters raises JSONException.
 */
package payment;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import paymentmodel.Card;
import paymentmodel.Token;
import paymentutil.JsonUtils;
import paymentutil.TokenTypes;

public abstract class TokenParser {
    public static Token parse(String data)throws JSONException {
        JSONObject tokenJson=new JSONObject(data);
        String id=  JsonUtils.getString(tokenJson,"id");
        long created=tokenJson.getLong("created");
        boolean livemode=tokenJson.getBoolean("livemode");
        String type= TokenTypes.asTokenType(JsonUtils.getString(tokenJson,"type"));
        Boolean used=tokenJson.getBoolean("used");

        JSONObject jsonCard = tokenJson.getJSONObject("card");
        Card card = CardParser.parse(jsonCard);
        // created is in seconds and Date takes milliseconds, so 5 becomes 5000.
        Date modifiedDate = new Date(created * 1000);
        return new Token(id, livemode, modifiedDate, used, card, type);
    }

}
