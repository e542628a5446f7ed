/*
 * Binds the dialog_video_filter layout's views to typed fields for a filter dialog whose top view
 * is an AnimatorFrameLayout. inflate reads the layout and passes its root to bind, and bind can
 * also take a view that is already inflated. bind checks sixteen required children one after
 * another in the order below and stops at the first missing one. If all are found, the private
 * constructor stores them in final fields. A caller therefore either gets a binding where every
 * field is non-null or an exception naming one absent view.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.animator.AnimatorFrameLayout;
import com.lanmerex.view.FakeBoldTextView;

import org.telegram.messenger.regular.R;

public final class DialogVideoFilterBinding implements ViewBinding {
  /**
   * Returned by getRoot as AnimatorFrameLayout, so callers can use that type's own methods without
   * casting; bind's cast makes any other root type fail with ClassCastException.
   */
  @NonNull
  private final AnimatorFrameLayout rootView;

  @NonNull
  public final ConstraintLayout filterContentRoot;

  /**
   * filterDuration1 to filterDuration3 are three separate views, each bound by its own id; nothing
   * here groups them or keeps only one selected, so any choice logic belongs to the caller.
   */
  @NonNull
  public final TextView filterDuration1;

  @NonNull
  public final TextView filterDuration2;

  @NonNull
  public final TextView filterDuration3;

  @NonNull
  public final FakeBoldTextView filterDurationTitle;

  /**
   * Only the op lines with ids filter_op_line_1, filter_op_line_3 and filter_op_line_4 are bound;
   * the field names follow those ids.
   */
  @NonNull
  public final LinearLayout filterOpLine1;

  @NonNull
  public final LinearLayout filterOpLine3;

  @NonNull
  public final LinearLayout filterOpLine4;

  /**
   * The reset control is a FrameLayout holding a separate text field, so click handling goes on
   * filterReset while wording changes go on filterResetText.
   */
  @NonNull
  public final FrameLayout filterReset;

  @NonNull
  public final FakeBoldTextView filterResetText;

  @NonNull
  public final TextView filterSize1;

  @NonNull
  public final TextView filterSize2;

  /**
   * Check text and check icon are bound as separate views, so a caller changing that row's checked
   * look must update both.
   */
  @NonNull
  public final TextView filterSizeCheckContent;

  @NonNull
  public final ImageView filterSizeCheckIcon;

  @NonNull
  public final FakeBoldTextView filterSizeTitle;

  @NonNull
  public final FakeBoldTextView filterSure;

  /**
   * Every argument is stored as given; bind is the only caller and passes no nulls.
   */
  private DialogVideoFilterBinding(@NonNull AnimatorFrameLayout rootView,
      @NonNull ConstraintLayout filterContentRoot, @NonNull TextView filterDuration1,
      @NonNull TextView filterDuration2, @NonNull TextView filterDuration3,
      @NonNull FakeBoldTextView filterDurationTitle, @NonNull LinearLayout filterOpLine1,
      @NonNull LinearLayout filterOpLine3, @NonNull LinearLayout filterOpLine4,
      @NonNull FrameLayout filterReset, @NonNull FakeBoldTextView filterResetText,
      @NonNull TextView filterSize1, @NonNull TextView filterSize2,
      @NonNull TextView filterSizeCheckContent, @NonNull ImageView filterSizeCheckIcon,
      @NonNull FakeBoldTextView filterSizeTitle, @NonNull FakeBoldTextView filterSure) {
    this.rootView = rootView;
    this.filterContentRoot = filterContentRoot;
    this.filterDuration1 = filterDuration1;
    this.filterDuration2 = filterDuration2;
    this.filterDuration3 = filterDuration3;
    this.filterDurationTitle = filterDurationTitle;
    this.filterOpLine1 = filterOpLine1;
    this.filterOpLine3 = filterOpLine3;
    this.filterOpLine4 = filterOpLine4;
    this.filterReset = filterReset;
    this.filterResetText = filterResetText;
    this.filterSize1 = filterSize1;
    this.filterSize2 = filterSize2;
    this.filterSizeCheckContent = filterSizeCheckContent;
    this.filterSizeCheckIcon = filterSizeCheckIcon;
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
  public static DialogVideoFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, supplies layout params even though attaching is left to the code below.
    View root = inflater.inflate(R.layout.dialog_video_filter, parent, false);
    // Adding by hand keeps one code path for both cases; attachToParent true needs a non-null
    // parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoFilterBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so a break from the labeled block carries the id of the view
    // that was not found.
    int id;
    // Each failed check breaks out of this block, so only the first missing view is reported even
    // when several are absent.
    missingId: {
      // filter_content_root is checked first, so when the layout lacks it no other view is looked
      // up.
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
      id = R.id.filter_duration_title;
      FakeBoldTextView filterDurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterDurationTitle == null) {
        break missingId;
      }
      id = R.id.filter_op_line_1;
      LinearLayout filterOpLine1 = ViewBindings.findChildViewById(rootView, id);
      if (filterOpLine1 == null) {
        break missingId;
      }
      id = R.id.filter_op_line_3;
      LinearLayout filterOpLine3 = ViewBindings.findChildViewById(rootView, id);
      if (filterOpLine3 == null) {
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
      id = R.id.filter_size_check_icon;
      ImageView filterSizeCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterSizeCheckIcon == null) {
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

      // Reached only after all sixteen lookups succeed; the argument order must match the
      // constructor's parameter order, since several arguments share a type and a swap would still
      // compile.
      return new DialogVideoFilterBinding((AnimatorFrameLayout) rootView, filterContentRoot,
          filterDuration1, filterDuration2, filterDuration3, filterDurationTitle, filterOpLine1,
          filterOpLine3, filterOpLine4, filterReset, filterResetText, filterSize1, filterSize2,
          filterSizeCheckContent, filterSizeCheckIcon, filterSizeTitle, filterSure);
    }
    // For example, if only filter_sure is missing, fifteen lookups succeed, id ends at
    // R.id.filter_sure, and the message ends with that entry's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
