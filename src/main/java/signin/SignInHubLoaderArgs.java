package signin;

/**
 * Marker type passed to {@link SignInHubLoaderCallbacks}.
 */
public abstract class SignInHubLoaderArgs {
}
