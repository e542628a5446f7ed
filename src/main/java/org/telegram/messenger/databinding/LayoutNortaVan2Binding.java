package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.shield.SettingPlanView;
import com.lanmerex.view.CheckContentView;
import com.lanmerex.view.SwitchView;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_chat_manage_2 (BlockMessageFragment): the shield switch with its title,
 * the two plan cards, the "more plans" link and the blocked users row. bind throws when a view is
 * missing.
 */
public final class LayoutNortaVan2Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView allShieldTitle;

  @NonNull
  public final SwitchView allShieldToggle;

  @NonNull
  public final SettingPlanView shieldPlan1;

  @NonNull
  public final SettingPlanView shieldPlan2;

  @NonNull
  public final FrameLayout shieldPlanMore;

  @NonNull
  public final TextView shieldPlanMoreName;

  @NonNull
  public final CheckContentView shieldUser;

  private LayoutNortaVan2Binding(@NonNull ScrollView rootView, @NonNull TextView allShieldTitle,
      @NonNull SwitchView allShieldToggle, @NonNull SettingPlanView shieldPlan1,
      @NonNull SettingPlanView shieldPlan2, @NonNull FrameLayout shieldPlanMore,
      @NonNull TextView shieldPlanMoreName, @NonNull CheckContentView shieldUser) {
    this.rootView = rootView;
    this.allShieldTitle = allShieldTitle;
    this.allShieldToggle = allShieldToggle;
    this.shieldPlan1 = shieldPlan1;
    this.shieldPlan2 = shieldPlan2;
    this.shieldPlanMore = shieldPlanMore;
    this.shieldPlanMoreName = shieldPlanMoreName;
    this.shieldUser = shieldUser;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNortaVan2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chat_manage_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNortaVan2Binding bind(@NonNull View rootView) {
    int[] ids = {R.id.all_shield_title, R.id.all_shield_toggle, R.id.shield_plan_1, R.id.shield_plan_2,
        R.id.shield_plan_more, R.id.shield_plan_more_name, R.id.shield_user};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutNortaVan2Binding((ScrollView) rootView, (TextView) views[0], (SwitchView) views[1],
        (SettingPlanView) views[2], (SettingPlanView) views[3], (FrameLayout) views[4],
        (TextView) views[5], (CheckContentView) views[6]);
  }
}
