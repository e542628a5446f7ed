package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;

import org.telegram.messenger.R;

/**
 * Typed references to the views of layout_slide_menu_big_icon: the drawer's three big shortcuts.
 */
public final class LayoutSlideMenuBigIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView downloadInfo;

  @NonNull
  public final TextView downloadingCount;

  @NonNull
  public final LinearLayout groupMyDisk;

  @NonNull
  public final LinearLayout groupSaveMessage;

  @NonNull
  public final LinearLayout groupSlideDownload;

  @NonNull
  public final LottieAnimationView icSlideDowanloadIcon;

  private LayoutSlideMenuBigIconBinding(@NonNull LinearLayout rootView,
      @NonNull TextView downloadInfo,
      @NonNull TextView downloadingCount,
      @NonNull LinearLayout groupMyDisk,
      @NonNull LinearLayout groupSaveMessage,
      @NonNull LinearLayout groupSlideDownload,
      @NonNull LottieAnimationView icSlideDowanloadIcon) {
    this.rootView = rootView;
    this.downloadInfo = downloadInfo;
    this.downloadingCount = downloadingCount;
    this.groupMyDisk = groupMyDisk;
    this.groupSaveMessage = groupSaveMessage;
    this.groupSlideDownload = groupSlideDownload;
    this.icSlideDowanloadIcon = icSlideDowanloadIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSlideMenuBigIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSlideMenuBigIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_slide_menu_big_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all 6 ids, or this throws.
   */
  @NonNull
  public static LayoutSlideMenuBigIconBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.download_info;
      TextView downloadInfo = ViewBindings.findChildViewById(rootView, id);
      if (downloadInfo == null) {
        break missingId;
      }

      id = R.id.downloading_count;
      TextView downloadingCount = ViewBindings.findChildViewById(rootView, id);
      if (downloadingCount == null) {
        break missingId;
      }

      id = R.id.group_my_disk;
      LinearLayout groupMyDisk = ViewBindings.findChildViewById(rootView, id);
      if (groupMyDisk == null) {
        break missingId;
      }

      id = R.id.group_save_message;
      LinearLayout groupSaveMessage = ViewBindings.findChildViewById(rootView, id);
      if (groupSaveMessage == null) {
        break missingId;
      }

      id = R.id.group_slide_download;
      LinearLayout groupSlideDownload = ViewBindings.findChildViewById(rootView, id);
      if (groupSlideDownload == null) {
        break missingId;
      }

      id = R.id.ic_slide_dowanload_icon;
      LottieAnimationView icSlideDowanloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (icSlideDowanloadIcon == null) {
        break missingId;
      }

      return new LayoutSlideMenuBigIconBinding((LinearLayout) rootView, downloadInfo, downloadingCount, groupMyDisk, groupSaveMessage, groupSlideDownload, icSlideDowanloadIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
