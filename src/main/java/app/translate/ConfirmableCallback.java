/*
 * Abstract base combining DeliveryRequestDelegate behaviour with the AiResultListener callback
 * interface.
 */
package app.translate;

import app.ai.AiResultListener;

public abstract class ConfirmableCallback extends DeliveryRequestDelegate implements AiResultListener {
}
