package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of sheet_download_file (a merge layout: its views go straight into the parent,
 * a DownloadSheet): the option list, the reset button in its container, and confirm. bind throws
 * when a view is missing.
 */
public final class SheetDownloadFileBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView downloadSheetOptions;

  @NonNull
  public final FrameLayout downloadSheetResetContainer;

  @NonNull
  public final TextView downloadSheetReset;

  @NonNull
  public final TextView downloadSheetConfirm;

  private SheetDownloadFileBinding(@NonNull View rootView, @NonNull RecyclerView downloadSheetOptions,
      @NonNull FrameLayout downloadSheetResetContainer, @NonNull TextView downloadSheetReset,
      @NonNull TextView downloadSheetConfirm) {
    this.rootView = rootView;
    this.downloadSheetOptions = downloadSheetOptions;
    this.downloadSheetResetContainer = downloadSheetResetContainer;
    this.downloadSheetReset = downloadSheetReset;
    this.downloadSheetConfirm = downloadSheetConfirm;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetDownloadFileBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.sheet_download_file, parent);
    return bind(parent);
  }

  @NonNull
  public static SheetDownloadFileBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.download_sheet_options, R.id.download_sheet_reset_container,
        R.id.download_sheet_reset, R.id.download_sheet_confirm};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new SheetDownloadFileBinding(rootView, (RecyclerView) views[0], (FrameLayout) views[1],
        (TextView) views[2], (TextView) views[3]);
  }
}
