/*
 * Abstract base that adds nothing to SignInCallbacksStub; subclasses still supply
 * onResolveAccount.
 */
package signin.internal;

public abstract class SignInCallbacksAdapter extends SignInCallbacksStub {}
