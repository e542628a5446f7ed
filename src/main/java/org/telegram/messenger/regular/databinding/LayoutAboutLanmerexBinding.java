package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.TextIconCell;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_about_lanmerex (AboutLanmerexFragment): name and version, the link rows, the social icons and the policy links. bind throws when a view is missing.
 */
public final class LayoutAboutLanmerexBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextIconCell lanmerexFeatures;

  @NonNull
  public final TextIconCell lanmerexGroup;

  @NonNull
  public final TextIconCell contactUs;

  @NonNull
  public final TextIconCell goToRate;

  @NonNull
  public final TextIconCell shareLanmerex;

  @NonNull
  public final TextIconCell checkUpdate;

  @NonNull
  public final TextView tvFollowMediaTip;

  @NonNull
  public final ImageView iconFacebook;

  @NonNull
  public final ImageView iconTwitter;

  @NonNull
  public final ImageView iconTiktok;

  @NonNull
  public final ImageView iconInstagram;

  @NonNull
  public final ImageView iconYoutube;

  @NonNull
  public final ImageView iconYdex;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView childAbusePreventPolicy;

  private LayoutAboutLanmerexBinding(@NonNull ScrollView rootView, @NonNull TextView appName, @NonNull TextView version, @NonNull TextIconCell lanmerexFeatures, @NonNull TextIconCell lanmerexGroup, @NonNull TextIconCell contactUs, @NonNull TextIconCell goToRate, @NonNull TextIconCell shareLanmerex, @NonNull TextIconCell checkUpdate, @NonNull TextView tvFollowMediaTip, @NonNull ImageView iconFacebook, @NonNull ImageView iconTwitter, @NonNull ImageView iconTiktok, @NonNull ImageView iconInstagram, @NonNull ImageView iconYoutube, @NonNull ImageView iconYdex, @NonNull TextView privacyPolicy, @NonNull TextView childAbusePreventPolicy) {
    this.rootView = rootView;
    this.appName = appName;
    this.version = version;
    this.lanmerexFeatures = lanmerexFeatures;
    this.lanmerexGroup = lanmerexGroup;
    this.contactUs = contactUs;
    this.goToRate = goToRate;
    this.shareLanmerex = shareLanmerex;
    this.checkUpdate = checkUpdate;
    this.tvFollowMediaTip = tvFollowMediaTip;
    this.iconFacebook = iconFacebook;
    this.iconTwitter = iconTwitter;
    this.iconTiktok = iconTiktok;
    this.iconInstagram = iconInstagram;
    this.iconYoutube = iconYoutube;
    this.iconYdex = iconYdex;
    this.privacyPolicy = privacyPolicy;
    this.childAbusePreventPolicy = childAbusePreventPolicy;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAboutLanmerexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAboutLanmerexBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_about_lanmerex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAboutLanmerexBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.app_name, R.id.version, R.id.lanmerex_features, R.id.lanmerex_group, R.id.contact_us, R.id.go_to_rate, R.id.share_lanmerex, R.id.check_update, R.id.tv_follow_media_tip, R.id.icon_facebook, R.id.icon_twitter, R.id.icon_tiktok, R.id.icon_instagram, R.id.icon_youtube, R.id.icon_ydex, R.id.privacy_policy, R.id.child_abuse_prevent_policy};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutAboutLanmerexBinding((ScrollView) rootView, (TextView) views[0], (TextView) views[1], (TextIconCell) views[2], (TextIconCell) views[3], (TextIconCell) views[4], (TextIconCell) views[5], (TextIconCell) views[6], (TextIconCell) views[7], (TextView) views[8], (ImageView) views[9], (ImageView) views[10], (ImageView) views[11], (ImageView) views[12], (ImageView) views[13], (ImageView) views[14], (TextView) views[15], (TextView) views[16]);
  }
}
