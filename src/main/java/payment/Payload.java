/*
 * Plain holder for a numeric code, a message string and an untyped headers map, all set by the
 * constructor and readable through getters or the public fields.
 */
package payment;

import java.util.Map;

public class Payload {

    public int code;
    public String message;
    public Map headers;

    public Payload(int code, String message, Map headers){
        this.code = code;
        this.message = message;
        this.headers = headers;
    }
    public String getMessage(){
        return  message;
    }
    public int getCode(){
        return  code;
    }
    public Map getHeaders(){return headers;}

}
