package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_contact_us (ContactUsFragment): the email, group and channel cards and the tips panel with its copy button. bind throws when a view is missing.
 */
public final class LayoutContactUsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView tips1;

  @NonNull
  public final LinearLayout emailGroup;

  @NonNull
  public final TextView email;

  @NonNull
  public final ImageView copyEmail;

  @NonNull
  public final TextView tips2;

  @NonNull
  public final TextView tips3;

  @NonNull
  public final LinearLayout lanmerexGroup;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView tips4;

  @NonNull
  public final LinearLayout lanmerexChannel;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final LinearLayout contactTipsRoot;

  @NonNull
  public final TextView contactTips;

  @NonNull
  public final TextView contactTipsSub;

  @NonNull
  public final TextView contactTipsItem;

  @NonNull
  public final TextView contactTipsCopy;

  private LayoutContactUsBinding(@NonNull ScrollView rootView, @NonNull TextView tips1, @NonNull LinearLayout emailGroup, @NonNull TextView email, @NonNull ImageView copyEmail, @NonNull TextView tips2, @NonNull TextView tips3, @NonNull LinearLayout lanmerexGroup, @NonNull TextView groupName, @NonNull TextView tips4, @NonNull LinearLayout lanmerexChannel, @NonNull TextView channelName, @NonNull LinearLayout contactTipsRoot, @NonNull TextView contactTips, @NonNull TextView contactTipsSub, @NonNull TextView contactTipsItem, @NonNull TextView contactTipsCopy) {
    this.rootView = rootView;
    this.tips1 = tips1;
    this.emailGroup = emailGroup;
    this.email = email;
    this.copyEmail = copyEmail;
    this.tips2 = tips2;
    this.tips3 = tips3;
    this.lanmerexGroup = lanmerexGroup;
    this.groupName = groupName;
    this.tips4 = tips4;
    this.lanmerexChannel = lanmerexChannel;
    this.channelName = channelName;
    this.contactTipsRoot = contactTipsRoot;
    this.contactTips = contactTips;
    this.contactTipsSub = contactTipsSub;
    this.contactTipsItem = contactTipsItem;
    this.contactTipsCopy = contactTipsCopy;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactUsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_contact_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactUsBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.tips_1, R.id.email_group, R.id.email, R.id.copy_email, R.id.tips_2, R.id.tips_3, R.id.lanmerex_group, R.id.group_name, R.id.tips_4, R.id.lanmerex_channel, R.id.channel_name, R.id.contact_tips_root, R.id.contact_tips, R.id.contact_tips_sub, R.id.contact_tips_item, R.id.contact_tips_copy};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutContactUsBinding((ScrollView) rootView, (TextView) views[0], (LinearLayout) views[1], (TextView) views[2], (ImageView) views[3], (TextView) views[4], (TextView) views[5], (LinearLayout) views[6], (TextView) views[7], (TextView) views[8], (LinearLayout) views[9], (TextView) views[10], (LinearLayout) views[11], (TextView) views[12], (TextView) views[13], (TextView) views[14], (TextView) views[15]);
  }
}
