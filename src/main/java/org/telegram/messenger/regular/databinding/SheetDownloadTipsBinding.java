package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of sheet_download_tips (DownloadTipsView): close button, content column and text, and "got it". bind throws when a view is missing.
 */
public final class SheetDownloadTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView downloadTipsClose;

  @NonNull
  public final LinearLayout downloadTipsContentContainer;

  @NonNull
  public final TextView downloadTipsContentText;

  @NonNull
  public final TextView known;

  @NonNull
  public final TextView filePathTips;

  private SheetDownloadTipsBinding(@NonNull LinearLayout rootView, @NonNull ImageView downloadTipsClose, @NonNull LinearLayout downloadTipsContentContainer, @NonNull TextView downloadTipsContentText, @NonNull TextView known, @NonNull TextView filePathTips) {
    this.rootView = rootView;
    this.filePathTips = filePathTips;
    this.downloadTipsClose = downloadTipsClose;
    this.downloadTipsContentContainer = downloadTipsContentContainer;
    this.downloadTipsContentText = downloadTipsContentText;
    this.known = known;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetDownloadTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** Inflates the sheet into parent and adds it there. */
  @NonNull
  public static SheetDownloadTipsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    return inflate(inflater, parent, true);
  }

  @NonNull
  public static SheetDownloadTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_download_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetDownloadTipsBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.download_tips_close, R.id.download_tips_content_container, R.id.download_tips_content_text, R.id.known, R.id.file_path_tips};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new SheetDownloadTipsBinding((LinearLayout) rootView, (ImageView) views[0], (LinearLayout) views[1], (TextView) views[2], (TextView) views[3], (TextView) views[4]);
  }
}
