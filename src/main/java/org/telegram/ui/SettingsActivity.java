/*
 * The messenger's settings (opened from the settings tab): the signed-in account, then one row
 * for each settings screen (notifications, privacy and security, data and storage, active
 * sessions with their count, power saving, language) and Log Out. Each row is a SettingCell: a white icon on a coloured
 * rounded square, the title and a value.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;

import java.util.ArrayList;

public class SettingsActivity extends UniversalFragment {

    private static final int ID_NOTIFICATIONS = 1;
    private static final int ID_PRIVACY = 2;
    private static final int ID_DATA = 3;
    private static final int ID_SESSIONS = 4;
    private static final int ID_LOGOUT = 5;
    private static final int ID_POWER = 6;
    private static final int ID_LANGUAGE = 7;

    /** A settings row: a white icon on a coloured rounded square, a title and a value. */
    public static class SettingCell extends FrameLayout {

        /** The icon's square: filled with a colour, with a thin light border on dark themes. */
        public static class Background extends Drawable {
            private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final RectF rect = new RectF();
            private int radius;
            private boolean drawBorder;

            public Background() {
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(AndroidUtilities.dp(1));
                border.setColor(0x33ffffff);
            }

            /** Corner radius in pixels and fill colour. */
            public void setColor(int radius, int color) {
                this.radius = radius;
                fill.setColor(color);
                invalidateSelf();
            }

            public void setDrawBorder(boolean drawBorder) {
                this.drawBorder = drawBorder;
                invalidateSelf();
            }

            @Override
            public void draw(Canvas canvas) {
                rect.set(getBounds());
                canvas.drawRoundRect(rect, radius, radius, fill);
                if (drawBorder) {
                    float inset = border.getStrokeWidth() / 2f;
                    rect.inset(inset, inset);
                    canvas.drawRoundRect(rect, radius, radius, border);
                }
            }

            @Override
            public void setAlpha(int alpha) {
                fill.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                fill.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        }

        /** Makes SettingCell rows for UniversalAdapter: iconResId, intValue (the colour), text, subtext. */
        public static class Factory extends UItem.UItemFactory<SettingCell> {
            static {
                setup(new Factory());
            }

            @Override
            public SettingCell createView(Context context, RecyclerListView listView, int currentAccount, int classGuid, Theme.ResourcesProvider resourcesProvider) {
                return new SettingCell(context);
            }

            @Override
            public void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView) {
                ((SettingCell) view).set(item.iconResId, item.intValue, item.text, item.subtext);
            }
        }

        public static UItem of(int id, int iconResId, int color, CharSequence text, CharSequence value) {
            UItem item = UItem.ofFactory(Factory.class);
            item.id = id;
            item.iconResId = iconResId;
            item.intValue = color;
            item.text = text;
            item.subtext = value;
            return item;
        }

        private final ImageView iconView;
        private final TextView textView;
        private final TextView valueView;
        private final Background background = new Background();

        public SettingCell(Context context) {
            super(context);
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconView.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
            iconView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
            iconView.setBackground(background);
            addView(iconView, LayoutHelper.createFrame(28, 28, Gravity.LEFT | Gravity.CENTER_VERTICAL, 18, 0, 0, 0));

            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setSingleLine(true);
            textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 62, 0, 0, 0));

            valueView = new TextView(context);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            valueView.setSingleLine(true);
            valueView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText));
            addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
        }

        public void set(int iconResId, int color, CharSequence text, CharSequence value) {
            iconView.setImageResource(iconResId);
            background.setColor(AndroidUtilities.dp(8), color);
            background.setDrawBorder(Theme.isCurrentThemeDark());
            textView.setText(text);
            valueView.setText(value);
        }
    }

    private SessionsActivity sessions;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        sessions = new SessionsActivity(0);
        sessions.setDelegate(() -> {
            if (listView != null) {
                listView.adapter.update(true);
            }
        });
        sessions.loadSessions(false);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.Settings);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        if (user == null && UserConfig.getInstance(currentAccount).isClientActivated()) {
            user = getMessagesController().getUser(UserConfig.getInstance(currentAccount).getClientUserId());
        }
        if (user != null) {
            items.add(UItem.asHeader(ContactsController.formatName(user.first_name, user.last_name)));
            StringBuilder info = new StringBuilder();
            if (user.phone != null && !user.phone.isEmpty()) {
                info.append('+').append(user.phone);
            }
            if (user.username != null && !user.username.isEmpty()) {
                info.append(info.length() > 0 ? " · @" : "@").append(user.username);
            }
            items.add(UItem.asShadow(info.toString()));
        }
        items.add(SettingCell.of(ID_NOTIFICATIONS, R.drawable.msg2_notifications, 0xffed5a56,
                LocaleController.getString(R.string.NotificationsAndSounds), null));
        items.add(SettingCell.of(ID_PRIVACY, R.drawable.msg2_secret, 0xff8e99a4,
                LocaleController.getString(R.string.PrivacySettings), null));
        items.add(SettingCell.of(ID_DATA, R.drawable.msg2_data, 0xff41b552,
                LocaleController.getString(R.string.DataSettings), null));
        items.add(SettingCell.of(ID_SESSIONS, R.drawable.msg2_devices, 0xfff09a37,
                LocaleController.getString(R.string.SessionsTitle), sessions.sessionsCount > 0 ? String.valueOf(sessions.sessionsCount) : null));
        items.add(SettingCell.of(ID_POWER, R.drawable.msg2_power, 0xffd6804d,
                LocaleController.getString(R.string.PowerUsage), null));
        items.add(SettingCell.of(ID_LANGUAGE, R.drawable.msg2_language, 0xff9378ec,
                LocaleController.getString(R.string.Language), LocaleController.getInstance().getCurrentLocaleInfo().name));
        items.add(UItem.asShadow(null));
        items.add(SettingCell.of(ID_LOGOUT, R.drawable.msg2_leave, 0xffe05356,
                LocaleController.getString(R.string.LogOutTitle), null));
        items.add(UItem.asShadow(null));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        switch (item.id) {
            case ID_NOTIFICATIONS:
                presentFragment(new NotificationsSettingsActivity());
                break;
            case ID_PRIVACY:
                presentFragment(new PrivacySettingsActivity());
                break;
            case ID_DATA:
                presentFragment(new DataSettingsActivity());
                break;
            case ID_SESSIONS:
                sessions.resetFragment();
                presentFragment(sessions);
                break;
            case ID_POWER:
                presentFragment(new LiteModeSettingsActivity());
                break;
            case ID_LANGUAGE:
                presentFragment(new LanguageSelectActivity());
                break;
            case ID_LOGOUT:
                presentFragment(new LogoutActivity());
                break;
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
