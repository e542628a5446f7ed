package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of dialog_add_search_service (AddSearchServiceDialog): the content card, title,
 * the name and username fields with their groups, the name's length counter and the two buttons.
 * bind throws when a view is missing.
 */
public final class DialogAddSearchServiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final ConstraintLayout contentRoot;
  @NonNull
  public final TextView title;
  @NonNull
  public final LinearLayout nameGroup;
  @NonNull
  public final EditText nameInput;
  @NonNull
  public final TextView nameLimit;
  @NonNull
  public final LinearLayout usernameGroup;
  @NonNull
  public final EditText usernameInput;
  @NonNull
  public final TextView cancel;
  @NonNull
  public final TextView confirm;

  private DialogAddSearchServiceBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout contentRoot,
      @NonNull TextView title, @NonNull LinearLayout nameGroup, @NonNull EditText nameInput,
      @NonNull TextView nameLimit, @NonNull LinearLayout usernameGroup, @NonNull EditText usernameInput,
      @NonNull TextView cancel, @NonNull TextView confirm) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.title = title;
    this.nameGroup = nameGroup;
    this.nameInput = nameInput;
    this.nameLimit = nameLimit;
    this.usernameGroup = usernameGroup;
    this.usernameInput = usernameInput;
    this.cancel = cancel;
    this.confirm = confirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddSearchServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_add_search_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddSearchServiceBinding bind(@NonNull View rootView) {
    int id = R.id.content_root;
    ConstraintLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
    if (contentRoot != null) {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      id = R.id.name_group;
      LinearLayout nameGroup = ViewBindings.findChildViewById(rootView, id);
      id = R.id.name_input;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      id = R.id.name_limit;
      TextView nameLimit = ViewBindings.findChildViewById(rootView, id);
      id = R.id.username_group;
      LinearLayout usernameGroup = ViewBindings.findChildViewById(rootView, id);
      id = R.id.username_input;
      EditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (title != null && nameGroup != null && nameInput != null && nameLimit != null
          && usernameGroup != null && usernameInput != null && cancel != null && confirm != null) {
        return new DialogAddSearchServiceBinding((FrameLayout) rootView, contentRoot, title, nameGroup,
            nameInput, nameLimit, usernameGroup, usernameInput, cancel, confirm);
      }
      if (title == null) id = R.id.title;
      else if (nameGroup == null) id = R.id.name_group;
      else if (nameInput == null) id = R.id.name_input;
      else if (nameLimit == null) id = R.id.name_limit;
      else if (usernameGroup == null) id = R.id.username_group;
      else if (usernameInput == null) id = R.id.username_input;
      else if (cancel == null) id = R.id.cancel;
      else id = R.id.confirm;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
