package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

/**
 * Holds the views of view_icon_description_item, a merge layout inflated into its parent (the
 * IconDescriptionItemView); bind throws when a view is missing.
 */
public final class ViewIconDescriptionItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemDes;

  @NonNull
  public final ImageView itemArrowRight;

  private ViewIconDescriptionItemBinding(@NonNull View rootView, @NonNull ImageView itemIcon,
      @NonNull TextView itemName, @NonNull TextView itemDes, @NonNull ImageView itemArrowRight) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.itemName = itemName;
    this.itemDes = itemDes;
    this.itemArrowRight = itemArrowRight;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates the rows into parent, which a merge layout needs; the title takes the current theme's
   * text colour (the layout's colour is the day one).
   */
  @NonNull
  public static ViewIconDescriptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_icon_description_item, parent);
    ViewIconDescriptionItemBinding binding = bind(parent);
    binding.itemName.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
    return binding;
  }

  @NonNull
  public static ViewIconDescriptionItemBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.item_icon, R.id.item_name, R.id.item_des, R.id.item_arrow_right};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewIconDescriptionItemBinding(rootView, (ImageView) views[0], (TextView) views[1],
        (TextView) views[2], (ImageView) views[3]);
  }
}
