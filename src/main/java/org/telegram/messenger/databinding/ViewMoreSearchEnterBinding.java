/*
 * View binding of view_more_search_enter (SearchEnterView): the row inflates the layout into itself,
 * so the binding's root is that row.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.util.Objects;
import org.telegram.messenger.R;

public final class ViewMoreSearchEnterBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final TextView searchEnterArrow;
  @NonNull
  public final TextView searchEnterContent;

  private ViewMoreSearchEnterBinding(@NonNull View rootView, @NonNull TextView searchEnterArrow, @NonNull TextView searchEnterContent) {
    this.rootView = rootView;
    this.searchEnterArrow = searchEnterArrow;
    this.searchEnterContent = searchEnterContent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMoreSearchEnterBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_more_search_enter, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMoreSearchEnterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_enter_arrow;
      TextView searchEnterArrow = ViewBindings.findChildViewById(rootView, id);
      if (searchEnterArrow == null) {
        break missingId;
      }
      id = R.id.search_enter_content;
      TextView searchEnterContent = ViewBindings.findChildViewById(rootView, id);
      if (searchEnterContent == null) {
        break missingId;
      }
      return new ViewMoreSearchEnterBinding(rootView, searchEnterArrow, searchEnterContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
