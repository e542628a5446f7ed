package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.CheckContentView;
import com.lanmerex.view.SwitchView;
import org.telegram.messenger.R;

/**
 * Holds the views of view_ads_filter_settings (AdsFilterSettingsHolder): the ad filter switch and
 * the chat scope row. bind throws when a view is missing.
 */
public final class ViewAdsFilterSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchView adsFilterSwitch;

  @NonNull
  public final CheckContentView adsFilterChatScope;

  private ViewAdsFilterSettingsBinding(@NonNull LinearLayout rootView, @NonNull SwitchView adsFilterSwitch,
      @NonNull CheckContentView adsFilterChatScope) {
    this.rootView = rootView;
    this.adsFilterSwitch = adsFilterSwitch;
    this.adsFilterChatScope = adsFilterChatScope;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAdsFilterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_ads_filter_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAdsFilterSettingsBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.ads_filter_switch, R.id.ads_filter_chat_scope};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewAdsFilterSettingsBinding((LinearLayout) rootView, (SwitchView) views[0],
        (CheckContentView) views[1]);
  }
}
