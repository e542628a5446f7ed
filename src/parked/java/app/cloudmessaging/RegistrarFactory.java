/*
 * Returns a new CloudMessagingApi for the given context on every call, typed as RegisterSender.
 */
package app.cloudmessaging;

import android.content.Context;

import cloudmessaging.CloudMessagingApi;

/**
 * Creates the default RegisterSender.
 */
public abstract class RegistrarFactory {
    public static RegisterSender create(Context context) {
        return new CloudMessagingApi(context);
    }
}
