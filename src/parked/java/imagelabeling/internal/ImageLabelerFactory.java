/*
 * Component factory that pulls the SdkContext out of the component container and wraps it in a new
 * LabelerEngineFactory on each create call.
 */
package imagelabeling.internal;

import components.ComponentContainer;
import components.ComponentFactory;

import sdk.common.SdkContext;

public final class ImageLabelerFactory implements ComponentFactory {
    public static final ImageLabelerFactory INSTANCE = new ImageLabelerFactory();

    @Override
    public final Object create(ComponentContainer container) {
        return new LabelerEngineFactory((SdkContext) container.get(SdkContext.class));
    }
}
