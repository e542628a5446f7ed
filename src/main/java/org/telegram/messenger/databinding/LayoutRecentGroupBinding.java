package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.CheckContentView;
import com.lanmerex.view.DialogTypeSelectView;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_recent_group (RecentSettingFragment): the settings card, its period
 * row, the chat types title and the four chat type cards (contacts, non-contacts, groups, bots).
 * bind throws when a view is missing.
 */
public final class LayoutRecentGroupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout recentChatRoot;

  @NonNull
  public final CheckContentView recentChatTimeCheck;

  @NonNull
  public final TextView recentChatTypeTitle;

  @NonNull
  public final DialogTypeSelectView recentChatType1;

  @NonNull
  public final DialogTypeSelectView recentChatType2;

  @NonNull
  public final DialogTypeSelectView recentChatType3;

  @NonNull
  public final DialogTypeSelectView recentChatType4;

  private LayoutRecentGroupBinding(@NonNull ScrollView rootView, @NonNull LinearLayout recentChatRoot,
      @NonNull CheckContentView recentChatTimeCheck, @NonNull TextView recentChatTypeTitle,
      @NonNull DialogTypeSelectView recentChatType1, @NonNull DialogTypeSelectView recentChatType2,
      @NonNull DialogTypeSelectView recentChatType3, @NonNull DialogTypeSelectView recentChatType4) {
    this.rootView = rootView;
    this.recentChatRoot = recentChatRoot;
    this.recentChatTimeCheck = recentChatTimeCheck;
    this.recentChatTypeTitle = recentChatTypeTitle;
    this.recentChatType1 = recentChatType1;
    this.recentChatType2 = recentChatType2;
    this.recentChatType3 = recentChatType3;
    this.recentChatType4 = recentChatType4;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRecentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_recent_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRecentGroupBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.recent_chat_root, R.id.recent_chat_time_check, R.id.recent_chat_type_title,
        R.id.recent_chat_type_1, R.id.recent_chat_type_2, R.id.recent_chat_type_3, R.id.recent_chat_type_4};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutRecentGroupBinding((ScrollView) rootView, (LinearLayout) views[0],
        (CheckContentView) views[1], (TextView) views[2], (DialogTypeSelectView) views[3],
        (DialogTypeSelectView) views[4], (DialogTypeSelectView) views[5], (DialogTypeSelectView) views[6]);
  }
}
