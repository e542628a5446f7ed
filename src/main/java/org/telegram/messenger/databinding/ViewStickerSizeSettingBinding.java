package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;
import org.telegram.ui.Components.SlideChooseView;

/**
 * Holds the views of view_sticker_size_setting (a merge layout: its views go straight into the
 * parent, a StickerSizeSettingView): title, description and slider. bind throws when a view is
 * missing.
 */
public final class ViewStickerSizeSettingBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView chooseTitle;

  @NonNull
  public final TextView chooseDes;

  @NonNull
  public final SlideChooseView choose;

  private ViewStickerSizeSettingBinding(@NonNull View rootView, @NonNull TextView chooseTitle,
      @NonNull TextView chooseDes, @NonNull SlideChooseView choose) {
    this.rootView = rootView;
    this.chooseTitle = chooseTitle;
    this.chooseDes = chooseDes;
    this.choose = choose;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStickerSizeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_sticker_size_setting, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewStickerSizeSettingBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.choose_title, R.id.choose_des, R.id.choose};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewStickerSizeSettingBinding(rootView, (TextView) views[0], (TextView) views[1],
        (SlideChooseView) views[2]);
  }
}
