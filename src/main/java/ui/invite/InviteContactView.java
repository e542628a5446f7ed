/*
 * Renders one contact row for an invite list: a round avatar, a bold name line, a grey second
 * line, an optional check box and an action button, with margins mirrored when
 * LocaleController.isRTL is set. Callers set the button state with setButtonState, then pass a
 * contact and optional subtitle to bind, which stores them and calls refresh to fill the views.
 * refresh reads buttonState to choose both the second line and the avatar source, so the state
 * should be set before bind. Changing the state later updates only the button until refresh runs
 * again.
 */
package ui.invite;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.common.AutoSizeEtx;
import org.telegram.ui.ActionBar.SimpleTextView;

import app.ui2.SkinViewHelper;
import app.ui2.LayoutParamsFactory;

import org.telegram.group.R;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CheckBox2;

public class InviteContactView extends FrameLayout {

    public BackupImageView avatarView;
    public SimpleTextView nameView;
    public TextView inviteButton;
    public SimpleTextView phoneView;
    public CheckBox2 checkBox;
    public AvatarDrawable avatarDrawable;

    /**
     * Set only through bind; while it is null, refresh returns at once and the views keep whatever
     * they showed before.
     */
    public ContactsController.Contact contact;
    /**
     * When non-null, shown in place of the formatted first and last name.
     */
    public CharSequence subtitle;
    /**
     * Holds 0, 1 or 2 as handled by updateButtonState; any other value leaves the button as it
     * was. refresh also reads it.
     */
    public int buttonState = 0;

