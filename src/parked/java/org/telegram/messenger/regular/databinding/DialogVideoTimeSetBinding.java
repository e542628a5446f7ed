/*
 * Binds the dialog_video_time_set layout's views to typed final fields: cancel and confirm texts,
 * four option rows and a record period title. inflate reads the layout and passes its root to
 * bind. bind finds the seven required children in a fixed order and builds the instance only if
 * none is missing, otherwise it throws with the name of the first absent one.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.FakeBoldTextView;
import com.lanmerex.view.LeftCheckBoxRightTextView;

import org.telegram.messenger.regular.R;

public final class DialogVideoTimeSetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  /**
   * optino1 to optino4 are four separate LeftCheckBoxRightTextView views bound by id; nothing here
   * links them, so which ones are checked is left to the caller.
   */
  @NonNull
  public final LeftCheckBoxRightTextView optino1;

  @NonNull
  public final LeftCheckBoxRightTextView optino2;

  @NonNull
  public final LeftCheckBoxRightTextView optino3;

  @NonNull
  public final LeftCheckBoxRightTextView optino4;

  @NonNull
  public final FakeBoldTextView recordPeriod;

  /**
   * Private so that bind, which has checked every view for null, is the only way to create an
   * instance.
   */
  private DialogVideoTimeSetBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancel,
      @NonNull TextView confirm, @NonNull LeftCheckBoxRightTextView optino1,
      @NonNull LeftCheckBoxRightTextView optino2, @NonNull LeftCheckBoxRightTextView optino3,
      @NonNull LeftCheckBoxRightTextView optino4, @NonNull FakeBoldTextView recordPeriod) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.optino1 = optino1;
    this.optino2 = optino2;
    this.optino3 = optino3;
    this.optino4 = optino4;
    this.recordPeriod = recordPeriod;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVideoTimeSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoTimeSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here means only the explicit addView attaches, which keeps both overloads on one path.
    View root = inflater.inflate(R.layout.dialog_video_time_set, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoTimeSetBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the missing view.
    int id;
    missingId: {
      // cancel is looked up first, so if both cancel and confirm are absent the error names
      // cancel.
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }
      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }
      id = R.id.optino_1;
      LeftCheckBoxRightTextView optino1 = ViewBindings.findChildViewById(rootView, id);
      if (optino1 == null) {
        break missingId;
      }
      id = R.id.optino_2;
      LeftCheckBoxRightTextView optino2 = ViewBindings.findChildViewById(rootView, id);
      if (optino2 == null) {
        break missingId;
      }
      id = R.id.optino_3;
      LeftCheckBoxRightTextView optino3 = ViewBindings.findChildViewById(rootView, id);
      if (optino3 == null) {
        break missingId;
      }
      id = R.id.optino_4;
      LeftCheckBoxRightTextView optino4 = ViewBindings.findChildViewById(rootView, id);
      if (optino4 == null) {
        break missingId;
      }
      id = R.id.record_period;
      FakeBoldTextView recordPeriod = ViewBindings.findChildViewById(rootView, id);
      if (recordPeriod == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; another type throws ClassCastException after
      // all seven views were found.
      return new DialogVideoTimeSetBinding((ConstraintLayout) rootView, cancel, confirm, optino1,
          optino2, optino3, optino4, recordPeriod);
    }
    // For example, with record_period absent, six lookups pass, id stays at R.id.record_period,
    // and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
