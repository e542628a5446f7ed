/*
 * Adapts a SettingKeys delegate to DialogBackgroundHelper. Visibility changes go straight to
 * delegate.setVisibility, and getWrappedObject wraps the delegate itself through ServiceLocator,
 * not this adapter.
 */
package app.cast.framework;

import app.lifecycle.ObjectWrapper;
import app.lifecycle.ServiceLocator;

public final class CallbackAdapter extends DialogBackgroundHelper {
    public final SettingKeys delegate;

    public CallbackAdapter(SettingKeys delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        delegate.setVisibility(visibility);
    }

    @Override
    public final ObjectWrapper getWrappedObject() {
        return ServiceLocator.wrap(delegate);
    }
}
