/*
 * Supplies a view holder whose view is an empty Space of zero width and height, so an item can
 * take a slot in the adapter without drawing anything. The domain context passed in is stored on
 * the holder when it is built.
 */
package com.lanmerex.TmExApp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

public class SpaceHolder extends BaseViewHolder {

    public SpaceHolder(View view, DomainContext mDomainContext) {
        super(view);
        this.mDomainContext = mDomainContext;
    }

    public static SpaceHolder create(ViewGroup parent, DomainContext context) {
        Space space = new Space(parent.getContext());
        space.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return new SpaceHolder(space, context);
    }
}
