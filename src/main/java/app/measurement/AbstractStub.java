/*
 * An empty abstract class with no fields or methods declared.
 */
package app.measurement;

public abstract class AbstractStub {
}