    public InviteContactView(final Context context, final boolean checkbox) {
        super(context);

        // Asks for full width and 76 dp height, though onMeasure always forces the height to 72
        // dp.
        setLayoutParams(LayoutParamsFactory.createFrameParams(-1, 76));

        avatarDrawable = new AvatarDrawable();

        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AutoSizeEtx.dp(22));
        // A 44 dp avatar with a 22 dp radius is drawn as a circle, centred vertically on the
        // leading edge.
        addView(avatarView, LayoutParamsFactory.createFrameGravityMargins(44, 44, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

        nameView = new SimpleTextView(context);
        nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameView.setTextSize(14);
        nameView.getPaint().setFakeBoldText(true);
        nameView.getPaint().setStrokeWidth(1.2f);
        nameView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        nameView.setMaxLines(1);
        nameView.setScrollNonFitText(false);
        // The 54 dp leading margin clears the 44 dp avatar, and the margins swap sides under RTL
        // so the text always starts next to the avatar.
        addView(nameView, LayoutParamsFactory.createFrameGravityMargins(160, 14, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 28 : 54, 20, LocaleController.isRTL ? 54 : 28, 0));

        phoneView = new SimpleTextView(context);
        phoneView.setTextSize(12);
        phoneView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);

        addView(phoneView, LayoutParamsFactory.createFrameGravityMargins(-1, 13, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 28 : 54, 41, LocaleController.isRTL ? 54 : 28, 0));

        if (checkbox) {
            // Created only when the constructor flag is set, so checkBox stays null otherwise and
            // callers must test it before use.
            checkBox = new CheckBox2(context, 21);
            checkBox.setColor(Theme.key_radioBackgroundChecked, Theme.key_windowBackgroundWhite, Theme.key_checkboxCheck);
            checkBox.setDrawUnchecked(false);
            checkBox.setDrawBackgroundAsArc(3);
            // Offset 40 dp from the leading side and 40 dp down, so it overlaps the lower trailing
            // corner of the avatar.
            addView(checkBox, LayoutParamsFactory.createFrameGravityMargins(24, 24, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 40, 40, LocaleController.isRTL ? 39 : 0, 0));
        }

        inviteButton = new TextView(context);
        SkinViewHelper.INSTANCE.attachSkinSupport(inviteButton, () -> {
            // ColorStateList uses the colour of the first state set that matches, so
            // selected-and-enabled must come before plain enabled, or a selected button would get
            // the enabled colour instead of white. The lambda is passed to SkinViewHelper, which
            // decides when it runs.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            // 这里的顺序很关键
                            {android.R.attr.state_selected, android.R.attr.state_enabled},
                            {android.R.attr.state_enabled},
                            {-android.R.attr.state_enabled}
                    },
                    new int[]{
                            Color.WHITE,                                      // 对应上面的selected
                            ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText),
                            ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayText2)
                    }
            );
            inviteButton.setTextColor(colorStateList);

        });
        inviteButton.setBackgroundResource(R.drawable.contact_button_invite);
        inviteButton.setTextSize(14);
        inviteButton.setGravity(Gravity.CENTER);
        // Placed on the trailing edge, on the side opposite the avatar.
        addView(inviteButton, LayoutParamsFactory.createFrameGravityMargins(52, 28, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 40, 0, LocaleController.isRTL ? 40 : 0, 0));

        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        // A half-dp line along the bottom, inset by 54 dp on the avatar side so it lines up with
        // the text instead of running under the avatar.
        addView(divider, LayoutParamsFactory.createFrameGravityMargins(-1, 0.5f, Gravity.BOTTOM, LocaleController.isRTL ? 0 : 54, 0, LocaleController.isRTL ? 54 : 0, 0));

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width keeps the parent's size but becomes exact, and height is forced to 72 dp whatever
        // the parent offers, so every row has the same height.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AutoSizeEtx.dp(72), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply view alpha directly to each child instead of
        // first drawing the row to an offscreen layer.
        return false;
    }

    /**
     * Updates only the button; call refresh afterwards if the second line and avatar should follow
     * the new state.
     */
    public void setButtonState(int state) {
        buttonState = state;
        updateButtonState();
    }

    public final void updateButtonState() {
        // State 0 disables the button with invite_added; state 1 enables and selects it with
        // invite_add, which picks the white text colour; state 2 enables it unselected with
        // invite_invite.
        switch (buttonState) {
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

    /**
     * Sets both fields before refreshing so refresh sees the new contact and subtitle together;
     * pass null for sub to show the contact's formatted name.
     */
    public void bind(ContactsController.Contact c, CharSequence sub) {
        contact = c;
        subtitle = sub;
        refresh(0);
    }

    public void refresh(int mask) {
        if (null == contact) {
            return;
        }
        // Done first so the drawable holds this contact's id and names before it is handed to the
        // avatar view below.
        avatarDrawable.setInfo(contact.contact_id, contact.first_name, contact.last_name);
        if (subtitle != null) {
            nameView.setText(subtitle, true);
        } else {
            nameView.setText(ContactsController.formatName(contact.first_name, contact.last_name));
        }
        phoneView.setTag(Theme.key_windowBackgroundWhiteGrayText2);
        phoneView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        // Outside state 2, a contact with a user shows that user's status. In state 2, or when
        // there is no user, the first phone number is shown, so phones must have a first entry in
        // those cases.
        if (buttonState != 2) {
            if (contact.user != null) {
                phoneView.setText(LocaleController.formatUserStatus(UserConfig.selectedAccount, contact.user));
            } else {
                phoneView.setText(contact.phones.get(0));
            }
        } else {
            phoneView.setText(contact.phones.get(0));
        }
        // Same rule as the second line: the user's avatar is requested only in states 0 or 1 when
        // a user exists, with the drawable passed along; otherwise only the drawable is shown.
        if (null != contact.user && buttonState != 2) {
            avatarView.setForUserOrChat(contact.user, avatarDrawable);
        } else {
            avatarView.setImageDrawable(avatarDrawable);
        }
    }

    public ContactsController.Contact getContact() {
        return contact;
    }

    public TextView getInviteButton() {
        return inviteButton;
    }

    public int getInviteButtonState() {
        return buttonState;
    }
}
