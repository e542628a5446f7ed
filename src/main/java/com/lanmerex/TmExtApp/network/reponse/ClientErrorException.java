/*
 * An IOException that carries a server error code and an optional JSON payload alongside the
 * message.
 */
package com.lanmerex.TmExtApp.network.reponse;

import java.io.IOException;

import org.json.JSONObject;

public class ClientErrorException extends IOException {

    public final int code;

    public final JSONObject data;

    /**
     * The constructor never sets this, so it stays null until assigned; being transient, it is
     * skipped in serialization.
     */
    public transient String request;

    public ClientErrorException(int code, String errorMessage, JSONObject data) {
        super(errorMessage);
        this.code = code;
        this.data = data;
    }


    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return this.getMessage();
    }

    @Override
    public String toString() {
        return "request:" + request + "  error: code:" + code + "  data:" + data + " msg = " + getMessage();
    }

    public int getErrorCode() {
        return code;
    }
}
