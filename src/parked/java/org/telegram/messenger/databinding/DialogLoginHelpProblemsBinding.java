/*
 * Gives typed access to the two required children of the dialog_login_help_problems layout. Either
 * inflate overload builds the tree and passes its root to bind, which finds each child by id and
 * stores it in a final field. bind can also be used alone on a tree inflated elsewhere, and
 * getRoot returns the same root it was given.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

public final class DialogLoginHelpProblemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout loginHelpOptions;

  @NonNull
  public final TextView loginHelpTitle;

  private DialogLoginHelpProblemsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout loginHelpOptions, @NonNull TextView loginHelpTitle) {
    this.rootView = rootView;
    this.loginHelpOptions = loginHelpOptions;
    this.loginHelpTitle = loginHelpTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginHelpProblemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginHelpProblemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent, which bind needs. parent is still passed so the root's layout_ attributes become
    // layout params. Attaching is then done by hand, so a true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.dialog_login_help_problems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginHelpProblemsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing;
    // id then holds the id of that view.
    int id;
    missingId: {
      id = R.id.login_help_options;
      LinearLayout loginHelpOptions = ViewBindings.findChildViewById(rootView, id);
      if (loginHelpOptions == null) {
        break missingId;
      }

      id = R.id.login_help_title;
      TextView loginHelpTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginHelpTitle == null) {
        break missingId;
      }

      // Assumes the layout's root is a LinearLayout; a root of any other type throws
      // ClassCastException here instead of the missing-view error.
      return new DialogLoginHelpProblemsBinding((LinearLayout) rootView, loginHelpOptions,
          loginHelpTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
