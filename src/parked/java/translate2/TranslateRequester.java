/*
 * Declares setters for a TranslateRequest listener, a translation callback and an int status.
 */
package translate2;

public interface TranslateRequester{
    void setListener(TranslateRequest request);
    void setCallback(TranslateCallback callback);

    void setStatus(int loading);
}
