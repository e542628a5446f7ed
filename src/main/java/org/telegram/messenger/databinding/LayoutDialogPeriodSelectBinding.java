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
import com.lanmerex.view.LeftCheckBoxRightTextView;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_dialog_period_select (PeriodSelectDialog): the content card, its
 * title, the three period choices and the two buttons. bind throws when a view is missing.
 */
public final class LayoutDialogPeriodSelectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final TextView recordPeriod;

  @NonNull
  public final LeftCheckBoxRightTextView inSevenDays;

  @NonNull
  public final LeftCheckBoxRightTextView inFourteenDays;

  @NonNull
  public final LeftCheckBoxRightTextView inThirtyDays;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  private LayoutDialogPeriodSelectBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentRoot,
      @NonNull TextView recordPeriod, @NonNull LeftCheckBoxRightTextView inSevenDays,
      @NonNull LeftCheckBoxRightTextView inFourteenDays, @NonNull LeftCheckBoxRightTextView inThirtyDays,
      @NonNull TextView cancel, @NonNull TextView confirm) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.recordPeriod = recordPeriod;
    this.inSevenDays = inSevenDays;
    this.inFourteenDays = inFourteenDays;
    this.inThirtyDays = inThirtyDays;
    this.cancel = cancel;
    this.confirm = confirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogPeriodSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_dialog_period_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogPeriodSelectBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.content_root, R.id.record_period, R.id.in_seven_days, R.id.in_fourteen_days,
        R.id.in_thirty_days, R.id.cancel, R.id.confirm};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutDialogPeriodSelectBinding((FrameLayout) rootView, (LinearLayout) views[0],
        (TextView) views[1], (LeftCheckBoxRightTextView) views[2], (LeftCheckBoxRightTextView) views[3],
        (LeftCheckBoxRightTextView) views[4], (TextView) views[5], (TextView) views[6]);
  }
}
