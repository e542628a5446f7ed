package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.shield.SettingPlanView;
import org.telegram.messenger.R;

/**
 * Holds the views of item_setting_plan (PlanViewHolder): the plan card. bind throws when it is
 * missing.
 */
public final class ItemSettingPlanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SettingPlanView planview;

  private ItemSettingPlanBinding(@NonNull FrameLayout rootView, @NonNull SettingPlanView planview) {
    this.rootView = rootView;
    this.planview = planview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_setting_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingPlanBinding bind(@NonNull View rootView) {
    View planview = ViewBindings.findChildViewById(rootView, R.id.planview);
    if (planview == null) {
      String missingId = rootView.getResources().getResourceName(R.id.planview);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ItemSettingPlanBinding((FrameLayout) rootView, (SettingPlanView) planview);
  }
}
