package org.telegram.messenger.databinding;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Typed references to the views of layout_fragment_slide_menu (the drawer), with its four included parts bound.
 */
public final class LayoutFragmentSlideMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout animGroup;

  @NonNull
  public final ImageView blackArrow;

  @NonNull
  public final ImageView btClose;

  @NonNull
  public final ImageView btnSwitchTheme;

  @NonNull
  public final LayoutSlideMenuBigIconBinding layoutBigIcon;

  @NonNull
  public final LayoutLanmerexSettingGroupBinding layoutLanmerexSettingGroup;

  @NonNull
  public final LayoutRecentPlayBinding layoutRecentPlay;

  @NonNull
  public final TextView myStory;

  @NonNull
  public final ImageView myStoryArrow;

  @NonNull
  public final View redPoint;

  @NonNull
  public final LinearLayout settingGroup;

  @NonNull
  public final LayoutSlidemenuSettingBinding settingItems;

  @NonNull
  public final RecyclerView storyRecycle;

  @NonNull
  public final TextView storyTitle;

  @NonNull
  public final FrameLayout toastContainer;

  private LayoutFragmentSlideMenuBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout animGroup,
      @NonNull ImageView blackArrow,
      @NonNull ImageView btClose,
      @NonNull ImageView btnSwitchTheme,
      @NonNull LayoutSlideMenuBigIconBinding layoutBigIcon,
      @NonNull LayoutLanmerexSettingGroupBinding layoutLanmerexSettingGroup,
      @NonNull LayoutRecentPlayBinding layoutRecentPlay,
      @NonNull TextView myStory,
      @NonNull ImageView myStoryArrow,
      @NonNull View redPoint,
      @NonNull LinearLayout settingGroup,
      @NonNull LayoutSlidemenuSettingBinding settingItems,
      @NonNull RecyclerView storyRecycle,
      @NonNull TextView storyTitle,
      @NonNull FrameLayout toastContainer) {
    this.rootView = rootView;
    this.animGroup = animGroup;
    this.blackArrow = blackArrow;
    this.btClose = btClose;
    this.btnSwitchTheme = btnSwitchTheme;
    this.layoutBigIcon = layoutBigIcon;
    this.layoutLanmerexSettingGroup = layoutLanmerexSettingGroup;
    this.layoutRecentPlay = layoutRecentPlay;
    this.myStory = myStory;
    this.myStoryArrow = myStoryArrow;
    this.redPoint = redPoint;
    this.settingGroup = settingGroup;
    this.settingItems = settingItems;
    this.storyRecycle = storyRecycle;
    this.storyTitle = storyTitle;
    this.toastContainer = toastContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentSlideMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentSlideMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_slide_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout holding all 15 ids, or this throws.
   */
  @NonNull
  public static LayoutFragmentSlideMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.anim_group;
      ConstraintLayout animGroup = ViewBindings.findChildViewById(rootView, id);
      if (animGroup == null) {
        break missingId;
      }

      id = R.id.black_arrow;
      ImageView blackArrow = ViewBindings.findChildViewById(rootView, id);
      if (blackArrow == null) {
        break missingId;
      }

      id = R.id.bt_close;
      ImageView btClose = ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.btn_switch_theme;
      ImageView btnSwitchTheme = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchTheme == null) {
        break missingId;
      }

      id = R.id.layout_big_icon;
      View layoutBigIconView = ViewBindings.findChildViewById(rootView, id);
      if (layoutBigIconView == null) {
        break missingId;
      }
      LayoutSlideMenuBigIconBinding layoutBigIcon = LayoutSlideMenuBigIconBinding.bind(layoutBigIconView);

      id = R.id.layout_lanmerex_setting_group;
      View layoutLanmerexSettingGroupView = ViewBindings.findChildViewById(rootView, id);
      if (layoutLanmerexSettingGroupView == null) {
        break missingId;
      }
      LayoutLanmerexSettingGroupBinding layoutLanmerexSettingGroup = LayoutLanmerexSettingGroupBinding.bind(layoutLanmerexSettingGroupView);

      id = R.id.layout_recent_play;
      View layoutRecentPlayView = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecentPlayView == null) {
        break missingId;
      }
      LayoutRecentPlayBinding layoutRecentPlay = LayoutRecentPlayBinding.bind(layoutRecentPlayView);

      id = R.id.my_story;
      TextView myStory = ViewBindings.findChildViewById(rootView, id);
      if (myStory == null) {
        break missingId;
      }

      id = R.id.my_story_arrow;
      ImageView myStoryArrow = ViewBindings.findChildViewById(rootView, id);
      if (myStoryArrow == null) {
        break missingId;
      }

      id = R.id.red_point;
      View redPoint = ViewBindings.findChildViewById(rootView, id);
      if (redPoint == null) {
        break missingId;
      }

      id = R.id.setting_group;
      LinearLayout settingGroup = ViewBindings.findChildViewById(rootView, id);
      if (settingGroup == null) {
        break missingId;
      }

      id = R.id.setting_items;
      View settingItemsView = ViewBindings.findChildViewById(rootView, id);
      if (settingItemsView == null) {
        break missingId;
      }
      LayoutSlidemenuSettingBinding settingItems = LayoutSlidemenuSettingBinding.bind(settingItemsView);

      id = R.id.story_recycle;
      RecyclerView storyRecycle = ViewBindings.findChildViewById(rootView, id);
      if (storyRecycle == null) {
        break missingId;
      }

      id = R.id.story_title;
      TextView storyTitle = ViewBindings.findChildViewById(rootView, id);
      if (storyTitle == null) {
        break missingId;
      }

      id = R.id.toast_container;
      FrameLayout toastContainer = ViewBindings.findChildViewById(rootView, id);
      if (toastContainer == null) {
        break missingId;
      }

      return new LayoutFragmentSlideMenuBinding((FrameLayout) rootView, animGroup, blackArrow, btClose, btnSwitchTheme, layoutBigIcon, layoutLanmerexSettingGroup, layoutRecentPlay, myStory, myStoryArrow, redPoint, settingGroup, settingItems, storyRecycle, storyTitle, toastContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
