/*
 * Immutable value for one action: an integer id, a drawable resource for its icon, a non-null
 * title and an enabled flag, all public final fields. PipContent.getSystemActions fills a list of
 * these.
 */
package org.telegram.utils.pip;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public final class PipAction {

    public final int id;

    @DrawableRes
    public final int iconRes;

    @NonNull
    public final CharSequence title;

    public final boolean enabled;

    public PipAction(int id, @DrawableRes int iconRes, @NonNull CharSequence title, boolean enabled) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.enabled = enabled;
    }
}
