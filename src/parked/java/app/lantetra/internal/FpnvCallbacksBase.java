/*
 * Joins FpnvCallbacksStub's dispatch with FpnvCallbacksInterface, so one subclass serves as the
 * Binder callback object.
 */
package app.lantetra.internal;

/**
 * Base class for callback stubs that also implement {@link FpnvCallbacksInterface}.
 */
public abstract class FpnvCallbacksBase extends FpnvCallbacksStub implements FpnvCallbacksInterface {
  public static final int DEFAULT_FLAGS;

  static {
    DEFAULT_FLAGS = 0;
  }

}
