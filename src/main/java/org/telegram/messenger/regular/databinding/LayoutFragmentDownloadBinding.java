package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.refresh.SkinRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of layout_fragment_download, one page of the downloads screen; bind throws when a view is missing.
 */
public final class LayoutFragmentDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout myMusicListGroup;

  @NonNull
  public final TextView myMusicListTitle;

  @NonNull
  public final LinearLayout waitDownloadListGroup;

  @NonNull
  public final TextView waitDownloadTitle;

  @NonNull
  public final TextView waitDownloadCount;

  @NonNull
  public final FrameLayout dataRoot;

  @NonNull
  public final SkinRefreshLayout downloadRefresh;

  @NonNull
  public final RecyclerView downloadRecycler;

  private LayoutFragmentDownloadBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout myMusicListGroup, @NonNull TextView myMusicListTitle, @NonNull LinearLayout waitDownloadListGroup, @NonNull TextView waitDownloadTitle, @NonNull TextView waitDownloadCount, @NonNull FrameLayout dataRoot, @NonNull SkinRefreshLayout downloadRefresh, @NonNull RecyclerView downloadRecycler) {
    this.rootView = rootView;
    this.myMusicListGroup = myMusicListGroup;
    this.myMusicListTitle = myMusicListTitle;
    this.waitDownloadListGroup = waitDownloadListGroup;
    this.waitDownloadTitle = waitDownloadTitle;
    this.waitDownloadCount = waitDownloadCount;
    this.dataRoot = dataRoot;
    this.downloadRefresh = downloadRefresh;
    this.downloadRecycler = downloadRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentDownloadBinding bind(@NonNull View rootView) {
    LinearLayout myMusicListGroup = find(rootView, R.id.my_music_list_group);
    TextView myMusicListTitle = find(rootView, R.id.my_music_list_title);
    LinearLayout waitDownloadListGroup = find(rootView, R.id.wait_download_list_group);
    TextView waitDownloadTitle = find(rootView, R.id.wait_download_title);
    TextView waitDownloadCount = find(rootView, R.id.wait_download_count);
    FrameLayout dataRoot = find(rootView, R.id.data_root);
    SkinRefreshLayout downloadRefresh = find(rootView, R.id.download_refresh);
    RecyclerView downloadRecycler = find(rootView, R.id.download_recycler);
    return new LayoutFragmentDownloadBinding((LinearLayout) rootView, myMusicListGroup, myMusicListTitle, waitDownloadListGroup, waitDownloadTitle, waitDownloadCount, dataRoot, downloadRefresh, downloadRecycler);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
