/*
 * Component factory that looks up the LabelerEngineFactory and ModelProvider in the component
 * container and hands both to a new ImageLabelerClient on each create call.
 */
package imagelabeling.internal;

import components.ComponentContainer;
import components.ComponentFactory;

import sdk.common.ModelProvider;

public final class ImageLabelerClientFactory implements ComponentFactory {
    public static final ImageLabelerClientFactory INSTANCE = new ImageLabelerClientFactory();

    @Override
    public final Object create(ComponentContainer container) {
        return new ImageLabelerClient((LabelerEngineFactory) container.get(LabelerEngineFactory.class),
                (ModelProvider) container.get(ModelProvider.class));
    }
}
