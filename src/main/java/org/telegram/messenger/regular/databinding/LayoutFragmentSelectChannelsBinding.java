package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_fragment_select_channels (the timeline channel picker,
 * SelectChannelFragment). bind throws when a view is missing.
 */
public final class LayoutFragmentSelectChannelsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final RecyclerView channelRecycler;

  @NonNull
  public final LinearLayout selectBoxGroup;

  @NonNull
  public final ImageView selectBox;

  @NonNull
  public final TextView all;

  @NonNull
  public final TextView selectedCount;

  @NonNull
  public final TextView tvConfirm;

  private LayoutFragmentSelectChannelsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout container, @NonNull RecyclerView channelRecycler,
      @NonNull LinearLayout selectBoxGroup, @NonNull ImageView selectBox, @NonNull TextView all,
      @NonNull TextView selectedCount, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.container = container;
    this.channelRecycler = channelRecycler;
    this.selectBoxGroup = selectBoxGroup;
    this.selectBox = selectBox;
    this.all = all;
    this.selectedCount = selectedCount;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentSelectChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_select_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentSelectChannelsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.channel_recycler;
      RecyclerView channelRecycler = ViewBindings.findChildViewById(rootView, id);
      if (channelRecycler == null) {
        break missingId;
      }
      id = R.id.select_box_group;
      LinearLayout selectBoxGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectBoxGroup == null) {
        break missingId;
      }
      id = R.id.select_box;
      ImageView selectBox = ViewBindings.findChildViewById(rootView, id);
      if (selectBox == null) {
        break missingId;
      }
      id = R.id.all;
      TextView all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }
      id = R.id.selected_count;
      TextView selectedCount = ViewBindings.findChildViewById(rootView, id);
      if (selectedCount == null) {
        break missingId;
      }
      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }
      return new LayoutFragmentSelectChannelsBinding((LinearLayout) rootView, container,
          channelRecycler, selectBoxGroup, selectBox, all, selectedCount, tvConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
