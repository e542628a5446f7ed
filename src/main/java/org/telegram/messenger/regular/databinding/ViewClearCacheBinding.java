/*
 * Binds the three views of the view_clear_cache layout to typed fields so callers reach them
 * without doing their own id lookups. inflate adds the layout's views straight into a required
 * parent and then binds that parent. bind looks up each id in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. The parent, not a newly created view,
 * becomes the binding's root, so getRoot returns the container the caller passed in.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.regular.R;

public final class ViewClearCacheBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout videoClearButton;

  @NonNull
  public final TextView videoClearButtonName;

  @NonNull
  public final TextView videoClearTitle;

  /**
   * Private, so bind is the only way to get an instance, and each field holds a view that its
   * lookup actually found.
   */
  private ViewClearCacheBinding(@NonNull View rootView, @NonNull LinearLayout videoClearButton,
      @NonNull TextView videoClearButtonName, @NonNull TextView videoClearTitle) {
    this.rootView = rootView;
    this.videoClearButton = videoClearButton;
    this.videoClearButtonName = videoClearButtonName;
    this.videoClearTitle = videoClearTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewClearCacheBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the inflated views to that parent,
    // which is why its return value is dropped and parent is bound instead.
    inflater.inflate(R.layout.view_clear_cache, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewClearCacheBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookup order only decides the error: if both video_clear_button_name and video_clear_title
    // are absent, the exception names video_clear_button_name.
    missingId: {
      id = R.id.video_clear_button;
      LinearLayout videoClearButton = ViewBindings.findChildViewById(rootView, id);
      if (videoClearButton == null) {
        break missingId;
      }

      id = R.id.video_clear_button_name;
      TextView videoClearButtonName = ViewBindings.findChildViewById(rootView, id);
      if (videoClearButtonName == null) {
        break missingId;
      }

      id = R.id.video_clear_title;
      TextView videoClearTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoClearTitle == null) {
        break missingId;
      }

      return new ViewClearCacheBinding(rootView, videoClearButton, videoClearButtonName,
          videoClearTitle);
    }
    // Reached only through a break, so id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
