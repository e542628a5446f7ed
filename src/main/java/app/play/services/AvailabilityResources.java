/*
 * Holds one theme resource id as a compile-time constant.
 */
package app.play.services;

public abstract class AvailabilityResources {
    public static final int themeResourceId = 2131690351;
}
