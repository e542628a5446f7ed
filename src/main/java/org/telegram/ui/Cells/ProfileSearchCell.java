package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

/**
 * A search result row for a user or chat: avatar, name (the matched part as given) and a sub line,
 * the @username for global results or the status. update redraws it from the bound object.
 */
public class ProfileSearchCell extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView subLabelTextView;

    private TLObject currentObject;
    private CharSequence currentName;
    private CharSequence subLabel;

    public ProfileSearchCell(Context context) {
        super(context);
        boolean rtl = LocaleController.isRTL;
        avatarImageView = new BackupImageView(context);
        LayoutParams avatarLp = new LayoutParams(AndroidUtilities.dp(46), AndroidUtilities.dp(46), (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        avatarLp.leftMargin = rtl ? 0 : AndroidUtilities.dp(10);
        avatarLp.rightMargin = rtl ? AndroidUtilities.dp(10) : 0;
        addView(avatarImageView, avatarLp);
        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView, textParams(9));
        subLabelTextView = new TextView(context);
        subLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subLabelTextView.setSingleLine(true);
        subLabelTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(subLabelTextView, textParams(32));
    }

    private LayoutParams textParams(int top) {
        boolean rtl = LocaleController.isRTL;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        lp.leftMargin = AndroidUtilities.dp(rtl ? 16 : 68);
        lp.rightMargin = AndroidUtilities.dp(rtl ? 68 : 16);
        lp.topMargin = AndroidUtilities.dp(top);
        return lp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(60), MeasureSpec.EXACTLY));
    }

    /** Binds a user or chat; name and subLabel replace its own name and status when not null. */
    public void setData(TLObject object, CharSequence name, CharSequence subLabel) {
        currentObject = object;
        currentName = name;
        this.subLabel = subLabel;
        update(0);
    }

    public TLObject getCurrentObject() {
        return currentObject;
    }

    /** Redraws the row from its bound object; mask says what changed (0: everything). */
    public void update(int mask) {
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        subLabelTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        CharSequence name = currentName;
        CharSequence sub = subLabel;
        if (currentObject instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) currentObject;
            avatarDrawable.setInfo(user);
            avatarImageView.setForUserOrChat(user, avatarDrawable);
            if (name == null) {
                name = ContactsController.formatName(user.first_name, user.last_name);
            }
            if (sub == null) {
                sub = LocaleController.formatUserStatus(UserConfig.selectedAccount, user);
            }
        } else if (currentObject instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) currentObject;
            avatarDrawable.setInfo(chat);
            avatarImageView.setForUserOrChat(chat, avatarDrawable);
            if (name == null) {
                name = chat.title;
            }
        } else {
            avatarImageView.clearImage();
        }
        nameTextView.setText(name);
        subLabelTextView.setText(sub);
    }

    /** setData with the list's extra flags (a secret chat, a counter, Saved Messages), which this row does not show. */
    public void setData(TLObject object, TLRPC.EncryptedChat encryptedChat, CharSequence name, CharSequence subLabel, boolean needCount, boolean saved) {
        setData(object, name, subLabel);
    }
}
