/*
 * Offers a static method whose body is empty, so calling it does nothing.
 */
package org.telegram.messenger;

public abstract class NoOpStub {
	public static void noOp() {
	}
}
