package app.lantetra.internal;

import android.os.IInterface;

/**
 * Binder interface implemented by {@link FpnvCallbacksProxy} and {@link FpnvCallbacksBase}.
 */
public interface FpnvCallbacksInterface extends IInterface {

}
