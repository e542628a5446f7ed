package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of fragment_wait_download (WaitDownloadFragment): the size line, the list, its loading container and "clear all". bind throws when a view is missing.
 */
public final class FragmentWaitDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView waitDownloadSize;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final RecyclerView waitDownloadRecycler;

  @NonNull
  public final TextView clearAll;

  private FragmentWaitDownloadBinding(@NonNull LinearLayout rootView, @NonNull TextView waitDownloadSize, @NonNull FrameLayout loadingContainer, @NonNull RecyclerView waitDownloadRecycler, @NonNull TextView clearAll) {
    this.rootView = rootView;
    this.waitDownloadSize = waitDownloadSize;
    this.loadingContainer = loadingContainer;
    this.waitDownloadRecycler = waitDownloadRecycler;
    this.clearAll = clearAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWaitDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaitDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_wait_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaitDownloadBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.wait_download_size, R.id.loading_container, R.id.wait_download_recycler, R.id.clear_all};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentWaitDownloadBinding((LinearLayout) rootView, (TextView) views[0], (FrameLayout) views[1], (RecyclerView) views[2], (TextView) views[3]);
  }
}
