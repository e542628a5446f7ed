package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import org.telegram.messenger.R;

import app.ui.SkinTabFlowLayout;

/**
 * Holds the views of activity_download (DownloadActivity): the tab strip downloadFlow (made here,
 * as it takes no attributes, and put into the layout's horizontal scroller), the pager and the
 * float container over it. bind throws when a view is missing.
 */
public final class ActivityDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SkinTabFlowLayout downloadFlow;

  @NonNull
  public final ViewPager2 downloadPager;

  @NonNull
  public final FrameLayout downloadFloat;

  private ActivityDownloadBinding(@NonNull LinearLayout rootView, @NonNull SkinTabFlowLayout downloadFlow,
      @NonNull ViewPager2 downloadPager, @NonNull FrameLayout downloadFloat) {
    this.rootView = rootView;
    this.downloadFlow = downloadFlow;
    this.downloadPager = downloadPager;
    this.downloadFloat = downloadFloat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadBinding bind(@NonNull View rootView) {
    int id = R.id.download_flow_scroll;
    HorizontalScrollView scroll = ViewBindings.findChildViewById(rootView, id);
    if (scroll != null) {
      id = R.id.download_pager;
      ViewPager2 downloadPager = ViewBindings.findChildViewById(rootView, id);
      if (downloadPager != null) {
        id = R.id.download_float;
        FrameLayout downloadFloat = ViewBindings.findChildViewById(rootView, id);
        if (downloadFloat != null) {
          SkinTabFlowLayout downloadFlow = new SkinTabFlowLayout(rootView.getContext());
          scroll.addView(downloadFlow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          return new ActivityDownloadBinding((LinearLayout) rootView, downloadFlow, downloadPager, downloadFloat);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
