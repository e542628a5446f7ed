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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;
import org.telegram.ui.AspectRatioFrameLayout;

/**
 * Holds the views of view_pp_bot_guide (PPBotGuideFragment): the logo, the content card with the
 * bot's icon, name and tags, the how-to panel with its three numbered pictures, and the open button.
 * bind throws when a view is missing.
 */
public final class ViewPpBotGuideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ppLogo;

  @NonNull
  public final LinearLayout ppContentRoot;

  @NonNull
  public final ImageView ppAppIcon;

  @NonNull
  public final TextView ppAppName;

  @NonNull
  public final TextView ppAppTag1;

  @NonNull
  public final TextView ppAppTag2;

  @NonNull
  public final TextView ppAppTag3;

  @NonNull
  public final LinearLayout ppAppOpRoot;

  @NonNull
  public final TextView ppOpTitle;

  @NonNull
  public final ImageView ppOpTitleDecorate;

  @NonNull
  public final TextView ppOpDec;

  @NonNull
  public final TextView ppPictureNum1;

  @NonNull
  public final AspectRatioFrameLayout ppPicture1Container;

  @NonNull
  public final ImageView ppPicture1;

  @NonNull
  public final TextView ppPictureDes1;

  @NonNull
  public final TextView ppPictureNum2;

  @NonNull
  public final AspectRatioFrameLayout ppPicture2Container;

  @NonNull
  public final ImageView ppPicture2;

  @NonNull
  public final TextView ppPictureDes2;

  @NonNull
  public final TextView ppPictureNum3;

  @NonNull
  public final AspectRatioFrameLayout ppPicture3Container;

  @NonNull
  public final ImageView ppPicture3;

  @NonNull
  public final TextView ppPictureDes3;

  @NonNull
  public final TextView ppAppBound;

  private ViewPpBotGuideBinding(@NonNull FrameLayout rootView, @NonNull ImageView ppLogo, @NonNull LinearLayout ppContentRoot, @NonNull ImageView ppAppIcon, @NonNull TextView ppAppName, @NonNull TextView ppAppTag1, @NonNull TextView ppAppTag2, @NonNull TextView ppAppTag3, @NonNull LinearLayout ppAppOpRoot, @NonNull TextView ppOpTitle, @NonNull ImageView ppOpTitleDecorate, @NonNull TextView ppOpDec, @NonNull TextView ppPictureNum1, @NonNull AspectRatioFrameLayout ppPicture1Container, @NonNull ImageView ppPicture1, @NonNull TextView ppPictureDes1, @NonNull TextView ppPictureNum2, @NonNull AspectRatioFrameLayout ppPicture2Container, @NonNull ImageView ppPicture2, @NonNull TextView ppPictureDes2, @NonNull TextView ppPictureNum3, @NonNull AspectRatioFrameLayout ppPicture3Container, @NonNull ImageView ppPicture3, @NonNull TextView ppPictureDes3, @NonNull TextView ppAppBound) {
    this.rootView = rootView;
    this.ppLogo = ppLogo;
    this.ppContentRoot = ppContentRoot;
    this.ppAppIcon = ppAppIcon;
    this.ppAppName = ppAppName;
    this.ppAppTag1 = ppAppTag1;
    this.ppAppTag2 = ppAppTag2;
    this.ppAppTag3 = ppAppTag3;
    this.ppAppOpRoot = ppAppOpRoot;
    this.ppOpTitle = ppOpTitle;
    this.ppOpTitleDecorate = ppOpTitleDecorate;
    this.ppOpDec = ppOpDec;
    this.ppPictureNum1 = ppPictureNum1;
    this.ppPicture1Container = ppPicture1Container;
    this.ppPicture1 = ppPicture1;
    this.ppPictureDes1 = ppPictureDes1;
    this.ppPictureNum2 = ppPictureNum2;
    this.ppPicture2Container = ppPicture2Container;
    this.ppPicture2 = ppPicture2;
    this.ppPictureDes2 = ppPictureDes2;
    this.ppPictureNum3 = ppPictureNum3;
    this.ppPicture3Container = ppPicture3Container;
    this.ppPicture3 = ppPicture3;
    this.ppPictureDes3 = ppPictureDes3;
    this.ppAppBound = ppAppBound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPpBotGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPpBotGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_pp_bot_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPpBotGuideBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.pp_logo, R.id.pp_content_root, R.id.pp_app_icon, R.id.pp_app_name, R.id.pp_app_tag1, R.id.pp_app_tag2, R.id.pp_app_tag3, R.id.pp_app_op_root, R.id.pp_op_title, R.id.pp_op_title_decorate, R.id.pp_op_dec, R.id.pp_picture_num1, R.id.pp_picture1_container, R.id.pp_picture1, R.id.pp_picture_des1, R.id.pp_picture_num2, R.id.pp_picture2_container, R.id.pp_picture2, R.id.pp_picture_des2, R.id.pp_picture_num3, R.id.pp_picture3_container, R.id.pp_picture3, R.id.pp_picture_des3, R.id.pp_app_bound};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewPpBotGuideBinding((FrameLayout) rootView, (ImageView) views[0], (LinearLayout) views[1], (ImageView) views[2], (TextView) views[3], (TextView) views[4], (TextView) views[5], (TextView) views[6], (LinearLayout) views[7], (TextView) views[8], (ImageView) views[9], (TextView) views[10], (TextView) views[11], (AspectRatioFrameLayout) views[12], (ImageView) views[13], (TextView) views[14], (TextView) views[15], (AspectRatioFrameLayout) views[16], (ImageView) views[17], (TextView) views[18], (TextView) views[19], (AspectRatioFrameLayout) views[20], (ImageView) views[21], (TextView) views[22], (TextView) views[23]);
  }
}
