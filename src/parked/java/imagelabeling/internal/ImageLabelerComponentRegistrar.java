/*
 * Component factory that pairs the SegmenterOptions class with the container's provider for
 * ImageLabelerClient, wrapping both in an OooO00o_2.OooO0Oo_2 with a final argument of 0.
 */
package imagelabeling.internal;

import com.google.mlkit.vision.common.internal.OooO00o_2;

import components.ComponentContainer;
import components.ComponentFactory;

import options.SegmenterOptions;

public final class ImageLabelerComponentRegistrar implements ComponentFactory {
    public static final ImageLabelerComponentRegistrar INSTANCE = new ImageLabelerComponentRegistrar();

    @Override
    public final Object create(ComponentContainer container) {
        return new OooO00o_2.OooO0Oo_2(SegmenterOptions.class, container.getProvider(ImageLabelerClient.class), 0);
    }
}
