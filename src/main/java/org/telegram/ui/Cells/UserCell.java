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
 * A row for a user or chat: avatar, name and a status line (last seen, online in the online color,
 * or a text the caller gives). update redraws the row from the object it was bound to, for example
 * after the user's status or the theme changed.
 */
public class UserCell extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView statusTextView;
    private int statusColor;
    private int statusOnlineColor;

    private TLObject currentObject;
    private CharSequence currentName;
    private CharSequence currentStatus;

    /**
     * @param padding left inset of the avatar, in dp
     * @param checkbox kind of selection mark the caller shows (0: none); the row itself has none
     * @param admin whether an admin badge may be shown on the right; the row itself has none
     */
    public UserCell(Context context, int padding, int checkbox, boolean admin) {
        super(context);
        statusColor = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText);
        statusOnlineColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText);
        avatarImageView = new BackupImageView(context);
        boolean rtl = LocaleController.isRTL;
        LayoutParams avatarLp = new LayoutParams(AndroidUtilities.dp(46), AndroidUtilities.dp(46), (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        avatarLp.leftMargin = rtl ? 0 : AndroidUtilities.dp(7 + padding);
        avatarLp.rightMargin = rtl ? AndroidUtilities.dp(7 + padding) : 0;
        avatarLp.topMargin = AndroidUtilities.dp(6);
        addView(avatarImageView, avatarLp);

        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        addView(nameTextView, textParams(padding, 10));

        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        statusTextView.setSingleLine(true);
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        statusTextView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        addView(statusTextView, textParams(padding, 32));
    }

    private LayoutParams textParams(int padding, int top) {
        boolean rtl = LocaleController.isRTL;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        lp.leftMargin = AndroidUtilities.dp(rtl ? 28 : 64 + padding);
        lp.rightMargin = AndroidUtilities.dp(rtl ? 64 + padding : 28);
        lp.topMargin = AndroidUtilities.dp(top);
        return lp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
    }

    /**
     * Binds a user or chat. name and status replace the object's own name and status line when not
     * null; resId is an icon in place of the status (unused: 0).
     */
    public void setData(TLObject object, CharSequence name, CharSequence status, int resId) {
        currentObject = object;
        currentName = name;
        currentStatus = status;
        update(0);
    }

    public TLObject getCurrentObject() {
        return currentObject;
    }

    /** Redraws the row from its bound object; mask says what changed (0: everything). */
    public void update(int mask) {
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        statusColor = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText);
        statusOnlineColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText);
        if (currentObject instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) currentObject;
            avatarDrawable.setInfo(user);
            avatarImageView.setForUserOrChat(user, avatarDrawable);
            nameTextView.setText(currentName != null ? currentName : ContactsController.formatName(user.first_name, user.last_name));
            if (currentStatus != null) {
                statusTextView.setTextColor(statusColor);
                statusTextView.setText(currentStatus);
            } else {
                boolean[] online = new boolean[1];
                String text = LocaleController.formatUserStatus(UserConfig.selectedAccount, user, online);
                statusTextView.setTextColor(online[0] ? statusOnlineColor : statusColor);
                statusTextView.setText(text);
            }
        } else if (currentObject instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) currentObject;
            avatarDrawable.setInfo(chat);
            avatarImageView.setForUserOrChat(chat, avatarDrawable);
            nameTextView.setText(currentName != null ? currentName : chat.title);
            statusTextView.setTextColor(statusColor);
            statusTextView.setText(currentStatus);
        } else {
            avatarImageView.clearImage();
            nameTextView.setText(currentName);
            statusTextView.setTextColor(statusColor);
            statusTextView.setText(currentStatus);
        }
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public TextView getStatusTextView() {
        return statusTextView;
    }

    private boolean needDivider;
    private boolean checked;
    private final android.graphics.Paint checkPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    /** Moves the avatar and the two text lines so the avatar starts padding dp (plus 7) in. */
    public void setAvatarPadding(int padding) {
        boolean rtl = LocaleController.isRTL;
        LayoutParams avatarLp = (LayoutParams) avatarImageView.getLayoutParams();
        avatarLp.leftMargin = rtl ? 0 : AndroidUtilities.dp(7 + padding);
        avatarLp.rightMargin = rtl ? AndroidUtilities.dp(7 + padding) : 0;
        avatarImageView.setLayoutParams(avatarLp);
        nameTextView.setLayoutParams(textParams(padding, 10));
        statusTextView.setLayoutParams(textParams(padding, 32));
    }

    /** As setData, with a divider line along the bottom of the row when divider is set. */
    public void setData(TLObject object, CharSequence name, CharSequence status, int resId, boolean divider) {
        needDivider = divider;
        setWillNotDraw(!divider && !checked);
        setData(object, name, status, resId);
        invalidate();
    }

    /** Marks the row as picked: a filled circle with a check on the end side. */
    public void setChecked(boolean value, boolean animated) {
        if (checked == value) {
            return;
        }
        checked = value;
        setWillNotDraw(!needDivider && !checked);
        invalidate();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (needDivider) {
            int start = AndroidUtilities.dp(64);
            canvas.drawLine(LocaleController.isRTL ? 0 : start, getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? start : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
        if (checked) {
            float r = AndroidUtilities.dp(10);
            float cx = LocaleController.isRTL ? AndroidUtilities.dp(24) : getMeasuredWidth() - AndroidUtilities.dp(24);
            float cy = getMeasuredHeight() / 2f;
            checkPaint.setStyle(android.graphics.Paint.Style.FILL);
            checkPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText));
            canvas.drawCircle(cx, cy, r, checkPaint);
            checkPaint.setStyle(android.graphics.Paint.Style.STROKE);
            checkPaint.setStrokeWidth(AndroidUtilities.dp(2));
            checkPaint.setColor(0xffffffff);
            canvas.drawLine(cx - r * 0.45f, cy, cx - r * 0.1f, cy + r * 0.35f, checkPaint);
            canvas.drawLine(cx - r * 0.1f, cy + r * 0.35f, cx + r * 0.5f, cy - r * 0.35f, checkPaint);
        }
    }
}
