/*
 * Wraps the ten required children of the view_ad_filter_banner layout, whose root is a
 * FrameLayout, in typed final fields. The inflate overloads create the tree and pass its root to
 * bind, which looks up each child by id in a fixed order and fails at the first one that is
 * absent. Both the compact and the expanded containers are bound at once. The binding never
 * changes their visibility or contents, so any switching between them is done through these fields
 * by whoever holds the binding.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

public final class ViewAdFilterBannerBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as FrameLayout to match the cast in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The collapse, expand and hide controls are all ImageButtons, so the layout must declare them
   * with that class or the lookup throws ClassCastException.
   */
  @NonNull
  public final ImageButton adFilterBannerCollapse;

  /**
   * adFilterBannerCompact and adFilterBannerExpanded are separate LinearLayouts found in the same
   * tree, so both must exist in the layout even if only one is shown at a time.
   */
  @NonNull
  public final LinearLayout adFilterBannerCompact;

  @NonNull
  public final TextView adFilterBannerCompactCount;

  @NonNull
  public final ImageView adFilterBannerCompactIcon;

  @NonNull
  public final LinearLayout adFilterBannerDetails;

  @NonNull
  public final ImageButton adFilterBannerExpand;

  @NonNull
  public final LinearLayout adFilterBannerExpanded;

  @NonNull
  public final ImageButton adFilterBannerHide;

  @NonNull
  public final ImageView adFilterBannerIcon;

  @NonNull
  public final TextView adFilterBannerSummary;

  /**
   * Private, so bind is the only way to obtain an instance, and it calls this only with non-null
   * views.
   */
  private ViewAdFilterBannerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton adFilterBannerCollapse,
      @NonNull LinearLayout adFilterBannerCompact,
      @NonNull TextView adFilterBannerCompactCount,
      @NonNull ImageView adFilterBannerCompactIcon,
      @NonNull LinearLayout adFilterBannerDetails,
      @NonNull ImageButton adFilterBannerExpand,
      @NonNull LinearLayout adFilterBannerExpanded, @NonNull ImageButton adFilterBannerHide,
      @NonNull ImageView adFilterBannerIcon, @NonNull TextView adFilterBannerSummary) {
    this.rootView = rootView;
    this.adFilterBannerCollapse = adFilterBannerCollapse;
    this.adFilterBannerCompact = adFilterBannerCompact;
    this.adFilterBannerCompactCount = adFilterBannerCompactCount;
    this.adFilterBannerCompactIcon = adFilterBannerCompactIcon;
    this.adFilterBannerDetails = adFilterBannerDetails;
    this.adFilterBannerExpand = adFilterBannerExpand;
    this.adFilterBannerExpanded = adFilterBannerExpanded;
    this.adFilterBannerHide = adFilterBannerHide;
    this.adFilterBannerIcon = adFilterBannerIcon;
    this.adFilterBannerSummary = adFilterBannerSummary;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAdFilterBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached and has no parent layout params; the caller adds it to a container
    // and supplies params if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAdFilterBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given parent only for layout params. It is never asked to attach, so the
    // call returns the FrameLayout root that bind expects.
    View root = inflater.inflate(R.layout.view_ad_filter_banner, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent; otherwise addView throws
      // NullPointerException after the tree has been built.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAdFilterBannerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing;
    // id then holds the id of that view.
    int id;
    missingId: {
      // The lookups run in declaration order, so if both adFilterBannerCollapse and
      // adFilterBannerSummary are absent, the error names adFilterBannerCollapse.
      id = R.id.adFilterBannerCollapse;
      ImageButton adFilterBannerCollapse = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerCollapse == null) {
        break missingId;
      }

      id = R.id.adFilterBannerCompact;
      LinearLayout adFilterBannerCompact = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerCompact == null) {
        break missingId;
      }

      id = R.id.adFilterBannerCompactCount;
      TextView adFilterBannerCompactCount = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerCompactCount == null) {
        break missingId;
      }

      id = R.id.adFilterBannerCompactIcon;
      ImageView adFilterBannerCompactIcon = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerCompactIcon == null) {
        break missingId;
      }

      id = R.id.adFilterBannerDetails;
      LinearLayout adFilterBannerDetails = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerDetails == null) {
        break missingId;
      }

      id = R.id.adFilterBannerExpand;
      ImageButton adFilterBannerExpand = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerExpand == null) {
        break missingId;
      }

      id = R.id.adFilterBannerExpanded;
      LinearLayout adFilterBannerExpanded = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerExpanded == null) {
        break missingId;
      }

      id = R.id.adFilterBannerHide;
      ImageButton adFilterBannerHide = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerHide == null) {
        break missingId;
      }

      id = R.id.adFilterBannerIcon;
      ImageView adFilterBannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerIcon == null) {
        break missingId;
      }

      id = R.id.adFilterBannerSummary;
      TextView adFilterBannerSummary = ViewBindings.findChildViewById(rootView, id);
      if (adFilterBannerSummary == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; any other root throws
      // ClassCastException even though all children were found.
      return new ViewAdFilterBannerBinding((FrameLayout) rootView, adFilterBannerCollapse,
          adFilterBannerCompact, adFilterBannerCompactCount, adFilterBannerCompactIcon,
          adFilterBannerDetails, adFilterBannerExpand, adFilterBannerExpanded, adFilterBannerHide,
          adFilterBannerIcon, adFilterBannerSummary);
    }
    // id still holds the failed lookup; getResourceName converts it into a readable resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
