/*
 * Two ways to handle an error: discard it or recover from it.
 */
package logging;

public enum ErrorPolicy {

    OnErrorDiscard,

    OnErrorRecover;

    public static ErrorPolicy[] all() {
        return new ErrorPolicy[] { OnErrorDiscard, OnErrorRecover };
    }
}
