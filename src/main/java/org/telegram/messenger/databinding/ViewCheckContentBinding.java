package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.TextView;
import com.lanmerex.view.FakeBoldTextView;
import org.telegram.messenger.R;

/**
 * Holds the views of view_check_content (a merge layout: its views go straight into the parent, a
 * CheckContentView): title, description, chosen value and its arrow. bind throws when a view is missing.
 */
public final class ViewCheckContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final FakeBoldTextView switchTitle;
  @NonNull
  public final TextView switchDesc;
  @NonNull
  public final TextView switchCheckContent;
  @NonNull
  public final ImageView switchCheckContentIcon;

  private ViewCheckContentBinding(@NonNull View rootView, @NonNull FakeBoldTextView switchTitle, @NonNull TextView switchDesc, @NonNull TextView switchCheckContent, @NonNull ImageView switchCheckContentIcon) {
    this.rootView = rootView;
    this.switchTitle = switchTitle;
    this.switchDesc = switchDesc;
    this.switchCheckContent = switchCheckContent;
    this.switchCheckContentIcon = switchCheckContentIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCheckContentBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_check_content, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewCheckContentBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.switch_title, R.id.switch_desc, R.id.switch_check_content, R.id.switch_check_content_icon};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewCheckContentBinding(rootView, (FakeBoldTextView) views[0], (TextView) views[1], (TextView) views[2], (ImageView) views[3]);
  }
}
