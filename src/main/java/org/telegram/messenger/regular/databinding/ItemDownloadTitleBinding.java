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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of item_download_title, a download group header; bind throws when a view is missing.
 */
public final class ItemDownloadTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView downloadTitleTitle;

  @NonNull
  public final TextView downloadTitleDes;

  @NonNull
  public final FrameLayout downloadTitleFilterContainer;

  @NonNull
  public final ImageView downloadTitleFilter;

  private ItemDownloadTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView downloadTitleTitle, @NonNull TextView downloadTitleDes, @NonNull FrameLayout downloadTitleFilterContainer, @NonNull ImageView downloadTitleFilter) {
    this.rootView = rootView;
    this.downloadTitleTitle = downloadTitleTitle;
    this.downloadTitleDes = downloadTitleDes;
    this.downloadTitleFilterContainer = downloadTitleFilterContainer;
    this.downloadTitleFilter = downloadTitleFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_download_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadTitleBinding bind(@NonNull View rootView) {
    TextView downloadTitleTitle = find(rootView, R.id.download_title_title);
    TextView downloadTitleDes = find(rootView, R.id.download_title_des);
    FrameLayout downloadTitleFilterContainer = find(rootView, R.id.download_title_filter_container);
    ImageView downloadTitleFilter = find(rootView, R.id.download_title_filter);
    return new ItemDownloadTitleBinding((LinearLayout) rootView, downloadTitleTitle, downloadTitleDes, downloadTitleFilterContainer, downloadTitleFilter);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
