/*
 * Inflates layout_slide_menu_horizonal_items and exposes its root and five TopIconBottomTextView
 * children as final fields. inflate inflates without attaching, adds the root to the parent only
 * when asked, and then calls bind. bind finds the five children by id in order and throws a
 * NullPointerException naming the first missing id. As a result, a returned binding holds no null
 * views.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.TopIconBottomTextView;

import org.telegram.messenger.R;

public final class LayoutSlideMenuHorizonalItemsBinding implements ViewBinding {
  /**
   * bind casts the view it receives to ConstraintLayout, so the layout's root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The five button fields are filled from bt_files, bt_link, bt_media, bt_music and bt_voice.
   */
  @NonNull
  public final TopIconBottomTextView btFiles;

  @NonNull
  public final TopIconBottomTextView btLink;

  @NonNull
  public final TopIconBottomTextView btMedia;

  @NonNull
  public final TopIconBottomTextView btMusic;

  @NonNull
  public final TopIconBottomTextView btVoice;

  /**
   * Private, so instances come only from bind once all five children are found.
   */
  private LayoutSlideMenuHorizonalItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TopIconBottomTextView btFiles, @NonNull TopIconBottomTextView btLink,
      @NonNull TopIconBottomTextView btMedia, @NonNull TopIconBottomTextView btMusic,
      @NonNull TopIconBottomTextView btVoice) {
    this.rootView = rootView;
    this.btFiles = btFiles;
    this.btLink = btLink;
    this.btMedia = btMedia;
    this.btMusic = btMusic;
    this.btVoice = btVoice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attaching.
   */
  @NonNull
  public static LayoutSlideMenuHorizonalItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params only; the root is added by addView afterwards when
   * attachToParent is true, and in that case the parent must not be null.
   */
  @NonNull
  public static LayoutSlideMenuHorizonalItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_slide_menu_horizonal_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSlideMenuHorizonalItemsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id for the error.
    int id;
    // id keeps the last id tried, so a break leaves it naming the missing child; the first failure
    // stops the remaining lookups.
    missingId: {
      id = R.id.bt_files;
      TopIconBottomTextView btFiles = ViewBindings.findChildViewById(rootView, id);
      if (btFiles == null) {
        break missingId;
      }

      id = R.id.bt_link;
      TopIconBottomTextView btLink = ViewBindings.findChildViewById(rootView, id);
      if (btLink == null) {
        break missingId;
      }

      id = R.id.bt_media;
      TopIconBottomTextView btMedia = ViewBindings.findChildViewById(rootView, id);
      if (btMedia == null) {
        break missingId;
      }

      id = R.id.bt_music;
      TopIconBottomTextView btMusic = ViewBindings.findChildViewById(rootView, id);
      if (btMusic == null) {
        break missingId;
      }

      id = R.id.bt_voice;
      TopIconBottomTextView btVoice = ViewBindings.findChildViewById(rootView, id);
      if (btVoice == null) {
        break missingId;
      }

      return new LayoutSlideMenuHorizonalItemsBinding((ConstraintLayout) rootView, btFiles, btLink,
          btMedia, btMusic, btVoice);
    }
    // getResourceName turns the numeric id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
