/*
 * Abstract base with no state or behaviour, used as the parameter type of the
 * SignInResultConverter constructor.
 */
package app.auth.signin;

public abstract class ApiCallbackBase {
    public ApiCallbackBase() {
    }
}
