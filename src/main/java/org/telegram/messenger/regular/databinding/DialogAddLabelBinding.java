package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;
import org.telegram.ui.Components.EditTextBoldCursor;

/**
 * Holds the views of dialog_add_label (AddLabelDialog). bind throws when a view is missing.
 */
public final class DialogAddLabelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout addLabelContentRoot;

  @NonNull
  public final TextView addLabelTitle;

  @NonNull
  public final LinearLayout labelNameGroup;

  @NonNull
  public final EditTextBoldCursor editLabelName;

  @NonNull
  public final TextView labelNameLimit;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  private DialogAddLabelBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout addLabelContentRoot, @NonNull TextView addLabelTitle, @NonNull LinearLayout labelNameGroup, @NonNull EditTextBoldCursor editLabelName, @NonNull TextView labelNameLimit, @NonNull TextView cancel, @NonNull TextView confirm) {
    this.rootView = rootView;
    this.addLabelContentRoot = addLabelContentRoot;
    this.addLabelTitle = addLabelTitle;
    this.labelNameGroup = labelNameGroup;
    this.editLabelName = editLabelName;
    this.labelNameLimit = labelNameLimit;
    this.cancel = cancel;
    this.confirm = confirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_add_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddLabelBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.add_label_content_root, R.id.add_label_title, R.id.label_name_group, R.id.edit_label_name, R.id.label_name_limit, R.id.cancel, R.id.confirm};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DialogAddLabelBinding((FrameLayout) rootView, (LinearLayout) views[0], (TextView) views[1], (LinearLayout) views[2], (EditTextBoldCursor) views[3], (TextView) views[4], (TextView) views[5], (TextView) views[6]);
  }
}
