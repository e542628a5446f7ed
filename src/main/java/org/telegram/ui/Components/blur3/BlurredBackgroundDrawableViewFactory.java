/*
 * Makes glass drawables for views: each drawable invalidates the view it was made for.
 */
package org.telegram.ui.Components.blur3;

import android.view.View;

import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;

public class BlurredBackgroundDrawableViewFactory {

    public BlurredBackgroundDrawable create(View view) {
        return new BlurredBackgroundDrawable(view);
    }
}
