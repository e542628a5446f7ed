package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.telegram.messenger.R;
import org.telegram.ui.Components.RadioButton;

/** Holds the views of layout_left_check_right_text: a radio mark left of a title. */
public final class LayoutLeftCheckRightTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RadioButton checkbox;
    @NonNull
    public final TextView title;

    private LayoutLeftCheckRightTextBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        checkbox = rootView.findViewById(R.id.checkbox);
        title = rootView.findViewById(R.id.title);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutLeftCheckRightTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_left_check_right_text, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new LayoutLeftCheckRightTextBinding((LinearLayout) root);
    }
}
