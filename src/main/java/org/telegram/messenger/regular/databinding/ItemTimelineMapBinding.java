package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.explore.view.timeline.MapView;
import org.telegram.messenger.R;

/**
 * Holds the views of item_timeline_map (MapTimelineView): the map preview, title and address. bind throws when a view is missing.
 */
public final class ItemTimelineMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView mapTitle;

  @NonNull
  public final TextView mapAddress;

  private ItemTimelineMapBinding(@NonNull LinearLayout rootView, @NonNull MapView mapView, @NonNull TextView mapTitle, @NonNull TextView mapAddress) {
    this.rootView = rootView;
    this.mapView = mapView;
    this.mapTitle = mapTitle;
    this.mapAddress = mapAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_timeline_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineMapBinding bind(@NonNull View rootView) {
    int id = R.id.mapView;
    missingId: {
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) break missingId;
      id = R.id.mapTitle;
      TextView mapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) break missingId;
      id = R.id.mapAddress;
      TextView mapAddress = ViewBindings.findChildViewById(rootView, id);
      if (mapAddress == null) break missingId;
      return new ItemTimelineMapBinding((LinearLayout) rootView, mapView, mapTitle, mapAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
