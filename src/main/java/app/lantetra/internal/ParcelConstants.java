/*
 * FpnvCallbacksStub reads DEFAULT_FLAGS before unparceling, so this static initializer has already
 * run.
 */
package app.lantetra.internal;

/**
 * Constants used while reading parcels; initializing the class loads its class loader.
 */
public abstract class ParcelConstants {
  public static final int DEFAULT_FLAGS;

  static {
    DEFAULT_FLAGS = 0;
    ParcelConstants.class.getClassLoader();
  }

}
