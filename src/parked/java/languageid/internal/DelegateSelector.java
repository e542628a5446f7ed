/*
 * Component factory that picks one LanguageIdFactory from the container and pairs it with the
 * container's Context.
 */
package languageid.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import api.client.Preconditions;

import components.ComponentContainer;
import components.ComponentFactory;

/**
 * Builds the language identifier around the registered factory with the highest priority.
 */
public final class DelegateSelector implements ComponentFactory {
    public static final DelegateSelector INSTANCE = new DelegateSelector();

    @Override
    public final Object create(ComponentContainer c) {
        // Copied into a new list so the sort below never reorders the container's own collection.
        ArrayList<LanguageIdFactory> delegates = new ArrayList<LanguageIdFactory>(c.getAll(LanguageIdFactory.class));
        // Fails with this message when no factory is registered, since delegates.get(0) needs at
        // least one.
        Preconditions.checkStateWithObject(!delegates.isEmpty(), "No delegate creator registered.");
        // Sorts by descending priority; Collections.sort is stable, so factories with equal
        // priority keep their getAll order.
        Collections.sort(delegates, PriorityComparator.INSTANCE);
        return new DelegatingLanguageIdentifier((Context) c.get(Context.class), delegates.get(0));
    }
}
