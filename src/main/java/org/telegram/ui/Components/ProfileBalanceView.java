/*
 * Draws a one-line balance chip: a label, a gram icon, the bold amount and a small right-pointing
 * chevron, placed left to right by shifting the canvas after each piece. getContentWidth trims the
 * label and amount so the row fits, setBalance rebuilds the amount text, and setEjectProgress
 * slides the whole row upward.
 */
package org.telegram.ui.Components;

import static org.telegram.messenger.AndroidUtilities.bold;
import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.AndroidUtilities.dpf2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Wallet.GramWallet;

public class ProfileBalanceView extends ProfileMusicView {

    private final Drawable gramIcon;
    private final Drawable gramColorIcon;
    private final Text label;
    private Text amount;
    private final Paint chevronPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path chevron = new Path();
    private float ejectProgress;
    /**
     * Groups thousands with commas, keeps up to nine fractional digits and drops trailing zeros;
     * US symbols keep the separators fixed whatever the device locale.
     */
    private final DecimalFormat balanceFormat = new DecimalFormat("#,##0.#########", new DecimalFormatSymbols(Locale.US));

    public ProfileBalanceView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context, resourcesProvider);
        gramIcon = context.getResources().getDrawable(R.drawable.profile_balance_gram).mutate();
        gramColorIcon = context.getResources().getDrawable(R.drawable.profile_balance_gram_color).mutate();
        label = new Text(LocaleController.getString(R.string.StarsBalance) + ":", 11);

        chevronPaint.setStyle(Paint.Style.STROKE);
        chevronPaint.setStrokeCap(Paint.Cap.ROUND);
        chevronPaint.setStrokeJoin(Paint.Join.ROUND);
        chevronPaint.setStrokeWidth(dpf2(1.16f));
        // The path is centred vertically on zero, so drawContent can translate to the row's
        // midline and draw it directly: a chevron about 3.16 dp wide and 6.66 dp tall.
        chevron.moveTo(0, -dpf2(3.33f));
        chevron.lineTo(dpf2(3.16f), 0);
        chevron.lineTo(0, dpf2(3.33f));

        // amount must exist before the first draw or measure, so a zero balance is set up front.
        setBalance(0);
    }

    @Override
    public void drawContent(Canvas canvas, float alpha) {
        float cy = getHeight() / 2f;
        // ejectProgress from 0 to 1 lifts everything by up to 20 dp; at 0.5 the row is lifted 10
        // dp.
        canvas.translate(0, -dp(20) * ejectProgress);

        label.draw(canvas, 0, cy, textColor, alpha * .85f);
        canvas.translate(label.getWidth() + dp(4), 0);
        Drawable icon = (hasProfileColor || isOnProfilePhoto()) ? gramColorIcon : gramIcon;
        int iconSize = dp(13);
        int iconTop = (int) cy - iconSize / 2;
        icon.setBounds(0, iconTop, iconSize, iconTop + iconSize);
        icon.setAlpha((int) (255 * alpha));
        icon.draw(canvas);
        canvas.translate(iconSize + dp(2), 0);
        amount.draw(canvas, 0, cy, textColor, alpha);
        canvas.translate(amount.getWidth() + dpf2(4.8f), cy);
        chevronPaint.setColor(Theme.multAlpha(textColor, alpha * .85f));
        canvas.drawPath(chevron, chevronPaint);
    }

    @Override
    public float getContentWidth(float availableWidth) {
        // Ellipsizing is reset first so both widths are full text widths before each is capped by
        // the space the other leaves.
        label.ellipsize(-1f);
        amount.ellipsize(-1f);
        float maxWidth = Math.max(0, availableWidth - dp(43));
        label.ellipsize(Math.max(0, maxWidth - amount.getWidth()));
        amount.ellipsize(Math.max(0, maxWidth - label.getWidth()));
        // 27 dp covers the fixed pieces drawContent adds: 4 dp gap, 13 dp icon, 2 dp gap, 4.8 dp
        // gap and the 3.16 dp chevron, about 26.96 dp.
        return label.getWidth() + dp(27) + amount.getWidth();
    }

    public void setBalance(long stars) {
        // The wallet string is parsed into a BigDecimal so balanceFormat can regroup and trim it
        // without floating-point rounding.
        String formatted = balanceFormat.format(new BigDecimal(GramWallet.formatGramsBalance(stars, false)));
        amount = new Text(formatted, 11, bold());
        setContentDescription(LocaleController.getString(R.string.StarsBalance) + ": " + formatted);
        invalidate();
    }

    public void setEjectProgress(float progress) {
        if (ejectProgress == progress) return;
        ejectProgress = progress;
        invalidate();
    }
}
