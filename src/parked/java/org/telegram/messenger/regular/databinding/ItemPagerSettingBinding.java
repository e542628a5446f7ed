/*
 * Binds a pager setting item whose FrameLayout root holds an order icon and a setting name label;
 * the layout is obtained either by inflating item_pager_setting or by binding an existing root.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.FakeBoldTextView;

import org.telegram.messenger.regular.R;

public final class ItemPagerSettingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView labelOrder;

  @NonNull
  public final FakeBoldTextView settingName;

  private ItemPagerSettingBinding(@NonNull FrameLayout rootView, @NonNull ImageView labelOrder,
      @NonNull FakeBoldTextView settingName) {
    this.rootView = rootView;
    this.labelOrder = labelOrder;
    this.settingName = settingName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPagerSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPagerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached so the view returned is the item root itself, and bind runs on it rather
    // than on the parent.
    View root = inflater.inflate(R.layout.item_pager_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPagerSettingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // label_order is checked before setting_name, so a layout missing both reports label_order.
    missingId: {
      id = R.id.label_order;
      ImageView labelOrder = ViewBindings.findChildViewById(rootView, id);
      if (labelOrder == null) {
        break missingId;
      }

      id = R.id.setting_name;
      // The label is typed as FakeBoldTextView; a plain TextView under this id would throw
      // ClassCastException on assignment.
      FakeBoldTextView settingName = ViewBindings.findChildViewById(rootView, id);
      if (settingName == null) {
        break missingId;
      }

      // The root is cast rather than found by id, so this fails with ClassCastException if the
      // layout root is not a FrameLayout.
      return new ItemPagerSettingBinding((FrameLayout) rootView, labelOrder, settingName);
    }
    // id holds label_order or setting_name, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
