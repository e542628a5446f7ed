/*
 * Registers the bundled identifier: when the component system calls create, it gets a new
 * ThickLanguageIdFactory each time.
 */
package languageid.registry;

import components.ComponentContainer;
import components.ComponentFactory;

/**
 * Provides the bundled language identification factory.
 */
public final class LanguageIdRegistrar implements ComponentFactory {
    @Override
    public final Object create(ComponentContainer c) {
        return new ThickLanguageIdFactory();
    }
}
