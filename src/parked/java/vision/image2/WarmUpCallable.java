/*
 * Reading the static field makes the first call initialize MobileVisionBase; the value is dropped,
 * and the call always returns null.
 */
package vision.image2;

import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.util.concurrent.Callable;

import api.client.TagLogger;

public final class WarmUpCallable implements Callable {
    @Override
    public final Object call() {
        TagLogger tagLogger = MobileVisionBase.o00000O;
        return null;
    }

    public static final WarmUpCallable INSTANCE = new WarmUpCallable();

}
