package org.telegram.messenger.databinding;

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

import com.lanmerex.view.FakeBoldTextView;
import com.lanmerex.widget.ActionModelCompatTextView;

import org.telegram.messenger.R;

/**
 * Holds the views of sheet_edit_shield (ShieldEditSheet): title, subtitle, the message text to
 * select words in, the count line, the picked words and Submit. bind throws when a view is missing.
 */
public final class SheetEditShieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FakeBoldTextView shieldSheetTitle;

  @NonNull
  public final TextView shieldSheetSubTitle;

  @NonNull
  public final FrameLayout shieldContentRoot;

  @NonNull
  public final ActionModelCompatTextView shieldContent;

  @NonNull
  public final TextView shieldSelectCount;

  @NonNull
  public final RecyclerView shieldSelectContent;

  @NonNull
  public final TextView shieldSubmit;

  private SheetEditShieldBinding(@NonNull LinearLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.shieldSheetTitle = (FakeBoldTextView) views[0];
    this.shieldSheetSubTitle = (TextView) views[1];
    this.shieldContentRoot = (FrameLayout) views[2];
    this.shieldContent = (ActionModelCompatTextView) views[3];
    this.shieldSelectCount = (TextView) views[4];
    this.shieldSelectContent = (RecyclerView) views[5];
    this.shieldSubmit = (TextView) views[6];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetEditShieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetEditShieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_edit_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetEditShieldBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.shield_sheet_title, R.id.shield_sheet_sub_title, R.id.shield_content_root,
        R.id.shield_content, R.id.shield_select_count, R.id.shield_select_content, R.id.shield_submit};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new SheetEditShieldBinding((LinearLayout) rootView, views);
  }
}
