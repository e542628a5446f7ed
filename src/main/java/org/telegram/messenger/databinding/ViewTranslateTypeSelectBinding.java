package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.TranslateTypeSelectItemView;
import org.telegram.messenger.R;

/**
 * Holds the views of view_translate_type_select (a merge layout: its views go straight into the
 * parent, a TranslateTypeSelectView): the two option captions and the two option cards. bind
 * throws when a view is missing.
 */
public final class ViewTranslateTypeSelectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView typeSelectTitle1;

  @NonNull
  public final TranslateTypeSelectItemView typeSelect1;

  @NonNull
  public final TextView typeSelectTitle2;

  @NonNull
  public final TranslateTypeSelectItemView typeSelect2;

  private ViewTranslateTypeSelectBinding(@NonNull View rootView, @NonNull TextView typeSelectTitle1,
      @NonNull TranslateTypeSelectItemView typeSelect1, @NonNull TextView typeSelectTitle2,
      @NonNull TranslateTypeSelectItemView typeSelect2) {
    this.rootView = rootView;
    this.typeSelectTitle1 = typeSelectTitle1;
    this.typeSelect1 = typeSelect1;
    this.typeSelectTitle2 = typeSelectTitle2;
    this.typeSelect2 = typeSelect2;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTranslateTypeSelectBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_translate_type_select, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTranslateTypeSelectBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.type_select_title_1, R.id.type_select_1, R.id.type_select_title_2, R.id.type_select_2};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewTranslateTypeSelectBinding(rootView, (TextView) views[0],
        (TranslateTypeSelectItemView) views[1], (TextView) views[2], (TranslateTypeSelectItemView) views[3]);
  }
}
