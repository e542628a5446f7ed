package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of item_personal_label (a row of the label picker): the name and the check box.
 * bind throws when a view is missing.
 */
public final class ItemPersonalLabelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView labelName;

    @NonNull
    public final CheckBox selectBox;

    private ItemPersonalLabelBinding(@NonNull LinearLayout rootView, @NonNull TextView labelName, @NonNull CheckBox selectBox) {
        this.rootView = rootView;
        this.labelName = labelName;
        this.selectBox = selectBox;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPersonalLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_personal_label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPersonalLabelBinding bind(@NonNull View rootView) {
        int id = R.id.label_name;
        TextView labelName = ViewBindings.findChildViewById(rootView, id);
        if (labelName != null) {
            id = R.id.select_box;
            CheckBox selectBox = ViewBindings.findChildViewById(rootView, id);
            if (selectBox != null) {
                return new ItemPersonalLabelBinding((LinearLayout) rootView, labelName, selectBox);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
