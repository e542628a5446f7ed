package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of dialog_add_edt_ai_key (the add-own-AI-key sheet): the title, the key field
 * and the submit button. bind throws when a view is missing.
 */
public final class DialogAddEdtAiKeyBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvAddKeyTitle;

  @NonNull
  public final EditText etAiKey;

  @NonNull
  public final ImageView ivAddKey;

  private DialogAddEdtAiKeyBinding(@NonNull View rootView, @NonNull TextView tvAddKeyTitle,
      @NonNull EditText etAiKey, @NonNull ImageView ivAddKey) {
    this.rootView = rootView;
    this.tvAddKeyTitle = tvAddKeyTitle;
    this.etAiKey = etAiKey;
    this.ivAddKey = ivAddKey;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddEdtAiKeyBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.tv_add_key_title, R.id.et_ai_key, R.id.iv_add_key};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DialogAddEdtAiKeyBinding(rootView, (TextView) views[0], (EditText) views[1],
        (ImageView) views[2]);
  }
}
