/*
 * Marker type for auth options, adding nothing beyond implementing AuthOptionsSource.
 */
package auth;

import apioptions.AuthOptionsSource;

public final class AuthApiOptions implements AuthOptionsSource {
}
