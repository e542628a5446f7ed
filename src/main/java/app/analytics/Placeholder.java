/*
 * Empty abstract type with no members, declared as the return type of Config's metadata getter.
 */
package app.analytics;

public abstract class Placeholder {
}
