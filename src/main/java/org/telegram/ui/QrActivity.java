package org.telegram.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.telegram.messenger.AndroidUtilities;

import java.util.HashMap;

/**
 * The own QR code: a screen showing the QR card (QrView) of the user's link (arguments: "user_id",
 * the user whose link is shown, the signed-in user when 0); the add-friend screen shows the card
 * alone.
 */
public class QrActivity extends org.telegram.ui.ActionBar.BaseFragment {

    /** Reports the square left free in the middle of the code for a logo, in the view's coordinates. */
    public interface CenterChangedListener {
        void onCenterChanged(int left, int top, int right, int bottom);
    }

    /**
     * A card with a QR code of a link over a color gradient and a label under it. The code is
     * made with high error correction so a logo may cover its middle; its modules are drawn as
     * squares in the card's text color, leaving a square of about a fifth of the code free. When
     * drawn for sharing (setForShare) the card's corners are square.
     */
    public static class QrView extends View {

        private String link;
        private String label;
        private boolean withPhone;
        private boolean withName;
        private BitMatrix matrix;
        private int startAttempts = 1;
        private int qrMarginSE;
        private float topProportion;
        private int[] colors = {0xff71b654, 0xff2c9077, 0xff9abb3e, 0xff68b55e};
        private boolean forShare;
        private CenterChangedListener centerChangedListener;
        private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint modulePaint = new Paint();
        private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private int centerLeft, centerTop, centerRight, centerBottom;

        public QrView(Context context) {
            super(context);
            cardPaint.setColor(0xffffffff);
            labelPaint.setTextSize(AndroidUtilities.dp(14));
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setFakeBoldText(true);
        }

        /** How many times making the code is tried (with less error correction each time) before giving up. */
        public void setStartAttempts(int attempts) {
            startAttempts = Math.max(1, attempts);
        }

        /** Margin at the code's start and end sides, in px. */
        public void setQrMarginSE(int margin) {
            qrMarginSE = margin;
            invalidate();
        }

        /** Share of the view's height above the code. */
        public void setTopProportion(float proportion) {
            topProportion = proportion;
            invalidate();
        }

        /** The four colors of the background gradient; the code and label take the second. */
        public void setColors(int c1, int c2, int c3, int c4) {
            colors = new int[]{c1, c2, c3, c4};
            invalidate();
        }

        public void setData(String link, String label, boolean withPhone, boolean withName) {
            this.link = link;
            this.label = label;
            this.withPhone = withPhone;
            this.withName = withName;
            matrix = null;
            requestLayout();
            invalidate();
        }

        public void setCenterChangedListener(CenterChangedListener listener) {
            centerChangedListener = listener;
        }

        public void setForShare(boolean value) {
            forShare = value;
            invalidate();
        }

