/*
 * Shows one contact row: a round avatar, a bold one-line name, a grey status line, an optional
 * check box and an invite button on the opposite side, with a thin divider along the bottom. An
 * integer state drives the button's text, enabled and selected flags, and it also changes what
 * update shows. With state 2 the status is the first phone number and the avatar is only the drawn
 * placeholder. setButtonState does not redraw the name, status or avatar, so callers set the state
 * before setUser, or call update afterwards.
 */
package com.lanmerex.contact.invite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.widget.LayoutHelper;
import com.lanmerex.widget.SimpleTextView;

import org.telegram.group.R;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CheckBox2;

import skin.support.content.res.SkinCompatResources;

/**
 * Some views are kept as fields only to be set up once in the constructor.
 */
@SuppressWarnings("FieldCanBeLocal")
public class InviteUserCell extends FrameLayout {

    private BackupImageView avatarImageView;
    private SimpleTextView nameTextView;
    private SimpleTextView statusTextView;
    private CheckBox2 checkBox;
    private TextView inviteButton;

    private AvatarDrawable avatarDrawable;

    private ContactsController.Contact currentContact;
    private CharSequence currentName;
    /**
     * 0 shows a disabled "added" button, 1 an enabled and selected "add" button, and 2 an enabled,
     * unselected "invite" button. It starts at 0.
     */
    private int inviteButtonState = 0;

    public InviteUserCell(Context context, boolean needCheck) {
        super(context);
        // The 76 given here is not the final height, because onMeasure always forces 72 dp.
        setLayoutParams(LayoutHelper.createFrame(-1, 76));

        avatarDrawable = new AvatarDrawable();

        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AutoSizeEtx.dp(22));
        addView(avatarImageView, LayoutHelper.createFrame(44, 44, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

        nameTextView = new SimpleTextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTextSize(14);
        nameTextView.getPaint().setFakeBoldText(true);
        nameTextView.getPaint().setStrokeWidth(1.2f);
        nameTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        nameTextView.setMaxLines(1);
        nameTextView.setScrollNonFitText(false);
        // Start-side offsets of 54 leave room for the 44-wide avatar. The offsets swap sides when
        // the layout is right-to-left.
        addView(nameTextView, LayoutHelper.createFrame(160, 14, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 28 : 54, 20, LocaleController.isRTL ? 54 : 28, 0));

        statusTextView = new SimpleTextView(context);
        statusTextView.setTextSize(12);
        statusTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        addView(statusTextView, LayoutHelper.createFrame(-1, 13, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 28 : 54, 41, LocaleController.isRTL ? 54 : 28, 0));

        // Without needCheck, checkBox stays null, and no other code in this class reads it.
        if (needCheck) {
            checkBox = new CheckBox2(context, 21);
            checkBox.setColor(-1, Theme.key_windowBackgroundWhite, Theme.key_checkboxCheck);
            checkBox.setDrawUnchecked(false);
            checkBox.setDrawBackgroundAsArc(3);
            addView(checkBox, LayoutHelper.createFrame(24, 24, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 40, 40, LocaleController.isRTL ? 39 : 0, 0));
        }

        inviteButton = new TextView(context);
        inviteButton.setBackgroundResource(R.drawable.contact_button_invite);
        inviteButton.setTextColor(SkinCompatResources.getColorStateList(context, R.color.contact_invite_button_color));
        inviteButton.setTextSize(14);
        inviteButton.setGravity(Gravity.CENTER);
        // The button sits on the end side, opposite the avatar, so its gravity is the mirror of
        // the other children.
        addView(inviteButton, LayoutHelper.createFrame(52, 28, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 40, 0, LocaleController.isRTL ? 40 : 0, 0));

        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.divider_F2F2F2));
        // The divider is inset by 54 on the start side, so it begins under the text and not under
        // the avatar.
        addView(divider, LayoutHelper.createFrame(-1, 0.5f, Gravity.BOTTOM, LocaleController.isRTL ? 0 : 54, 0, LocaleController.isRTL ? 54 : 0, 0));
    }

    /**
     * A null username makes update build the name from the contact's first and last names.
     */
    public void setUser(ContactsController.Contact contact, CharSequence username) {
        currentContact = contact;
        currentName = username;
        update(0);
    }

    /**
     * Only the button is refreshed here. The status and avatar pick up a state 2 change on the
     * next update.
     */
    public void setButtonState(int state) {
        inviteButtonState = state;
        applyInviteState();
    }

    /**
     * Any value other than 0, 1 or 2 leaves the button exactly as it was.
     */
    private void applyInviteState() {
        switch (inviteButtonState) {
            case 0: {
                inviteButton.setEnabled(false);
                inviteButton.setSelected(false);
                inviteButton.setText(R.string.invite_added);
                break;
            }
            case 1: {
                inviteButton.setEnabled(true);
                inviteButton.setSelected(true);
                inviteButton.setText(R.string.invite_add);
                break;
            }
            case 2: {
                inviteButton.setEnabled(true);
                inviteButton.setSelected(false);
                inviteButton.setText(R.string.invite_invite);
                break;
            }
        }
    }

    public TextView getInviteButton() {
        return inviteButton;
    }

    public int getInviteButtonState() {
        return inviteButtonState;
    }

    public ContactsController.Contact getContact() {
        return currentContact;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the parent's size exactly, and height is fixed at 72 dp whatever the layout
        // params say.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AutoSizeEtx.dp(72), MeasureSpec.EXACTLY));
    }

    /**
     * The mask is ignored. Every call redraws the name, status and avatar from the stored contact,
     * and nothing happens until setUser has supplied one.
     */
    public void update(int mask) {
        if (currentContact == null) {
            return;
        }

        avatarDrawable.setInfo(currentContact.contact_id, currentContact.first_name, currentContact.last_name);
        if (currentName != null) {
            nameTextView.setText(currentName, true);
        } else {
            nameTextView.setText(ContactsController.formatName(currentContact.first_name, currentContact.last_name));
        }
        statusTextView.setTag(Theme.key_windowBackgroundWhiteGrayText);
        statusTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));

        // state 2: phone book contact to invite
        if (inviteButtonState != 2) {
            // Both the state 2 branch and the no-user branch read phones.get(0), so the contact
            // needs at least one phone number there.
            if (currentContact.user != null) {
                statusTextView.setText(LocaleController.formatUserStatus(UserConfig.selectedAccount, currentContact.user));
            } else {
                statusTextView.setText(currentContact.phones.get(0));
            }
        } else {
            statusTextView.setText(currentContact.phones.get(0));
        }
        // For example, a contact whose user is set, shown with state 1, loads that user's photo.
        // The same contact with state 2 keeps only the placeholder drawable.
        if (currentContact.user != null && inviteButtonState != 2) {
            avatarImageView.setForUserOrChat(currentContact.user, avatarDrawable);
        } else {
            avatarImageView.setImageDrawable(avatarDrawable);
        }


    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the view be drawn with alpha without an offscreen layer.
        return false;
    }

}
