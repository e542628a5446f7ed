package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.lanmerex.animator.AnimatorFrameLayout;

import org.telegram.messenger.R;

import app.ui.SkinTabFlowLayout;

/**
 * Holds the views of activity_folder (FolderActivity): the label, the tab strip diskFlow (made here,
 * as it takes no attributes, and put into the layout's horizontal scroller), the pager, and the
 * save bar with its shadow and button. bind throws when a view is missing.
 */
public final class ActivityFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView diskLabel;

  @NonNull
  public final SkinTabFlowLayout diskFlow;

  @NonNull
  public final ViewPager2 diskPager;

  @NonNull
  public final AnimatorFrameLayout diskShareContainer;

  @NonNull
  public final View diskShareButtonShadow;

  @NonNull
  public final TextView diskShareForward;

  private ActivityFolderBinding(@NonNull LinearLayout rootView, @NonNull TextView diskLabel,
      @NonNull SkinTabFlowLayout diskFlow, @NonNull ViewPager2 diskPager,
      @NonNull AnimatorFrameLayout diskShareContainer, @NonNull View diskShareButtonShadow,
      @NonNull TextView diskShareForward) {
    this.rootView = rootView;
    this.diskLabel = diskLabel;
    this.diskFlow = diskFlow;
    this.diskPager = diskPager;
    this.diskShareContainer = diskShareContainer;
    this.diskShareButtonShadow = diskShareButtonShadow;
    this.diskShareForward = diskShareForward;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFolderBinding bind(@NonNull View rootView) {
    int id = R.id.disk_label;
    TextView diskLabel = ViewBindings.findChildViewById(rootView, id);
    if (diskLabel != null) {
      id = R.id.disk_flow_scroll;
      HorizontalScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll != null) {
        id = R.id.disk_pager;
        ViewPager2 diskPager = ViewBindings.findChildViewById(rootView, id);
        if (diskPager != null) {
          id = R.id.disk_share_container;
          AnimatorFrameLayout container = ViewBindings.findChildViewById(rootView, id);
          if (container != null) {
            id = R.id.disk_share_button_shadow;
            View shadow = ViewBindings.findChildViewById(rootView, id);
            if (shadow != null) {
              id = R.id.disk_share_forward;
              TextView forward = ViewBindings.findChildViewById(rootView, id);
              if (forward != null) {
                SkinTabFlowLayout diskFlow = new SkinTabFlowLayout(rootView.getContext());
                scroll.addView(diskFlow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ActivityFolderBinding((LinearLayout) rootView, diskLabel, diskFlow, diskPager,
                    container, shadow, forward);
              }
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
