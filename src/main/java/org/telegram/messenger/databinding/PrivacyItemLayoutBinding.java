package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of privacy_item_layout, a merge layout inflated into its parent; bind takes that
 * parent and throws when a view is missing.
 */
public final class PrivacyItemLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView privacyIconImage;

  @NonNull
  public final TextView privacyTitleText;

  @NonNull
  public final TextView privacyTagText;

  @NonNull
  public final ImageView privacyRadioImage;

  @NonNull
  public final TextView privacyDescriptionText;

  private PrivacyItemLayoutBinding(@NonNull View rootView, @NonNull ImageView privacyIconImage,
      @NonNull TextView privacyTitleText, @NonNull TextView privacyTagText,
      @NonNull ImageView privacyRadioImage, @NonNull TextView privacyDescriptionText) {
    this.rootView = rootView;
    this.privacyIconImage = privacyIconImage;
    this.privacyTitleText = privacyTitleText;
    this.privacyTagText = privacyTagText;
    this.privacyRadioImage = privacyRadioImage;
    this.privacyDescriptionText = privacyDescriptionText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyItemLayoutBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.privacy_icon_image, R.id.privacy_title_text, R.id.privacy_tag_text,
        R.id.privacy_radio_image, R.id.privacy_description_text};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new PrivacyItemLayoutBinding(rootView, (ImageView) views[0], (TextView) views[1],
        (TextView) views[2], (ImageView) views[3], (TextView) views[4]);
  }
}
