/*
 * Component factory that builds the LanguageIdentifierImpl.OooO00o_2 instance that
 * LanguageIdentifiers fetches, handing it the container's DelegatingLanguageIdentifier and
 * TaskScheduler.
 */
package languageid.internal;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import common.TaskScheduler;
import components.ComponentContainer;
import components.ComponentFactory;

public final class LanguageIdentifierImplFactory implements ComponentFactory {
    public static final LanguageIdentifierImplFactory INSTANCE = new LanguageIdentifierImplFactory();

    @Override
    public final Object create(ComponentContainer c) {
        // Both dependencies are resolved from the same container when the component is created.
        return new LanguageIdentifierImpl.OooO00o_2((DelegatingLanguageIdentifier) c.get(DelegatingLanguageIdentifier.class), (TaskScheduler) c.get(TaskScheduler.class));
    }
}
