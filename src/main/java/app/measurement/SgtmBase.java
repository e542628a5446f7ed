/*
 * An empty abstract class with no fields or methods; only subclasses of it can be instantiated.
 */
package app.measurement;

public abstract class SgtmBase {
}
