/*
 * View binding of dialog_video_filter (VideoFilterDialog); its root is an AnimatorFrameLayout so the
 * dialog can animate the panel's height.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.animator.AnimatorFrameLayout;
import com.lanmerex.view.FakeBoldTextView;
import org.telegram.messenger.R;

public final class DialogVideoFilterBinding implements ViewBinding {
  @NonNull
  private final AnimatorFrameLayout rootView;
  @NonNull
  public final ConstraintLayout filterContentRoot;
  @NonNull
  public final TextView filterDuration1;
  @NonNull
  public final TextView filterDuration2;
  @NonNull
  public final TextView filterDuration3;
  @NonNull
  public final TextView filterDuration4;
  @NonNull
  public final FakeBoldTextView filterDurationTitle;
  @NonNull
  public final LinearLayout filterOpLine4;
  @NonNull
  public final FrameLayout filterReset;
  @NonNull
  public final FakeBoldTextView filterResetText;
  @NonNull
  public final TextView filterSize1;
  @NonNull
  public final TextView filterSize2;
  @NonNull
  public final TextView filterSizeCheckContent;
  @NonNull
  public final FakeBoldTextView filterSizeTitle;
  @NonNull
  public final FakeBoldTextView filterSure;

  private DialogVideoFilterBinding(@NonNull AnimatorFrameLayout rootView, @NonNull ConstraintLayout filterContentRoot, @NonNull TextView filterDuration1, @NonNull TextView filterDuration2, @NonNull TextView filterDuration3, @NonNull TextView filterDuration4, @NonNull FakeBoldTextView filterDurationTitle, @NonNull LinearLayout filterOpLine4, @NonNull FrameLayout filterReset, @NonNull FakeBoldTextView filterResetText, @NonNull TextView filterSize1, @NonNull TextView filterSize2, @NonNull TextView filterSizeCheckContent, @NonNull FakeBoldTextView filterSizeTitle, @NonNull FakeBoldTextView filterSure) {
    this.rootView = rootView;
    this.filterContentRoot = filterContentRoot;
    this.filterDuration1 = filterDuration1;
    this.filterDuration2 = filterDuration2;
    this.filterDuration3 = filterDuration3;
    this.filterDuration4 = filterDuration4;
    this.filterDurationTitle = filterDurationTitle;
    this.filterOpLine4 = filterOpLine4;
    this.filterReset = filterReset;
    this.filterResetText = filterResetText;
    this.filterSize1 = filterSize1;
    this.filterSize2 = filterSize2;
    this.filterSizeCheckContent = filterSizeCheckContent;
    this.filterSizeTitle = filterSizeTitle;
    this.filterSure = filterSure;
  }

  @Override
  @NonNull
  public AnimatorFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVideoFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_video_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.filter_content_root;
      ConstraintLayout filterContentRoot = ViewBindings.findChildViewById(rootView, id);
      if (filterContentRoot == null) {
        break missingId;
      }
      id = R.id.filter_duration_1;
      TextView filterDuration1 = ViewBindings.findChildViewById(rootView, id);
      if (filterDuration1 == null) {
        break missingId;
      }
      id = R.id.filter_duration_2;
      TextView filterDuration2 = ViewBindings.findChildViewById(rootView, id);
      if (filterDuration2 == null) {
        break missingId;
      }
      id = R.id.filter_duration_3;
      TextView filterDuration3 = ViewBindings.findChildViewById(rootView, id);
      if (filterDuration3 == null) {
        break missingId;
      }
      id = R.id.filter_duration_4;
      TextView filterDuration4 = ViewBindings.findChildViewById(rootView, id);
      if (filterDuration4 == null) {
        break missingId;
      }
      id = R.id.filter_duration_title;
      FakeBoldTextView filterDurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterDurationTitle == null) {
        break missingId;
      }
      id = R.id.filter_op_line_4;
      LinearLayout filterOpLine4 = ViewBindings.findChildViewById(rootView, id);
      if (filterOpLine4 == null) {
        break missingId;
      }
      id = R.id.filter_reset;
      FrameLayout filterReset = ViewBindings.findChildViewById(rootView, id);
      if (filterReset == null) {
        break missingId;
      }
      id = R.id.filter_reset_text;
      FakeBoldTextView filterResetText = ViewBindings.findChildViewById(rootView, id);
      if (filterResetText == null) {
        break missingId;
      }
      id = R.id.filter_size_1;
      TextView filterSize1 = ViewBindings.findChildViewById(rootView, id);
      if (filterSize1 == null) {
        break missingId;
      }
      id = R.id.filter_size_2;
      TextView filterSize2 = ViewBindings.findChildViewById(rootView, id);
      if (filterSize2 == null) {
        break missingId;
      }
      id = R.id.filter_size_check_content;
      TextView filterSizeCheckContent = ViewBindings.findChildViewById(rootView, id);
      if (filterSizeCheckContent == null) {
        break missingId;
      }
      id = R.id.filter_size_title;
      FakeBoldTextView filterSizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterSizeTitle == null) {
        break missingId;
      }
      id = R.id.filter_sure;
      FakeBoldTextView filterSure = ViewBindings.findChildViewById(rootView, id);
      if (filterSure == null) {
        break missingId;
      }
      return new DialogVideoFilterBinding((AnimatorFrameLayout) rootView, filterContentRoot, filterDuration1, filterDuration2, filterDuration3, filterDuration4, filterDurationTitle, filterOpLine4, filterReset, filterResetText, filterSize1, filterSize2, filterSizeCheckContent, filterSizeTitle, filterSure);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
