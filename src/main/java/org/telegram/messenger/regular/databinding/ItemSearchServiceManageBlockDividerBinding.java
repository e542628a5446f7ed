package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import org.telegram.messenger.R;

/**
 * Holds item_search_service_manage_block_divider (the gap between active and removed services).
 */
public final class ItemSearchServiceManageBlockDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ItemSearchServiceManageBlockDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchServiceManageBlockDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchServiceManageBlockDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_search_service_manage_block_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchServiceManageBlockDividerBinding bind(@NonNull View rootView) {
    return new ItemSearchServiceManageBlockDividerBinding(rootView);
  }
}