        /** The code's modules for the link, made at most startAttempts times; null when no code fits. */
        BitMatrix encode(int size) {
            ErrorCorrectionLevel[] levels = {ErrorCorrectionLevel.H, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.M, ErrorCorrectionLevel.L};
            for (int i = 0; i < Math.min(startAttempts, levels.length); i++) {
                try {
                    HashMap<EncodeHintType, Object> hints = new HashMap<>();
                    hints.put(EncodeHintType.ERROR_CORRECTION, levels[i]);
                    hints.put(EncodeHintType.MARGIN, 0);
                    return new QRCodeWriter().encode(link, com.google.zxing.BarcodeFormat.QR_CODE, size, size, hints);
                } catch (Exception ignore) {
                }
            }
            return null;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            matrix = null;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            backgroundPaint.setShader(new LinearGradient(0, 0, w, h, colors, null, Shader.TileMode.CLAMP));
            float radius = forShare ? 0 : AndroidUtilities.dp(12);
            rect.set(0, 0, w, h);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            int size = w - qrMarginSE * 2;
            int top = (int) (h * topProportion);
            if (size <= 0 || TextUtils.isEmpty(link)) {
                return;
            }
            rect.set(qrMarginSE - AndroidUtilities.dp(6), top - AndroidUtilities.dp(6), qrMarginSE + size + AndroidUtilities.dp(6), top + size + AndroidUtilities.dp(6));
            canvas.drawRoundRect(rect, AndroidUtilities.dp(8), AndroidUtilities.dp(8), cardPaint);
            if (matrix == null) {
                matrix = encode(size);
                updateCenter(top, size);
            }
            if (matrix != null) {
                modulePaint.setColor(colors[1]);
                int free = size / 5;
                int freeStart = (size - free) / 2;
                for (int y = 0; y < matrix.getHeight(); y++) {
                    for (int x = 0; x < matrix.getWidth(); x++) {
                        boolean inCenter = x >= freeStart && x < freeStart + free && y >= freeStart && y < freeStart + free;
                        if (matrix.get(x, y) && !inCenter) {
                            canvas.drawRect(qrMarginSE + x, top + y, qrMarginSE + x + 1, top + y + 1, modulePaint);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(label)) {
                labelPaint.setColor(colors[1]);
                String text = withPhone || withName || label.startsWith("@") ? label : "@" + label;
                CharSequence shown = TextUtils.ellipsize(text, labelPaint, w - AndroidUtilities.dp(16), TextUtils.TruncateAt.END);
                canvas.drawText(shown.toString(), w / 2f, top + size + (h - top - size) / 2f + labelPaint.getTextSize() / 2f, labelPaint);
            }
        }

        private void updateCenter(int top, int size) {
            int free = matrix == null ? 0 : size / 5;
            int left = qrMarginSE + (size - free) / 2;
            int t = top + (size - free) / 2;
            if (left != centerLeft || t != centerTop || free != centerRight - centerLeft) {
                centerLeft = left;
                centerTop = t;
                centerRight = left + free;
                centerBottom = t + free;
                if (centerChangedListener != null) {
                    int l = centerLeft, tt = centerTop, r = centerRight, b = centerBottom;
                    post(() -> centerChangedListener.onCenterChanged(l, tt, r, b));
                }
            }
        }

    }

    private QrView qrView;

    public QrActivity(android.os.Bundle args) {
        super(args);
    }

    /** The t.me link of the user (by username, else by phone number) and the name under the code. */
    static String[] linkAndLabel(org.telegram.tgnet.TLRPC.User user, String linkPrefix) {
        if (user == null) {
            return null;
        }
        String username = org.telegram.messenger.UserObject.getPublicUsername(user);
        String path = !TextUtils.isEmpty(username) ? username : (!TextUtils.isEmpty(user.phone) ? "+" + user.phone : null);
        if (path == null) {
            return null;
        }
        return new String[]{"https://" + linkPrefix + "/" + path, org.telegram.messenger.UserObject.getUserName(user)};
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(org.telegram.messenger.R.drawable.ic_ab_back);
        actionBar.setTitle(org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.QrCode));
        actionBar.setActionBarMenuOnItemClick(new org.telegram.ui.ActionBar.ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        android.widget.FrameLayout frame = new android.widget.FrameLayout(context);
        frame.setBackgroundColor(org.telegram.ui.ActionBar.Theme.getColor(org.telegram.ui.ActionBar.Theme.key_windowBackgroundGray));
        qrView = new QrView(context);
        qrView.setStartAttempts(3);
        qrView.setQrMarginSE(AndroidUtilities.dp(12));
        qrView.setTopProportion(0.13f);
        qrView.setColors(0xFF71B654, 0xFF2C9077, 0xFF9ABB3E, 0xFF68B55E);
        long userId = getArguments() != null ? getArguments().getLong("user_id", 0) : 0;
        org.telegram.tgnet.TLRPC.User user = userId != 0 ? getMessagesController().getUser(userId) : getUserConfig().getCurrentUser();
        String[] data = linkAndLabel(user, getMessagesController().linkPrefix);
        if (data != null) {
            qrView.setData(data[0], data[1], false, true);
        }
        frame.addView(qrView, org.telegram.ui.Components.LayoutHelper.createFrame(300, 360, android.view.Gravity.CENTER));
        return fragmentView = frame;
    }

    @Override
    public java.util.ArrayList<org.telegram.ui.ActionBar.ThemeDescription> getThemeDescriptions() {
        java.util.ArrayList<org.telegram.ui.ActionBar.ThemeDescription> descriptions = new java.util.ArrayList<>();
        descriptions.add(new org.telegram.ui.ActionBar.ThemeDescription(null, 0, null, null, null, new QrThemeDelegate(this), org.telegram.ui.ActionBar.Theme.key_windowBackgroundGray));
        return descriptions;
    }

    /** After a theme colour changed: the page behind the code takes the new background. */
    public static void onDidSetColor(QrActivity activity) {
        if (activity.fragmentView != null) {
            activity.fragmentView.setBackgroundColor(org.telegram.ui.ActionBar.Theme.getColor(org.telegram.ui.ActionBar.Theme.key_windowBackgroundGray));
        }
        if (activity.qrView != null) {
            activity.qrView.invalidate();
        }
    }

    /**
     * A theme's wallpaper for the code's page finished loading (QrResultCallback): a bitmap loaded
     * for this page's dialog, in the day or night mode now on, becomes the page's background.
     */
    public static void onLoadComplete(QrActivity activity, boolean dark, long dialogId, android.util.Pair result) {
        long shownId = activity.getArguments() != null ? activity.getArguments().getLong("user_id", 0) : 0;
        if (result == null || !(result.second instanceof android.graphics.Bitmap) || activity.fragmentView == null
                || dark != org.telegram.ui.ActionBar.Theme.isCurrentThemeDark() || (shownId != 0 && dialogId != shownId)) {
            return;
        }
        activity.fragmentView.setBackground(new android.graphics.drawable.BitmapDrawable(activity.fragmentView.getResources(), (android.graphics.Bitmap) result.second));
    }
}
