package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.FakeBoldTextView;
import org.telegram.messenger.R;

/**
 * Holds the views of view_value_setting (a merge layout: its views go straight into the parent, a
 * ValueSettingView): title, description and value. bind throws when a view is missing.
 */
public final class ViewValueSettingBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FakeBoldTextView switchTitle;

  @NonNull
  public final TextView switchDesc;

  @NonNull
  public final TextView switchValue;

  private ViewValueSettingBinding(@NonNull View rootView, @NonNull FakeBoldTextView switchTitle,
      @NonNull TextView switchDesc, @NonNull TextView switchValue) {
    this.rootView = rootView;
    this.switchTitle = switchTitle;
    this.switchDesc = switchDesc;
    this.switchValue = switchValue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewValueSettingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_value_setting, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewValueSettingBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.switch_title, R.id.switch_desc, R.id.switch_value};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewValueSettingBinding(rootView, (FakeBoldTextView) views[0], (TextView) views[1],
        (TextView) views[2]);
  }
}
