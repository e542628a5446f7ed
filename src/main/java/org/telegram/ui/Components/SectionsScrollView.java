/*
 * A scroll view of settings sections, which glass headers capture from as it scrolls under them.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ScrollView;

public class SectionsScrollView extends ScrollView {

    public SectionsScrollView(Context context) {
        super(context);
    }
}
