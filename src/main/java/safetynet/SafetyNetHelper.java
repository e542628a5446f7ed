/*
 * Declares an empty final class with no members or behavior.
 */
package safetynet;

public final class SafetyNetHelper {}
