package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of sheet_unit, a unit sheet's remove and edit buttons; bind throws when a view
 * is missing.
 */
public final class SheetUnitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sheetButtonRemove;

  @NonNull
  public final TextView sheetButtonEdit;

  private SheetUnitBinding(@NonNull LinearLayout rootView, @NonNull TextView sheetButtonRemove,
      @NonNull TextView sheetButtonEdit) {
    this.rootView = rootView;
    this.sheetButtonRemove = sheetButtonRemove;
    this.sheetButtonEdit = sheetButtonEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetUnitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_unit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetUnitBinding bind(@NonNull View rootView) {
    TextView sheetButtonRemove = ViewBindings.findChildViewById(rootView, R.id.sheet_button_remove);
    if (sheetButtonRemove == null) {
      throw missing(rootView, R.id.sheet_button_remove);
    }
    TextView sheetButtonEdit = ViewBindings.findChildViewById(rootView, R.id.sheet_button_edit);
    if (sheetButtonEdit == null) {
      throw missing(rootView, R.id.sheet_button_edit);
    }
    return new SheetUnitBinding((LinearLayout) rootView, sheetButtonRemove, sheetButtonEdit);
  }

  private static NullPointerException missing(View rootView, int id) {
    String missingId = rootView.getResources().getResourceName(id);
    return new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
