/*
 * Inflates layout_chat_manage and exposes its ConstraintLayout root and fifteen child views as
 * final fields. The single-argument inflate passes no parent and no attaching. The three-argument
 * inflate adds the root to the parent only when asked, and both pass the result to bind. bind
 * finds each child by id in a fixed order and builds the binding only when all fifteen are
 * present. Otherwise it throws a NullPointerException carrying the resource name of the first
 * missing id, so callers never receive a partial binding.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.DialogTypeSelectView;
import com.lanmerex.view.FakeBoldTextView;
import com.lanmerex.view.SubTextSwitchButtonCell;

import org.telegram.messenger.R;

public final class LayoutNortaVanBinding implements ViewBinding {
  /**
   * bind casts the view it receives to ConstraintLayout, so the layout's root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bot, contact, group and nonContact are the four DialogTypeSelectView children, found from the
   * ids bot, contact, group and non_contact.
   */
  @NonNull
  public final DialogTypeSelectView bot;

  @NonNull
  public final DialogTypeSelectView contact;

  /**
   * dialogType and periodTitle are FakeBoldTextView children, found from dialog_type and
   * period_title.
   */
  @NonNull
  public final FakeBoldTextView dialogType;

  @NonNull
  public final DialogTypeSelectView group;

  /**
   * line and mask are typed only as View, so any view kind with these ids satisfies bind.
   */
  @NonNull
  public final View line;

  @NonNull
  public final View mask;

  @NonNull
  public final DialogTypeSelectView nonContact;

  /**
   * period and periodDesc are plain TextViews, found from period and period_desc.
   */
  @NonNull
  public final TextView period;

  @NonNull
  public final TextView periodDesc;

  /**
   * periodGroup and recentChatGroup are nested ConstraintLayouts inside the root, found from
   * period_group and recent_chat_group.
   */
  @NonNull
  public final ConstraintLayout periodGroup;

  @NonNull
  public final FakeBoldTextView periodTitle;

  @NonNull
  public final ConstraintLayout recentChatGroup;

  @NonNull
  public final ImageView rightArrow;

  /**
   * The two switch cells are looked up last, so a layout missing both reports
   * toggle_open_full_chat.
   */
  @NonNull
  public final SubTextSwitchButtonCell toggleOpenFullChat;

  @NonNull
  public final SubTextSwitchButtonCell toggleOpenRecentChat;

  /**
   * Private, so instances come only from bind, which calls it after every lookup succeeds.
   */
  private LayoutNortaVanBinding(@NonNull ConstraintLayout rootView,
      @NonNull DialogTypeSelectView bot, @NonNull DialogTypeSelectView contact,
      @NonNull FakeBoldTextView dialogType, @NonNull DialogTypeSelectView group, @NonNull View line,
      @NonNull View mask, @NonNull DialogTypeSelectView nonContact, @NonNull TextView period,
      @NonNull TextView periodDesc, @NonNull ConstraintLayout periodGroup,
      @NonNull FakeBoldTextView periodTitle, @NonNull ConstraintLayout recentChatGroup,
      @NonNull ImageView rightArrow, @NonNull SubTextSwitchButtonCell toggleOpenFullChat,
      @NonNull SubTextSwitchButtonCell toggleOpenRecentChat) {
    this.rootView = rootView;
    this.bot = bot;
    this.contact = contact;
    this.dialogType = dialogType;
    this.group = group;
    this.line = line;
    this.mask = mask;
    this.nonContact = nonContact;
    this.period = period;
    this.periodDesc = periodDesc;
    this.periodGroup = periodGroup;
    this.periodTitle = periodTitle;
    this.recentChatGroup = recentChatGroup;
    this.rightArrow = rightArrow;
    this.toggleOpenFullChat = toggleOpenFullChat;
    this.toggleOpenRecentChat = toggleOpenRecentChat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNortaVanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNortaVanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chat_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNortaVanBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id for the error.
    int id;
    // id always holds the last id tried, so after a break it names the missing child; the lookup
    // order matches the field order.
    missingId: {
      id = R.id.bot;
      DialogTypeSelectView bot = ViewBindings.findChildViewById(rootView, id);
      if (bot == null) {
        break missingId;
      }

      id = R.id.contact;
      DialogTypeSelectView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.dialog_type;
      FakeBoldTextView dialogType = ViewBindings.findChildViewById(rootView, id);
      if (dialogType == null) {
        break missingId;
      }

      id = R.id.group;
      DialogTypeSelectView group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.non_contact;
      DialogTypeSelectView nonContact = ViewBindings.findChildViewById(rootView, id);
      if (nonContact == null) {
        break missingId;
      }

      id = R.id.period;
      TextView period = ViewBindings.findChildViewById(rootView, id);
      if (period == null) {
        break missingId;
      }

      id = R.id.period_desc;
      TextView periodDesc = ViewBindings.findChildViewById(rootView, id);
      if (periodDesc == null) {
        break missingId;
      }

      id = R.id.period_group;
      ConstraintLayout periodGroup = ViewBindings.findChildViewById(rootView, id);
      if (periodGroup == null) {
        break missingId;
      }

      id = R.id.period_title;
      FakeBoldTextView periodTitle = ViewBindings.findChildViewById(rootView, id);
      if (periodTitle == null) {
        break missingId;
      }

      id = R.id.recent_chat_group;
      ConstraintLayout recentChatGroup = ViewBindings.findChildViewById(rootView, id);
      if (recentChatGroup == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.toggle_open_full_chat;
      SubTextSwitchButtonCell toggleOpenFullChat = ViewBindings.findChildViewById(rootView, id);
      if (toggleOpenFullChat == null) {
        break missingId;
      }

      id = R.id.toggle_open_recent_chat;
      SubTextSwitchButtonCell toggleOpenRecentChat = ViewBindings.findChildViewById(rootView, id);
      if (toggleOpenRecentChat == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view, so every argument is non-null.
      return new LayoutNortaVanBinding((ConstraintLayout) rootView, bot, contact, dialogType,
          group, line, mask, nonContact, period, periodDesc, periodGroup, periodTitle,
          recentChatGroup, rightArrow, toggleOpenFullChat, toggleOpenRecentChat);
    }
    // getResourceName turns the numeric id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
