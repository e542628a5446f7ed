package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_timeline_content (the channel timeline, TimelineView); the root is
 * also the container the loading placeholder goes into. bind throws when a view is missing.
 */
public final class LayoutTimelineContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final SmartRefreshLayout timelineRefresh;

  @NonNull
  public final RecyclerView timelineRecycler;

  @NonNull
  public final TextView refreshMsgCount;

  @NonNull
  public final ImageView refreshIcon;

  private LayoutTimelineContentBinding(@NonNull FrameLayout rootView,
      @NonNull SmartRefreshLayout timelineRefresh, @NonNull RecyclerView timelineRecycler,
      @NonNull TextView refreshMsgCount, @NonNull ImageView refreshIcon) {
    this.rootView = rootView;
    this.container = rootView;
    this.timelineRefresh = timelineRefresh;
    this.timelineRecycler = timelineRecycler;
    this.refreshMsgCount = refreshMsgCount;
    this.refreshIcon = refreshIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTimelineContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_timeline_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTimelineContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.timeline_refresh;
      SmartRefreshLayout timelineRefresh = ViewBindings.findChildViewById(rootView, id);
      if (timelineRefresh == null) {
        break missingId;
      }
      id = R.id.timeline_recycler;
      RecyclerView timelineRecycler = ViewBindings.findChildViewById(rootView, id);
      if (timelineRecycler == null) {
        break missingId;
      }
      id = R.id.refresh_msg_count;
      TextView refreshMsgCount = ViewBindings.findChildViewById(rootView, id);
      if (refreshMsgCount == null) {
        break missingId;
      }
      id = R.id.refresh_icon;
      ImageView refreshIcon = ViewBindings.findChildViewById(rootView, id);
      if (refreshIcon == null) {
        break missingId;
      }
      return new LayoutTimelineContentBinding((FrameLayout) rootView, timelineRefresh,
          timelineRecycler, refreshMsgCount, refreshIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
