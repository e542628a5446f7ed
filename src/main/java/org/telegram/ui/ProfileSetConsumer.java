/*
 * Routes a HashSet result back to the owning ProfileActivity. accept casts its argument to HashSet
 * and passes it, together with the stored activity, to ProfileActivity.onHashSetResult.
 */
package org.telegram.ui;


import java.util.HashSet;
import java.util.function.Consumer;

public final class ProfileSetConsumer implements Consumer {
    public final ProfileActivity activity;

    public ProfileSetConsumer(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object ids) {
        // An argument that is not a HashSet fails here with ClassCastException before it reaches
        // the activity.
        ProfileActivity.onHashSetResult(this.activity, (HashSet) ids);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
