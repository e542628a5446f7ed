/*
 * Forwards didSetColor to the static QrActivity.onDidSetColor for the activity captured at
 * construction, so theme color changes reach that screen. Animation progress uses
 * ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class QrThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final QrActivity activity;

    public QrThemeDelegate(QrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

    @Override
    public final void didSetColor() {
        QrActivity.onDidSetColor(this.activity);
    }
}
