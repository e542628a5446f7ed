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
 * Holds the views of layout_fragment_disk (DiskFolderFragment): the pull-to-refresh layout and its
 * file list. bind throws when a view is missing.
 */
public final class LayoutFragmentDiskBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SmartRefreshLayout diskRefresh;

  @NonNull
  public final RecyclerView diskRecycler;

  private LayoutFragmentDiskBinding(@NonNull FrameLayout rootView, @NonNull SmartRefreshLayout diskRefresh,
      @NonNull RecyclerView diskRecycler) {
    this.rootView = rootView;
    this.diskRefresh = diskRefresh;
    this.diskRecycler = diskRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentDiskBinding bind(@NonNull View rootView) {
    int id = R.id.disk_refresh;
    SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
    if (refresh != null) {
      id = R.id.disk_recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler != null) {
        return new LayoutFragmentDiskBinding((FrameLayout) rootView, refresh, recycler);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
