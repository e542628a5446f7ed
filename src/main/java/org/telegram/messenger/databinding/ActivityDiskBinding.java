package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.telegram.messenger.R;

/**
 * Holds the views of activity_disk (DiskActivity): the pull-to-refresh layout and its folder grid.
 * bind throws when a view is missing.
 */
public final class ActivityDiskBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SmartRefreshLayout folderRefresh;

  @NonNull
  public final RecyclerView folderRecycler;

  private ActivityDiskBinding(@NonNull FrameLayout rootView, @NonNull SmartRefreshLayout folderRefresh,
      @NonNull RecyclerView folderRecycler) {
    this.rootView = rootView;
    this.folderRefresh = folderRefresh;
    this.folderRecycler = folderRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiskBinding bind(@NonNull View rootView) {
    int id = R.id.folder_refresh;
    SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
    if (refresh != null) {
      id = R.id.folder_recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler != null) {
        return new ActivityDiskBinding((FrameLayout) rootView, refresh, recycler);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
