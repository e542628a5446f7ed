/*
 * getComponents asks the container for every registered OooO00o_2.OooO0Oo_2 and builds one
 * OooO00o_2 from that set, returned as an untyped Object.
 */
package vision.image2;

import java.util.Set;

import component.ComponentContainer;
import component.ComponentRegistrar;

public final class ImageDetectorRegistrar implements ComponentRegistrar {
    @Override
    public final Object getComponents(ComponentContainer componentContainer) {
        Set set = componentContainer.setOf(com.google.mlkit.vision.common.internal.OooO00o_2.OooO0Oo_2.class);
        return new com.google.mlkit.vision.common.internal.OooO00o_2(set);
    }

    public static final ImageDetectorRegistrar INSTANCE = new ImageDetectorRegistrar();

}
