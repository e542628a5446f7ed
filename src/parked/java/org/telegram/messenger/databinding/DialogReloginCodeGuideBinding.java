/*
 * Gives typed access to the three required text children of the dialog_relogin_code_guide layout.
 * Inflating and binding go through one path: either inflate overload creates the tree, then bind
 * looks up each child by id and checks it. bind builds the object only after every lookup has
 * succeeded, so none of its public fields is ever null. The binding only holds references and
 * never changes what the views show.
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

public final class DialogReloginCodeGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView reloginGuideIntro;

  @NonNull
  public final TextView reloginGuideNote;

  @NonNull
  public final TextView reloginGuideSteps;

  private DialogReloginCodeGuideBinding(@NonNull LinearLayout rootView,
      @NonNull TextView reloginGuideIntro, @NonNull TextView reloginGuideNote,
      @NonNull TextView reloginGuideSteps) {
    this.rootView = rootView;
    this.reloginGuideIntro = reloginGuideIntro;
    this.reloginGuideNote = reloginGuideNote;
    this.reloginGuideSteps = reloginGuideSteps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReloginCodeGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from its layout_ attributes, so
    // the caller must supply them when adding it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReloginCodeGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, because attaching in the
    // inflater would make it return parent instead of this layout's root.
    View root = inflater.inflate(R.layout.dialog_relogin_code_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReloginCodeGuideBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing;
    // id then holds the id of that view.
    int id;
    missingId: {
      id = R.id.relogin_guide_intro;
      TextView reloginGuideIntro = ViewBindings.findChildViewById(rootView, id);
      if (reloginGuideIntro == null) {
        break missingId;
      }

      id = R.id.relogin_guide_note;
      TextView reloginGuideNote = ViewBindings.findChildViewById(rootView, id);
      if (reloginGuideNote == null) {
        break missingId;
      }

      // The checks run in this order, so the error names the first view that is missing. If both
      // note and steps are absent, the message names relogin_guide_note.
      id = R.id.relogin_guide_steps;
      TextView reloginGuideSteps = ViewBindings.findChildViewById(rootView, id);
      if (reloginGuideSteps == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, matching the type getRoot
      // returns.
      return new DialogReloginCodeGuideBinding((LinearLayout) rootView, reloginGuideIntro,
          reloginGuideNote, reloginGuideSteps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
