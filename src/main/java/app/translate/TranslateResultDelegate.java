/*
 * A RequestDelegate that also exposes its TranslationFallbackState result handler.
 */
package app.translate;

import org.telegram.tgnet.RequestDelegate;

public interface TranslateResultDelegate extends RequestDelegate {

    TranslationFallbackState getResultHandler();
}
