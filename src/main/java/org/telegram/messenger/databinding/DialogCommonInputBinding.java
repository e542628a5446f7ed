package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of dialog_common_input (InputDialog): the full-window root, the panel, its title,
 * the input row with field and count, and the two buttons. bind throws when a view is missing.
 */
public final class DialogCommonInputBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout dialogContent;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final LinearLayout inputContainer;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final TextView inputCount;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonConfirm;

  private DialogCommonInputBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout dialogContent,
      @NonNull TextView dialogTitle, @NonNull LinearLayout inputContainer, @NonNull EditText inputText,
      @NonNull TextView inputCount, @NonNull TextView buttonCancel, @NonNull TextView buttonConfirm) {
    this.rootView = rootView;
    this.dialogContent = dialogContent;
    this.dialogTitle = dialogTitle;
    this.inputContainer = inputContainer;
    this.inputText = inputText;
    this.inputCount = inputCount;
    this.buttonCancel = buttonCancel;
    this.buttonConfirm = buttonConfirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_common_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonInputBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.dialog_content, R.id.dialog_title, R.id.input_container, R.id.input_text,
        R.id.input_count, R.id.button_cancel, R.id.button_confirm};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DialogCommonInputBinding((FrameLayout) rootView, (LinearLayout) views[0],
        (TextView) views[1], (LinearLayout) views[2], (EditText) views[3], (TextView) views[4],
        (TextView) views[5], (TextView) views[6]);
  }
}
