package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.TmExApp.ui.security.PrivacyLevelView;

import org.telegram.messenger.R;

/**
 * Holds the views of fund_security_setting: the four privacy level blocks and the list the
 * security rows are added to. bind throws when a view is missing.
 */
public final class FundSecuritySettingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final PrivacyLevelView privacyBlockDefault;

  @NonNull
  public final PrivacyLevelView privacyBlockRecommend;

  @NonNull
  public final PrivacyLevelView privacyBlockStrict;

  @NonNull
  public final PrivacyLevelView privacyBlockCustom;

  @NonNull
  public final LinearLayout actionCellList;

  private FundSecuritySettingBinding(@NonNull ScrollView rootView,
      @NonNull PrivacyLevelView privacyBlockDefault, @NonNull PrivacyLevelView privacyBlockRecommend,
      @NonNull PrivacyLevelView privacyBlockStrict, @NonNull PrivacyLevelView privacyBlockCustom,
      @NonNull LinearLayout actionCellList) {
    this.rootView = rootView;
    this.privacyBlockDefault = privacyBlockDefault;
    this.privacyBlockRecommend = privacyBlockRecommend;
    this.privacyBlockStrict = privacyBlockStrict;
    this.privacyBlockCustom = privacyBlockCustom;
    this.actionCellList = actionCellList;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FundSecuritySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FundSecuritySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fund_security_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FundSecuritySettingBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.privacy_block_default, R.id.privacy_block_recommend, R.id.privacy_block_strict,
        R.id.privacy_block_custom, R.id.action_cell_list};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FundSecuritySettingBinding((ScrollView) rootView, (PrivacyLevelView) views[0],
        (PrivacyLevelView) views[1], (PrivacyLevelView) views[2], (PrivacyLevelView) views[3],
        (LinearLayout) views[4]);
  }
}
