package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * The placeholder avatar: a circle (or rounded square) in a colour picked from the peer id, with
 * the initials of the name drawn in its middle. Special avatar types draw a sign instead of initials.
 */
public class AvatarDrawable extends Drawable {

    public static final int AVATAR_TYPE_NORMAL = 0;
    public static final int AVATAR_TYPE_SAVED = 1;

    private static final int[] COLORS = {
            0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a
    };

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder initials = new StringBuilder(5);
    private int avatarType = AVATAR_TYPE_NORMAL;
    private float scaleSize = 1f;
    private boolean isProfile;
    private boolean roundRect;
    private int alpha = 255;

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        textPaint.setTypeface(AndroidUtilities.bold());
        textPaint.setTextSize(AndroidUtilities.dp(18));
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setColor(COLORS[0]);
    }

    public AvatarDrawable(TLRPC.User user) {
        this();
        setInfo(user);
    }

    /** A user or a chat; anything else gives an empty avatar. */
    public void setInfo(TLObject object) {
        if (object instanceof TLRPC.User) {
            setInfo((TLRPC.User) object);
        } else if (object instanceof TLRPC.Chat) {
            setInfo((TLRPC.Chat) object);
        } else {
            setInfo(0, null, null);
        }
    }

    public void setInfo(TLRPC.User user) {
        if (user != null) {
            setInfo(user.id, user.first_name, user.last_name);
        }
    }

    public void setInfo(TLRPC.Chat chat) {
        if (chat != null) {
            setInfo(chat.id, chat.title, null);
        }
    }

    /** Picks the colour from the id and the initials from the first and last name. */
    public void setInfo(long id, String firstName, String lastName) {
        backgroundPaint.setColor(getColorForId(id));
        avatarType = AVATAR_TYPE_NORMAL;
        initials.setLength(0);
        appendInitial(firstName);
        appendInitial(lastName);
        if (initials.length() == 0 && !TextUtils.isEmpty(firstName)) {
            initials.appendCodePoint(firstName.codePointAt(0));
        }
        invalidateSelf();
    }

    /** A cover for a named item: colour from the given hash, the name's first letter as text. */
    public void genCover(int hash, String name, boolean round) {
        roundRect = !round;
        setInfo(hash, name, null);
    }

    private void appendInitial(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        initials.append(new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase());
    }

    public static int getColorForId(long id) {
        return COLORS[(int) Math.abs(id % COLORS.length)];
    }

    public String getInitials() {
        return initials.toString();
    }

    public void setAvatarType(int type) {
        avatarType = type;
        if (type == AVATAR_TYPE_SAVED) {
            backgroundPaint.setColor(COLORS[5]);
        }
        invalidateSelf();
    }

    /** Scale of a sign drawn for the special avatar types, relative to the avatar size. */
    public void setScaleSize(float value) {
        scaleSize = value;
        invalidateSelf();
    }

    /** Profile avatars use a larger text size relative to the circle. */
    public void setProfile(boolean value) {
        isProfile = value;
        invalidateSelf();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidateSelf();
    }

    public int getColor() {
        return backgroundPaint.getColor();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float cx = bounds.exactCenterX(), cy = bounds.exactCenterY();
        backgroundPaint.setAlpha(alpha);
        if (roundRect) {
            float r = AndroidUtilities.dp(4);
            canvas.drawRoundRect(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f, r, r, backgroundPaint);
        } else {
            canvas.drawCircle(cx, cy, size / 2f, backgroundPaint);
        }
        textPaint.setAlpha(alpha);
        if (avatarType == AVATAR_TYPE_SAVED) {
            // A bookmark: a rectangle with a notch cut into its bottom edge.
            float w = size * scaleSize * 0.75f, h = size * scaleSize;
            android.graphics.Path path = new android.graphics.Path();
            path.moveTo(cx - w / 2, cy - h / 2);
            path.lineTo(cx + w / 2, cy - h / 2);
            path.lineTo(cx + w / 2, cy + h / 2);
            path.lineTo(cx, cy + h / 4);
            path.lineTo(cx - w / 2, cy + h / 2);
            path.close();
            canvas.drawPath(path, textPaint);
            return;
        }
        if (initials.length() > 0) {
            float textSize = textPaint.getTextSize();
            if (isProfile) {
                textPaint.setTextSize(size * 0.4f);
            }
            float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(initials, 0, initials.length(), cx, y, textPaint);
            textPaint.setTextSize(textSize);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return 0;
    }

    @Override
    public int getIntrinsicHeight() {
        return 0;
    }

    /** As setInfo(object), for a user or chat of account. */
    public void setInfo(int account, org.telegram.tgnet.TLObject object) {
        setInfo(object);
    }

    /** A placeholder for an unknown peer: its colour from the id alone. */
    public void setInfo(long id) {
        setInfo(id, null, null);
    }
}
