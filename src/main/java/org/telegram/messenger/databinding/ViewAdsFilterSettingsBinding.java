/*
 * Binds the two required children of the view_ads_filter_settings layout, a CheckContentView and a
 * SwitchView under a LinearLayout root. inflate creates the tree and passes its root to bind,
 * which finds both children by id and throws if either is absent. The resulting object only holds
 * references; reading or changing the switch state is done through the public fields.
 */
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

public final class ViewAdsFilterSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckContentView adsFilterChatScope;

  @NonNull
  public final SwitchView adsFilterSwitch;

  private ViewAdsFilterSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckContentView adsFilterChatScope, @NonNull SwitchView adsFilterSwitch) {
    this.rootView = rootView;
    this.adsFilterChatScope = adsFilterChatScope;
    this.adsFilterSwitch = adsFilterSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAdsFilterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAdsFilterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns this layout's root rather than parent; parent
    // only supplies layout params for the root.
    View root = inflater.inflate(R.layout.view_ads_filter_settings, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then needs a non-null parent or it throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAdsFilterSettingsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing;
    // id then holds the id of that view.
    int id;
    missingId: {
      // The chat-scope view is checked first, so if both views are missing, the error names
      // ads_filter_chat_scope.
      id = R.id.ads_filter_chat_scope;
      CheckContentView adsFilterChatScope = ViewBindings.findChildViewById(rootView, id);
      if (adsFilterChatScope == null) {
        break missingId;
      }

      id = R.id.ads_filter_switch;
      SwitchView adsFilterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (adsFilterSwitch == null) {
        break missingId;
      }

      // Both lookups succeeded, so the fields are non-null. The root must be a LinearLayout or
      // this cast throws.
      return new ViewAdsFilterSettingsBinding((LinearLayout) rootView, adsFilterChatScope,
          adsFilterSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
