package com.lanmerex.TmExtApp.network.reponse;

import java.io.IOException;

/**
 * A reply that could not be read as the backend's JSON envelope.
 */
public class VerifyErrorException extends IOException {

    public VerifyErrorException(String message) {
        super(message);
    }
}
