package cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CheckBox2;

/**
 * A dialog row of the search lists: avatar, name and a status line (both possibly with the match
 * highlighted), and a check mark for picked rows. setData binds a user (or its secret chat) or a
 * chat; getDialogId then gives the dialog's id (negative for chats).
 */
public class DialogCell2 extends FrameLayout {

    /** Set for rows of a search list: the row shows the match texts the search gives. */
    public boolean searchMode;

    private final BackupImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView statusTextView;
    private final CheckBox2 checkBox;
    private long dialogId;

    public DialogCell2(Context context) {
        super(context);
        boolean rtl = LocaleController.isRTL;
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(23));
        LayoutParams avatarLp = new LayoutParams(AndroidUtilities.dp(46), AndroidUtilities.dp(46), (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        avatarLp.leftMargin = avatarLp.rightMargin = AndroidUtilities.dp(12);
        addView(avatarImageView, avatarLp);
        nameTextView = text(context, 16, Theme.key_windowBackgroundWhiteBlackText, 10);
        statusTextView = text(context, 14, Theme.key_windowBackgroundWhiteGrayText, 33);
        checkBox = new CheckBox2(context, 21);
        checkBox.setVisibility(GONE);
        LayoutParams checkLp = new LayoutParams(AndroidUtilities.dp(24), AndroidUtilities.dp(24), (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        checkLp.leftMargin = checkLp.rightMargin = AndroidUtilities.dp(42);
        checkLp.topMargin = AndroidUtilities.dp(36);
        addView(checkBox, checkLp);
    }

    private TextView text(Context context, int size, int colorKey, int top) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setTextColor(Theme.getColor(colorKey));
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        lp.leftMargin = AndroidUtilities.dp(LocaleController.isRTL ? 16 : 72);
        lp.rightMargin = AndroidUtilities.dp(LocaleController.isRTL ? 72 : 16);
        lp.topMargin = AndroidUtilities.dp(top);
        addView(view, lp);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * Binds a user or chat (object), or the secret chat with a user. name and status are the texts
     * shown (already highlighted; a null name shows the user's or chat's own name); savedMessages
     * shows the user as the own saved messages.
     */
    public void setData(TLObject object, TLRPC.EncryptedChat encryptedChat, CharSequence name, CharSequence status, boolean needCount, boolean savedMessages) {
        if (object instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) object;
            dialogId = encryptedChat != null ? DialogObject.makeEncryptedDialogId(encryptedChat.id) : user.id;
            avatarDrawable.setInfo(user);
            if (savedMessages) {
                avatarDrawable.setAvatarType(AvatarDrawable.AVATAR_TYPE_SAVED);
            }
            avatarImageView.setForUserOrChat(user, avatarDrawable);
        } else if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            dialogId = -chat.id;
            avatarDrawable.setInfo(chat);
            avatarImageView.setForUserOrChat(chat, avatarDrawable);
        } else {
            dialogId = 0;
            avatarImageView.clearImage();
        }
        if (name == null && object instanceof TLRPC.User) {
            name = org.telegram.messenger.UserObject.getUserName((TLRPC.User) object);
        } else if (name == null && object instanceof TLRPC.Chat) {
            name = ((TLRPC.Chat) object).title;
        }
        nameTextView.setText(name);
        statusTextView.setText(status);
        statusTextView.setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
    }

    public long getDialogId() {
        return dialogId;
    }

    /** Shows the check mark when the row is picked. */
    public void setChecked(boolean checked, boolean animated) {
        checkBox.setVisibility(checked ? VISIBLE : GONE);
        checkBox.setChecked(checked, animated);
    }
}
