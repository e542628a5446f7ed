package org.telegram.messenger.databinding;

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
 * Holds the views of dialog_alertl (app.ui2.NameInputDialog): the card, title, name field with its counter, cancel and confirm. bind throws when a view is missing.
 */
public final class DialogAlertlBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout tvContentRoot;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout nameGroup;

  @NonNull
  public final EditTextBoldCursor editName;

  @NonNull
  public final TextView nameLimit;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  private DialogAlertlBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout tvContentRoot, @NonNull TextView tvTitle, @NonNull LinearLayout nameGroup, @NonNull EditTextBoldCursor editName, @NonNull TextView nameLimit, @NonNull TextView cancel, @NonNull TextView confirm) {
    this.rootView = rootView;
    this.tvContentRoot = tvContentRoot;
    this.tvTitle = tvTitle;
    this.nameGroup = nameGroup;
    this.editName = editName;
    this.nameLimit = nameLimit;
    this.cancel = cancel;
    this.confirm = confirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_alertl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertlBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.tv_content_root, R.id.tv_title, R.id.name_group, R.id.edit_name, R.id.name_limit, R.id.cancel, R.id.confirm};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DialogAlertlBinding((FrameLayout) rootView, (LinearLayout) views[0], (TextView) views[1], (LinearLayout) views[2], (EditTextBoldCursor) views[3], (TextView) views[4], (TextView) views[5], (TextView) views[6]);
  }
}
