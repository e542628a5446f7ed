package org.telegram.ui.ActionBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The colour themes of the program: colour keys, a light and a dark colour table, the active theme,
 * and the shared paints and drawables that views draw with.
 */
public class Theme {

    // Colour keys: one int each, in the order of the colour tables below.
    public static final int key_actionBarActionModeDefaultIcon = 0;
    public static final int key_actionBarActionModeDefaultSelector = 1;
    public static final int key_actionBarDefault = 2;
    public static final int key_actionBarDefaultIcon = 3;
    public static final int key_actionBarDefaultSearch = 4;
    public static final int key_actionBarDefaultSearchPlaceholder = 5;
    public static final int key_actionBarDefaultSelector = 6;
    public static final int key_actionBarDefaultSubmenuBackground = 7;
    public static final int key_actionBarDefaultSubmenuItem = 8;
    public static final int key_actionBarDefaultSubmenuItemIcon = 9;
    public static final int key_actionBarDefaultTitle = 10;
    public static final int key_actionBarTabLine = 11;
    public static final int key_avatar_backgroundRed = 12;
    public static final int key_avatar_text = 13;
    public static final int key_chat_TextSelectionCursor = 14;
    public static final int key_chat_compact_actionText = 15;
    public static final int key_chat_inFileBackground = 16;
    public static final int key_chat_inLoader = 17;
    public static final int key_chat_inLoaderSelected = 18;
    public static final int key_chat_inLocationIcon = 19;
    public static final int key_chat_inMediaIcon = 20;
    public static final int key_chat_inMediaIconSelected = 21;
    public static final int key_chat_inReactionButtonBackground = 22;
    public static final int key_chat_inReactionButtonTextSelected = 23;
    public static final int key_chat_inTextSelectionHighlight = 24;
    public static final int key_chat_messageLinkIn = 25;
    public static final int key_chat_messageLinkOut = 26;
    public static final int key_chat_messagePanelBackground = 27;
    public static final int key_chat_messagePanelCursor = 28;
    public static final int key_chat_messageTextIn = 29;
    public static final int key_chat_outAudioSeekbarFill = 30;
    public static final int key_chat_outAudioSeekbarSelected = 31;
    public static final int key_chat_outLocationIcon = 32;
    public static final int key_chat_outVoiceSeekbarSelected = 33;
    public static final int key_chat_serviceBackground = 34;
    public static final int key_chat_serviceLink = 35;
    public static final int key_chats_date = 36;
    public static final int key_chats_draft = 37;
    public static final int key_chats_menuItemText = 38;
    public static final int key_chats_message = 39;
    public static final int key_chats_name = 40;
    public static final int key_chats_pinnedOverlay = 41;
    public static final int key_chats_secretIcon = 42;
    public static final int key_chats_secretName = 43;
    public static final int key_chats_unreadCounter = 44;
    public static final int key_chats_unreadCounterMuted = 45;
    public static final int key_chats_unreadCounterText = 46;
    public static final int key_chats_verifiedBackground = 47;
    public static final int key_chats_verifiedCheck = 48;
    public static final int key_check_stroke = 49;
    public static final int key_checkboxCheck = 50;
    public static final int key_color_green = 51;
    public static final int key_color_red = 52;
    public static final int key_dialogBackground = 53;
    public static final int key_dialogBackgroundGray = 54;
    public static final int key_dialogButtonSelector = 55;
    public static final int key_dialogRadioBackground = 56;
    public static final int key_dialogRadioBackgroundChecked = 57;
    public static final int key_dialogSearchBackground = 58;
    public static final int key_dialogSearchHint = 59;
    public static final int key_dialogTextBlack = 60;
    public static final int key_dialogTextBlue = 61;
    public static final int key_dialogTextGray3 = 62;
    public static final int key_dialogTextHint = 63;
    public static final int key_dialogTopBackground = 64;
    public static final int key_divider = 65;
    public static final int key_emptyListPlaceholder = 66;
    public static final int key_featuredStickers_addButton = 67;
    public static final int key_featuredStickers_addedIcon = 68;
    public static final int key_featuredStickers_buttonText = 69;
    public static final int key_fill_RedNormal = 70;
    public static final int key_graySection = 71;
    public static final int key_graySectionText = 72;
    public static final int key_groupcreate_spanBackground = 73;
    public static final int key_listSelector = 74;
    public static final int key_player_time = 75;
    public static final int key_profile_verifiedBackground = 76;
    public static final int key_radioBackground = 77;
    public static final int key_radioBackgroundChecked = 78;
    public static final int key_sharedMedia_photoPlaceholder = 79;
    public static final int key_switchTrack = 80;
    public static final int key_switchTrackChecked = 81;
    public static final int key_telegram_color_dialogsLogo = 82;
    public static final int key_text_RedBold = 83;
    public static final int key_text_RedRegular = 84;
    public static final int key_undo_background = 85;
    public static final int key_undo_cancelColor = 86;
    public static final int key_video_loading_back = 87;
    public static final int key_video_loading_selector = 88;
    public static final int key_voipgroup_listViewBackground = 89;
    public static final int key_voipgroup_speakingText = 90;
    public static final int key_wallet_comment = 91;
    public static final int key_wallet_inputCurrency = 92;
    public static final int key_wallet_out_commentBorder = 93;
    public static final int key_windowBackgroundGray = 94;
    public static final int key_windowBackgroundGrayShadow = 95;
    public static final int key_windowBackgroundWhite = 96;
    public static final int key_windowBackgroundWhiteBlackText = 97;
    public static final int key_windowBackgroundWhiteBlueButton = 98;
    public static final int key_windowBackgroundWhiteBlueHeader = 99;
    public static final int key_windowBackgroundWhiteBlueText = 100;
    public static final int key_windowBackgroundWhiteBlueText2 = 101;
    public static final int key_windowBackgroundWhiteBlueText3 = 102;
    public static final int key_windowBackgroundWhiteBlueText4 = 103;
    public static final int key_windowBackgroundWhiteGrayIcon = 104;
    public static final int key_windowBackgroundWhiteGrayText = 105;
    public static final int key_windowBackgroundWhiteGrayText2 = 106;
    public static final int key_windowBackgroundWhiteGrayText3 = 107;
    public static final int key_windowBackgroundWhiteGrayText4 = 108;
    public static final int key_windowBackgroundWhiteGrayText6 = 109;
    public static final int key_windowBackgroundWhiteHintText = 110;
    public static final int key_windowBackgroundWhiteInputField = 111;
    public static final int key_windowBackgroundWhiteInputFieldActivated = 112;
    public static final int key_windowBackgroundWhiteValueText = 113;
    public static final int key_chat_inBubble = 114;
    public static final int key_chat_outBubble = 115;
    public static final int colorsCount = 116;

    /** Colours of the light theme, indexed by key. */
    private static final int[] lightColors = new int[]{
            0xff676a6f, // actionBarActionModeDefaultIcon
            0xfff0f0f0, // actionBarActionModeDefaultSelector
            0xff527da3, // actionBarDefault
            0xffffffff, // actionBarDefaultIcon
            0xffffffff, // actionBarDefaultSearch
            0x88ffffff, // actionBarDefaultSearchPlaceholder
            0xff406d94, // actionBarDefaultSelector
            0xffffffff, // actionBarDefaultSubmenuBackground
            0xff222222, // actionBarDefaultSubmenuItem
            0xff676b70, // actionBarDefaultSubmenuItemIcon
            0xffffffff, // actionBarDefaultTitle
            0xffffffff, // actionBarTabLine
            0xffe56555, // avatar_backgroundRed
            0xffffffff, // avatar_text
            0xff419fe8, // chat_TextSelectionCursor
            0xff333333, // chat_compact_actionText
            0xffebf0f5, // chat_inFileBackground
            0xff72b5e8, // chat_inLoader
            0xff65abe0, // chat_inLoaderSelected
            0xff9fadbb, // chat_inLocationIcon
            0xffffffff, // chat_inMediaIcon
            0xffeff8fe, // chat_inMediaIconSelected
            0xffe8f0f8, // chat_inReactionButtonBackground
            0xffffffff, // chat_inReactionButtonTextSelected
            0x5062a9e3, // chat_inTextSelectionHighlight
            0xff2678b6, // chat_messageLinkIn
            0xff2678b6, // chat_messageLinkOut
            0xffffffff, // chat_messagePanelBackground
            0xff54a1db, // chat_messagePanelCursor
            0xff000000, // chat_messageTextIn
            0xff78c272, // chat_outAudioSeekbarFill
            0xffabd89d, // chat_outAudioSeekbarSelected
            0xff87bf78, // chat_outLocationIcon
            0xff8fcb82, // chat_outVoiceSeekbarSelected
            0x66718ea6, // chat_serviceBackground
            0xffffffff, // chat_serviceLink
            0xff95999c, // chats_date
            0xffdd4b39, // chats_draft
            0xff444444, // chats_menuItemText
            0xff8b8d8f, // chats_message
            0xff222222, // chats_name
            0x08000000, // chats_pinnedOverlay
            0xff19b126, // chats_secretIcon
            0xff00a60e, // chats_secretName
            0xff4ecc5e, // chats_unreadCounter
            0xffc6c9cc, // chats_unreadCounterMuted
            0xffffffff, // chats_unreadCounterText
            0xff33a8e6, // chats_verifiedBackground
            0xffffffff, // chats_verifiedCheck
            0xffffffff, // check_stroke
            0xffffffff, // checkboxCheck
            0xff4fae4e, // color_green
            0xffe53935, // color_red
            0xffffffff, // dialogBackground
            0xfff0f0f0, // dialogBackgroundGray
            0x0f000000, // dialogButtonSelector
            0xffb3b3b3, // dialogRadioBackground
            0xff37a9f0, // dialogRadioBackgroundChecked
            0xfff2f4f5, // dialogSearchBackground
            0xff98a0a7, // dialogSearchHint
            0xff222222, // dialogTextBlack
            0xff2f8cc9, // dialogTextBlue
            0xff999999, // dialogTextGray3
            0xff979797, // dialogTextHint
            0xff6fb2e5, // dialogTopBackground
            0xffd9d9d9, // divider
            0xff959595, // emptyListPlaceholder
            0xff50a8eb, // featuredStickers_addButton
            0xff50a8eb, // featuredStickers_addedIcon
            0xffffffff, // featuredStickers_buttonText
            0xffe05356, // fill_RedNormal
            0xfff5f5f5, // graySection
            0xff82868a, // graySectionText
            0xfff2f2f2, // groupcreate_spanBackground
            0x0f000000, // listSelector
            0xff8c9296, // player_time
            0xffb2d6f8, // profile_verifiedBackground
            0xffb3b3b3, // radioBackground
            0xff37a9f0, // radioBackgroundChecked
            0xffedf3f7, // sharedMedia_photoPlaceholder
            0xffb0b5ba, // switchTrack
            0xff52ade9, // switchTrackChecked
            0xff222222, // telegram_color_dialogsLogo
            0xffcc4545, // text_RedBold
            0xffcf5957, // text_RedRegular
            0xea272f38, // undo_background
            0xff85caff, // undo_cancelColor
            0xff2c2c2c, // video_loading_back
            0xff474747, // video_loading_selector
            0xff212d3b, // voipgroup_listViewBackground
            0xff76e389, // voipgroup_speakingText
            0xff333333, // wallet_comment
            0xff8a8a8a, // wallet_inputCurrency
            0x33000000, // wallet_out_commentBorder
            0xfff0f0f0, // windowBackgroundGray
            0xff000000, // windowBackgroundGrayShadow
            0xffffffff, // windowBackgroundWhite
            0xff222222, // windowBackgroundWhiteBlackText
            0xff1e88d3, // windowBackgroundWhiteBlueButton
            0xff3a95d5, // windowBackgroundWhiteBlueHeader
            0xff4092cd, // windowBackgroundWhiteBlueText
            0xff3a95d5, // windowBackgroundWhiteBlueText2
            0xff2678b6, // windowBackgroundWhiteBlueText3
            0xff1c93e3, // windowBackgroundWhiteBlueText4
            0xff81868b, // windowBackgroundWhiteGrayIcon
            0xff838c96, // windowBackgroundWhiteGrayText
            0xff82868a, // windowBackgroundWhiteGrayText2
            0xff999999, // windowBackgroundWhiteGrayText3
            0xff808080, // windowBackgroundWhiteGrayText4
            0xff757575, // windowBackgroundWhiteGrayText6
            0xffa8a8a8, // windowBackgroundWhiteHintText
            0xffdbdbdb, // windowBackgroundWhiteInputField
            0xff37a9f0, // windowBackgroundWhiteInputFieldActivated
            0xff3a95d5, // windowBackgroundWhiteValueText
            0xfff1f1f4, // chat_inBubble
            0xffdcf8c6, // chat_outBubble
    };

    /** Colours of the dark theme, indexed by key. */
    private static final int[] darkColors = new int[]{
            0xffffffff, // actionBarActionModeDefaultIcon
            0xff3a4552, // actionBarActionModeDefaultSelector
            0xff212d3b, // actionBarDefault
            0xffffffff, // actionBarDefaultIcon
            0xffffffff, // actionBarDefaultSearch
            0x88ffffff, // actionBarDefaultSearchPlaceholder
            0xff2b3a4a, // actionBarDefaultSelector
            0xff2b3848, // actionBarDefaultSubmenuBackground
            0xffffffff, // actionBarDefaultSubmenuItem
            0xff8a96a3, // actionBarDefaultSubmenuItemIcon
            0xffffffff, // actionBarDefaultTitle
            0xff5fa3de, // actionBarTabLine
            0xffd45246, // avatar_backgroundRed
            0xffffffff, // avatar_text
            0xff62a8e8, // chat_TextSelectionCursor
            0xffe0e0e0, // chat_compact_actionText
            0xff2f3b48, // chat_inFileBackground
            0xff3f86c6, // chat_inLoader
            0xff4a92d0, // chat_inLoaderSelected
            0xff6f8294, // chat_inLocationIcon
            0xffffffff, // chat_inMediaIcon
            0xffdbe9f5, // chat_inMediaIconSelected
            0xff2f4052, // chat_inReactionButtonBackground
            0xffffffff, // chat_inReactionButtonTextSelected
            0x5062a9e3, // chat_inTextSelectionHighlight
            0xff62a9e3, // chat_messageLinkIn
            0xff83c4f5, // chat_messageLinkOut
            0xff1e2a36, // chat_messagePanelBackground
            0xff62a8e8, // chat_messagePanelCursor
            0xffffffff, // chat_messageTextIn
            0xff8fcbf5, // chat_outAudioSeekbarFill
            0xff5e8fb5, // chat_outAudioSeekbarSelected
            0xff8fcbf5, // chat_outLocationIcon
            0xff6ea5d2, // chat_outVoiceSeekbarSelected
            0x66000000, // chat_serviceBackground
            0xffffffff, // chat_serviceLink
            0xff6d7883, // chats_date
            0xffe66b66, // chats_draft
            0xffe0e0e0, // chats_menuItemText
            0xff8a96a3, // chats_message
            0xffffffff, // chats_name
            0x08ffffff, // chats_pinnedOverlay
            0xff6ebd5a, // chats_secretIcon
            0xff6ebd5a, // chats_secretName
            0xff3e88c7, // chats_unreadCounter
            0xff3f4a55, // chats_unreadCounterMuted
            0xffffffff, // chats_unreadCounterText
            0xff4aa1e8, // chats_verifiedBackground
            0xffffffff, // chats_verifiedCheck
            0xff1e2a36, // check_stroke
            0xffffffff, // checkboxCheck
            0xff5fbe5e, // color_green
            0xffef5350, // color_red
            0xff1e2a36, // dialogBackground
            0xff16202a, // dialogBackgroundGray
            0x0fffffff, // dialogButtonSelector
            0xff6d7883, // dialogRadioBackground
            0xff4aa1e8, // dialogRadioBackgroundChecked
            0xff2a3744, // dialogSearchBackground
            0xff6d7883, // dialogSearchHint
            0xffffffff, // dialogTextBlack
            0xff62a8e8, // dialogTextBlue
            0xff6d7883, // dialogTextGray3
            0xff6d7883, // dialogTextHint
            0xff3f86c6, // dialogTopBackground
            0xff0f1821, // divider
            0xff6d7883, // emptyListPlaceholder
            0xff4c9fdf, // featuredStickers_addButton
            0xff62a8e8, // featuredStickers_addedIcon
            0xffffffff, // featuredStickers_buttonText
            0xffe05356, // fill_RedNormal
            0xff16202a, // graySection
            0xff6d7883, // graySectionText
            0xff2a3744, // groupcreate_spanBackground
            0x0fffffff, // listSelector
            0xff8a96a3, // player_time
            0xff4aa1e8, // profile_verifiedBackground
            0xff6d7883, // radioBackground
            0xff4aa1e8, // radioBackgroundChecked
            0xff2a3744, // sharedMedia_photoPlaceholder
            0xff3f4a55, // switchTrack
            0xff4aa1e8, // switchTrackChecked
            0xffffffff, // telegram_color_dialogsLogo
            0xffe66b66, // text_RedBold
            0xffe66b66, // text_RedRegular
            0xf01e2a36, // undo_background
            0xff85caff, // undo_cancelColor
            0xff2c2c2c, // video_loading_back
            0xff474747, // video_loading_selector
            0xff212d3b, // voipgroup_listViewBackground
            0xff76e389, // voipgroup_speakingText
            0xffe0e0e0, // wallet_comment
            0xff8a96a3, // wallet_inputCurrency
            0x33ffffff, // wallet_out_commentBorder
            0xff0f1821, // windowBackgroundGray
            0xff000000, // windowBackgroundGrayShadow
            0xff1e2a36, // windowBackgroundWhite
            0xffffffff, // windowBackgroundWhiteBlackText
            0xff62a8e8, // windowBackgroundWhiteBlueButton
            0xff62a8e8, // windowBackgroundWhiteBlueHeader
            0xff62a8e8, // windowBackgroundWhiteBlueText
            0xff62a8e8, // windowBackgroundWhiteBlueText2
            0xff62a8e8, // windowBackgroundWhiteBlueText3
            0xff62a8e8, // windowBackgroundWhiteBlueText4
            0xff8a96a3, // windowBackgroundWhiteGrayIcon
            0xff6d7883, // windowBackgroundWhiteGrayText
            0xff8a96a3, // windowBackgroundWhiteGrayText2
            0xff6d7883, // windowBackgroundWhiteGrayText3
            0xff8a96a3, // windowBackgroundWhiteGrayText4
            0xff8a96a3, // windowBackgroundWhiteGrayText6
            0xff58636e, // windowBackgroundWhiteHintText
            0xff3a4552, // windowBackgroundWhiteInputField
            0xff4aa1e8, // windowBackgroundWhiteInputFieldActivated
            0xff62a8e8, // windowBackgroundWhiteValueText
            0xff2f3e4e, // chat_inBubble
            0xff2b5278, // chat_outBubble
    };

    /** Selector mask: a circle inside the view's bounds. */
    public static final int RIPPLE_MASK_CIRCLE_20DP = 1;
    /** Selector mask: the view's whole bounds. */
    public static final int RIPPLE_MASK_ALL = 2;
    /** Selector mask: a circle reaching the view's corners. */
    public static final int RIPPLE_MASK_CIRCLE_TO_BOUND_EDGE = 3;
    /** Selector mask: a circle inscribed in the view's bounds. */
    public static final int RIPPLE_MASK_CIRCLE_AUTO = 5;
    /** Selector mask: a rounded rectangle over the view's bounds. */
    public static final int RIPPLE_MASK_ROUNDRECT_6DP = 7;

    /**
     * A source of theme colours and resources other than the active theme (a screen with its own
     * palette). Only getColor has to be given; the rest falls back to the active theme.
     */
    public interface ResourcesProvider {

        int getColor(int key);

        default int getColorOrDefault(int key) {
            return ResourcesProviderDefaults.getColorOrDefault(this, key);
        }

        default int getCurrentColor(int key) {
            return ResourcesProviderDefaults.getCurrentColor(this, key);
        }

        default void setAnimatedColor(int key, int color) {
            ResourcesProviderDefaults.setAnimatedColor(this, key, color);
        }

        default Drawable getDrawable(String drawableKey) {
            return ResourcesProviderDefaults.getDrawable(this, drawableKey);
        }

        default Paint getPaint(String paintKey) {
            return ResourcesProviderDefaults.getPaint(this, paintKey);
        }

        default boolean hasGradientService() {
            return ResourcesProviderDefaults.hasGradientService(this);
        }

        default boolean isDark() {
            return ResourcesProviderDefaults.isDark(this);
        }

        default void applyServiceShaderMatrix(int w, int h, float translationX, float translationY) {
            ResourcesProviderDefaults.applyServiceShaderMatrix(this, w, h, translationX, translationY);
        }

        default ColorFilter getAnimatedEmojiColorFilter() {
            return ResourcesProviderDefaults.getAnimatedEmojiColorFilter(this);
        }

        default boolean isCompactMode() {
            return ResourcesProviderDefaults.isCompactMode(this);
        }
    }

    /** A view or sheet that re-reads its colours when the theme changes. */
    public interface Colorable {

        void updateColors();

        /** Adds the colour keys this object reads; by default it declares none beyond updateColors. */
        default void addColorKeys(HashSet<Integer> keys) {
        }
    }

    /** One selectable theme: its name and whether it uses the dark colour table. */
    public static class ThemeInfo {

        public final String name;
        private final boolean dark;

        public ThemeInfo(String name, boolean dark) {
            this.name = name;
            this.dark = dark;
        }

        public boolean isDark() {
            return dark;
        }

        public String getKey() {
            return name;
        }

        public String getName() {
            return name;
        }
    }

    public static final String DEFAULT_LIGHT_THEME = "Arctic Blue";
    public static final String DEFAULT_DARK_THEME = "Night";

    public static final ArrayList<ThemeInfo> themes = new ArrayList<>();
    private static ThemeInfo currentTheme;
    private static int[] currentColors;

    public static Paint dividerPaint;

    static {
        themes.add(new ThemeInfo(DEFAULT_LIGHT_THEME, false));
        themes.add(new ThemeInfo(DEFAULT_DARK_THEME, true));
        ThemeInfo saved = null;
        try {
            if (ApplicationLoader.applicationContext != null) {
                String name = ApplicationLoader.applicationContext
                        .getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
                        .getString("theme", null);
                saved = getTheme(name);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        setCurrentTheme(saved != null ? saved : themes.get(0));
        createDialogsResources();
        createCommonMessageResources();
    }

    /** Makes the given theme the active one, saves the choice and refreshes the shared paints. */
    public static void setCurrentTheme(ThemeInfo themeInfo) {
        if (themeInfo == null) {
            return;
        }
        currentTheme = themeInfo;
        currentColors = themeInfo.isDark() ? darkColors : lightColors;
        dividerPaint.setColor(getColor(key_divider));
        applyDialogsColors();
        if (chat_msgTextPaint != null) {
            createCommonMessageResources();
        }
        try {
            if (ApplicationLoader.applicationContext != null) {
                ApplicationLoader.applicationContext
                        .getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
                        .edit().putString("theme", themeInfo.name).apply();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public static ThemeInfo getTheme(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).name.equals(name)) {
                return themes.get(i);
            }
        }
        return null;
    }

    public static ThemeInfo getActiveTheme() {
        return currentTheme;
    }

    public static ThemeInfo getCurrentTheme() {
        return currentTheme;
    }

    public static boolean isCurrentThemeDark() {
        return currentTheme != null && currentTheme.isDark();
    }

    /** The colour of the key in the active theme (transparent black for an unknown key). */
    public static int getColor(int key) {
        if (key < 0 || key >= colorsCount) {
            return 0xff000000;
        }
        return currentColors[key];
    }

    public static int getColor(int key, ResourcesProvider resourcesProvider) {
        if (resourcesProvider != null) {
            return resourcesProvider.getColor(key);
        }
        return getColor(key);
    }

    public static int getColor(int key, ResourcesProvider resourcesProvider, boolean ignoreAnimation) {
        return getColor(key, resourcesProvider);
    }

    /** The colour of the key in the light or the dark table, whatever theme is active. */
    public static int getDefaultColor(int key, boolean dark) {
        if (key < 0 || key >= colorsCount) {
            return 0xff000000;
        }
        return dark ? darkColors[key] : lightColors[key];
    }

    public static boolean isCompactMode(ResourcesProvider resourcesProvider) {
        return resourcesProvider != null && resourcesProvider.isCompactMode();
    }

    /** The colour with its alpha multiplied by the factor. */
    public static int multAlpha(int color, float multiply) {
        if (multiply == 1f) {
            return color;
        }
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, multiply)));
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /** Colour B painted over colour A (source-over). */
    public static int blendOver(int a, int b) {
        float alphaB = Color.alpha(b) / 255f;
        float alphaA = Color.alpha(a) / 255f;
        float alpha = alphaB + alphaA * (1 - alphaB);
        if (alpha == 0) {
            return 0;
        }
        int r = (int) ((Color.red(b) * alphaB + Color.red(a) * alphaA * (1 - alphaB)) / alpha);
        int g = (int) ((Color.green(b) * alphaB + Color.green(a) * alphaA * (1 - alphaB)) / alpha);
        int bl = (int) ((Color.blue(b) * alphaB + Color.blue(a) * alphaA * (1 - alphaB)) / alpha);
        return Color.argb((int) (alpha * 255), r, g, bl);
    }

    public static ShapeDrawable createRoundRectDrawable(int rad, int defaultColor) {
        return createRoundRectDrawable(rad, rad, defaultColor);
    }

    /** A filled rectangle with radius topRad on its top corners and bottomRad on its bottom corners. */
    public static ShapeDrawable createRoundRectDrawable(int topRad, int bottomRad, int defaultColor) {
        float[] radii = new float[]{topRad, topRad, topRad, topRad, bottomRad, bottomRad, bottomRad, bottomRad};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(defaultColor);
        return drawable;
    }

    /** A rounded rectangle that shows pressedColor while pressed and defaultColor otherwise. */
    public static Drawable createSimpleSelectorRoundRectDrawable(int rad, int defaultColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable(rad, pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, createRoundRectDrawable(rad, pressedColor));
        drawable.addState(new int[0], createRoundRectDrawable(rad, defaultColor));
        return drawable;
    }

    /** A filled circle of the given diameter. */
    public static Drawable createCircleDrawable(int size, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /** A circle of the given diameter filled with a gradient from topColor to bottomColor. */
    public static Drawable createCircleDrawable(int size, int topColor, int bottomColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor});
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        return drawable;
    }

    public static Drawable createSelectorDrawable(int color) {
        return createSelectorDrawable(color, RIPPLE_MASK_CIRCLE_20DP, -1);
    }

    public static Drawable createSelectorDrawable(int color, int maskType) {
        return createSelectorDrawable(color, maskType, -1);
    }

    /**
     * A ripple in the given colour, limited by the mask: 1 a circle of 20dp, 2 the whole bounds,
     * 3 a circle to the bounds' corners, 5 a circle inscribed in the bounds, 7 a rounded rectangle
     * (radius in px, 6dp when radius is -1).
     */
    public static Drawable createSelectorDrawable(int color, int maskType, int radius) {
        Drawable mask;
        switch (maskType) {
            case RIPPLE_MASK_ALL:
                mask = new ColorDrawable(0xffffffff);
                break;
            case RIPPLE_MASK_ROUNDRECT_6DP:
                mask = createRoundRectDrawable(radius == -1 ? AndroidUtilities.dp(6) : radius, 0xffffffff);
                break;
            default:
                mask = new CircleMaskDrawable(maskType, radius);
                break;
        }
        return new RippleDrawable(new ColorStateList(new int[][]{new int[0]}, new int[]{color}), null, mask);
    }

    public static Drawable createRadSelectorDrawable(int color, int topRad, int bottomRad) {
        return createRadSelectorDrawable(0, color, topRad, bottomRad);
    }

    /**
     * A rounded rectangle (radii in dp) filled with defaultColor, with a ripple in pressedColor
     * limited to the same shape.
     */
    public static Drawable createRadSelectorDrawable(int defaultColor, int pressedColor, int topRad, int bottomRad) {
        int top = AndroidUtilities.dp(topRad);
        int bottom = AndroidUtilities.dp(bottomRad);
        Drawable content = Color.alpha(defaultColor) == 0 ? null : createRoundRectDrawable(top, bottom, defaultColor);
        Drawable mask = createRoundRectDrawable(top, bottom, 0xffffffff);
        return new RippleDrawable(new ColorStateList(new int[][]{new int[0]}, new int[]{pressedColor}), content, mask);
    }

    /** Recolours a drawable made by this class (shapes and gradients), or tints any other. */
    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof BadgeDrawable) {
            ((BadgeDrawable) drawable).setColor(color);
        } else if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(color);
            drawable.invalidateSelf();
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    /** The drawable resource tinted with the colour of the key. */
    public static Drawable getThemedDrawableByKey(Context context, int resId, int key) {
        return getThemedDrawableByKey(context, resId, key, null);
    }

    public static Drawable getThemedDrawableByKey(Context context, int resId, int key, ResourcesProvider resourcesProvider) {
        if (context == null) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(getColor(key, resourcesProvider), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    /** Gives the paint the soft shadow that floating panels draw with. */
    public static void applyDefaultShadow(Paint paint) {
        paint.setShadowLayer(AndroidUtilities.dpf2(1), 0, AndroidUtilities.dpf2(0.33f), 0x1e000000);
    }

    /** The ripple mask for the circular selector kinds. */
    private static class CircleMaskDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int maskType;
        private final int radius;

        CircleMaskDrawable(int maskType, int radius) {
            this.maskType = maskType;
            this.radius = radius;
            paint.setColor(0xffffffff);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float r;
            if (radius > 0) {
                r = radius;
            } else if (maskType == RIPPLE_MASK_CIRCLE_TO_BOUND_EDGE) {
                r = (float) Math.ceil(Math.sqrt((bounds.width() / 2f) * (bounds.width() / 2f) + (bounds.height() / 2f) * (bounds.height() / 2f)));
            } else if (maskType == RIPPLE_MASK_CIRCLE_AUTO) {
                r = Math.min(bounds.width(), bounds.height()) / 2f;
            } else {
                r = AndroidUtilities.dp(20);
            }
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), r, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    public static TextPaint[] dialogs_namePaint;
    public static TextPaint[] dialogs_nameEncryptedPaint;
    public static TextPaint dialogs_searchNamePaint;
    public static TextPaint dialogs_searchNameEncryptedPaint;
    public static TextPaint dialogs_onlinePaint;
    public static TextPaint dialogs_offlinePaint;
    public static Drawable dialogs_verifiedDrawable;
    public static Drawable dialogs_verifiedCheckDrawable;
    public static Drawable dialogs_lockDrawable;
    public static Drawable dialogs_scamDrawable;
    public static Drawable dialogs_fakeDrawable;
    public static TextPaint chat_msgTextPaint;
    public static TextPaint chat_timePaint;

    /** The paints and badges of chat list rows, coloured by the active theme. */
    private static void createDialogsResources() {
        dialogs_namePaint = new TextPaint[2];
        dialogs_nameEncryptedPaint = new TextPaint[2];
        for (int a = 0; a < 2; a++) {
            dialogs_namePaint[a] = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            dialogs_namePaint[a].setTypeface(Typeface.DEFAULT_BOLD);
            dialogs_namePaint[a].setTextSize(AndroidUtilities.dp(a == 0 ? 17 : 16));
            dialogs_nameEncryptedPaint[a] = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            dialogs_nameEncryptedPaint[a].setTypeface(Typeface.DEFAULT_BOLD);
            dialogs_nameEncryptedPaint[a].setTextSize(AndroidUtilities.dp(a == 0 ? 17 : 16));
        }
        dialogs_searchNamePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dialogs_searchNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
        dialogs_searchNamePaint.setTextSize(AndroidUtilities.dp(16));
        dialogs_searchNameEncryptedPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dialogs_searchNameEncryptedPaint.setTypeface(Typeface.DEFAULT_BOLD);
        dialogs_searchNameEncryptedPaint.setTextSize(AndroidUtilities.dp(16));
        dialogs_onlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dialogs_onlinePaint.setTextSize(AndroidUtilities.dp(15));
        dialogs_offlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dialogs_offlinePaint.setTextSize(AndroidUtilities.dp(15));
        dialogs_verifiedDrawable = new BadgeDrawable(BadgeDrawable.VERIFIED_BACKGROUND, null);
        dialogs_verifiedCheckDrawable = new BadgeDrawable(BadgeDrawable.VERIFIED_CHECK, null);
        dialogs_lockDrawable = new BadgeDrawable(BadgeDrawable.LOCK, null);
        dialogs_scamDrawable = new BadgeDrawable(BadgeDrawable.LABEL, "SCAM");
        dialogs_fakeDrawable = new BadgeDrawable(BadgeDrawable.LABEL, "FAKE");
        applyDialogsColors();
    }

    private static void applyDialogsColors() {
        if (dialogs_namePaint == null) {
            return;
        }
        for (int a = 0; a < 2; a++) {
            dialogs_namePaint[a].setColor(getColor(key_chats_name));
            dialogs_nameEncryptedPaint[a].setColor(getColor(key_chats_secretName));
        }
        dialogs_searchNamePaint.setColor(getColor(key_chats_name));
        dialogs_searchNameEncryptedPaint.setColor(getColor(key_chats_secretName));
        dialogs_onlinePaint.setColor(getColor(key_windowBackgroundWhiteBlueText3));
        dialogs_offlinePaint.setColor(getColor(key_windowBackgroundWhiteGrayText3));
        setDrawableColor(dialogs_verifiedDrawable, getColor(key_chats_verifiedBackground));
        setDrawableColor(dialogs_verifiedCheckDrawable, getColor(key_chats_verifiedCheck));
        setDrawableColor(dialogs_lockDrawable, getColor(key_chats_secretIcon));
        setDrawableColor(dialogs_scamDrawable, getColor(key_chats_draft));
        setDrawableColor(dialogs_fakeDrawable, getColor(key_chats_draft));
    }

    /** The paints that message texts and times are drawn with (made once). */
    public static void createCommonMessageResources() {
        if (chat_msgTextPaint == null) {
            chat_msgTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            chat_msgTextPaint.setTextSize(AndroidUtilities.dp(16));
            chat_timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            chat_timePaint.setTextSize(AndroidUtilities.dp(12));
        }
        // message texts follow the user's font size (SharedConfig.fontSize, the font-size screens)
        chat_msgTextPaint.setTextSize(AndroidUtilities.dp(org.telegram.messenger.SharedConfig.fontSize));
        if (chat_roundVideoShadow == null) {
            android.graphics.drawable.GradientDrawable shadow = new android.graphics.drawable.GradientDrawable();
            shadow.setShape(android.graphics.drawable.GradientDrawable.OVAL);
            shadow.setGradientType(android.graphics.drawable.GradientDrawable.RADIAL_GRADIENT);
            shadow.setGradientRadius(AndroidUtilities.dp(60));
            shadow.setColors(new int[]{0x33000000, 0x00000000});
            chat_roundVideoShadow = shadow;
        }
        chat_animatedEmojiTextColorFilter = new PorterDuffColorFilter(getColor(key_chat_messageTextIn), PorterDuff.Mode.SRC_IN);
        chat_msgTextPaint.setColor(getColor(key_chat_messageTextIn));
        chat_msgTextPaint.linkColor = getColor(key_chat_messageLinkIn);
        chat_timePaint.setColor(getColor(key_chats_date));
    }

    /** Whether theme colours are being animated from one theme to another; switches here are instant. */
    public static boolean isAnimatingColor() {
        return false;
    }

    /** The rounded translucent background of service messages. */
    public static Drawable createServiceDrawable(int rad, View view, View containerView, ResourcesProvider resourcesProvider) {
        return createRoundRectDrawable(rad, getColor(key_chat_serviceBackground, resourcesProvider));
    }

    /** Ripple backgrounds that pick a ripple colour which shows on the fill colour. */
    public static class AdaptiveRipple {

        /** A rounded rectangle (radius in dp) filled with the key's colour, with a ripple over it. */
        public static Drawable filledRectByKey(int backgroundColorKey, float radiusDp) {
            int color = getColor(backgroundColorKey);
            int rad = AndroidUtilities.dp(radiusDp);
            float luminance = (0.2126f * Color.red(color) + 0.7152f * Color.green(color) + 0.0722f * Color.blue(color)) / 255f;
            int rippleColor = luminance > 0.6f ? 0x1a000000 : 0x33ffffff;
            Drawable content = createRoundRectDrawable(rad, color);
            Drawable mask = createRoundRectDrawable(rad, 0xffffffff);
            return new RippleDrawable(new ColorStateList(new int[][]{new int[0]}, new int[]{rippleColor}), content, mask);
        }
    }

    /** The small badges drawn in chat rows: verified circle and check, secret chat lock, text labels. */
    private static class BadgeDrawable extends Drawable {

        static final int VERIFIED_BACKGROUND = 0;
        static final int VERIFIED_CHECK = 1;
        static final int LOCK = 2;
        static final int LABEL = 3;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        private final int type;
        private final String text;

        BadgeDrawable(int type, String text) {
            this.type = type;
            this.text = text;
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(AndroidUtilities.dp(10));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            float size = Math.min(b.width(), b.height());
            switch (type) {
                case VERIFIED_BACKGROUND:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, size / 2f, paint);
                    break;
                case VERIFIED_CHECK:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(size / 9f);
                    path.rewind();
                    path.moveTo(cx - size * 0.22f, cy);
                    path.lineTo(cx - size * 0.06f, cy + size * 0.16f);
                    path.lineTo(cx + size * 0.24f, cy - size * 0.16f);
                    canvas.drawPath(path, paint);
                    break;
                case LOCK:
                    paint.setStyle(Paint.Style.FILL);
                    rect.set(cx - size * 0.3f, cy - size * 0.05f, cx + size * 0.3f, cy + size * 0.4f);
                    canvas.drawRoundRect(rect, size * 0.08f, size * 0.08f, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(size / 10f);
                    rect.set(cx - size * 0.18f, cy - size * 0.4f, cx + size * 0.18f, cy + size * 0.1f);
                    canvas.drawArc(rect, 180, 180, false, paint);
                    break;
                default:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(AndroidUtilities.dp(1));
                    rect.set(b.left + AndroidUtilities.dp(1), b.top + AndroidUtilities.dp(1), b.right - AndroidUtilities.dp(1), b.bottom - AndroidUtilities.dp(1));
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(2), AndroidUtilities.dp(2), paint);
                    textPaint.setColor(paint.getColor());
                    float width = textPaint.measureText(text);
                    canvas.drawText(text, cx - width / 2f, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
                    break;
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return type == LABEL ? (int) Math.ceil(textPaint.measureText(text) + AndroidUtilities.dp(8)) : AndroidUtilities.dp(type == LOCK ? 12 : 16);
        }

        @Override
        public int getIntrinsicHeight() {
            return AndroidUtilities.dp(type == LABEL ? 16 : (type == LOCK ? 12 : 16));
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidateSelf();
        }
    }
    /**
     * The file glyph drawn on file circles, in dp within a 24 x 24 box: [0] the sheet with its top
     * right corner cut, [1] the folded corner, drawn after [0] in the circle's colour.
     */
    public static final Path[] chat_filePath = createFilePath();

    private static Path[] createFilePath() {
        Path sheet = new Path();
        sheet.moveTo(AndroidUtilities.dp(7), AndroidUtilities.dp(3));
        sheet.lineTo(AndroidUtilities.dp(14), AndroidUtilities.dp(3));
        sheet.lineTo(AndroidUtilities.dp(21), AndroidUtilities.dp(10));
        sheet.lineTo(AndroidUtilities.dp(21), AndroidUtilities.dp(20));
        sheet.quadTo(AndroidUtilities.dp(21), AndroidUtilities.dp(21), AndroidUtilities.dp(20), AndroidUtilities.dp(21));
        sheet.lineTo(AndroidUtilities.dp(7), AndroidUtilities.dp(21));
        sheet.quadTo(AndroidUtilities.dp(6), AndroidUtilities.dp(21), AndroidUtilities.dp(6), AndroidUtilities.dp(20));
        sheet.lineTo(AndroidUtilities.dp(6), AndroidUtilities.dp(4));
        sheet.quadTo(AndroidUtilities.dp(6), AndroidUtilities.dp(3), AndroidUtilities.dp(7), AndroidUtilities.dp(3));
        sheet.close();
        Path fold = new Path();
        fold.moveTo(AndroidUtilities.dp(14), AndroidUtilities.dp(3));
        fold.lineTo(AndroidUtilities.dp(14), AndroidUtilities.dp(9));
        fold.quadTo(AndroidUtilities.dp(14), AndroidUtilities.dp(10), AndroidUtilities.dp(15), AndroidUtilities.dp(10));
        fold.lineTo(AndroidUtilities.dp(21), AndroidUtilities.dp(10));
        fold.close();
        return new Path[]{sheet, fold};
    }


    /**
     * Recolours a selector drawable: selected true sets the pressed (ripple) colour, false the
     * colour of its resting content.
     */
    public static void setSelectorDrawableColor(Drawable drawable, int color, boolean selected) {
        if (drawable instanceof RippleDrawable) {
            RippleDrawable ripple = (RippleDrawable) drawable;
            if (selected) {
                ripple.setColor(new ColorStateList(new int[][]{new int[0]}, new int[]{color}));
            } else {
                for (int i = 0; i < ripple.getNumberOfLayers(); i++) {
                    if (ripple.getId(i) != android.R.id.mask) {
                        ripple.getDrawable(i).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                    }
                }
            }
        } else if (drawable instanceof StateListDrawable) {
            android.graphics.drawable.DrawableContainer.DrawableContainerState state = (android.graphics.drawable.DrawableContainer.DrawableContainerState) drawable.getConstantState();
            int count = state.getChildCount();
            for (int i = 0; i < count; i++) {
                // the last state is the resting content, the ones before it are pressed or selected
                if ((i == count - 1) != selected) {
                    setDrawableColor(state.getChild(i), color);
                }
            }
            drawable.invalidateSelf();
        }
    }

    /** Drawables that avatars paint instead of a photo (saved messages, deleted account, ...), recolored with key_avatar_text. */
    public static Drawable[] avatarDrawables = new Drawable[0];

    /** Automatic night mode: off, or following the system's dark mode (kept in "themeconfig"). */
    public static final int AUTO_NIGHT_TYPE_NONE = 0;
    public static final int AUTO_NIGHT_TYPE_SYSTEM = 1;

    public static int getAutoNightType() {
        if (ApplicationLoader.applicationContext == null) {
            return AUTO_NIGHT_TYPE_NONE;
        }
        return ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
                .getInt("selectedAutoNightType", AUTO_NIGHT_TYPE_NONE);
    }

    public static void setAutoNightType(int type) {
        ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
                .edit().putInt("selectedAutoNightType", type).apply();
    }

    /**
     * A manual day/night switch ends automatic night mode; when it was on, the fragment shows a
     * note saying so.
     */
    public static void turnOffAutoNight(BaseFragment fragment) {
        if (getAutoNightType() == AUTO_NIGHT_TYPE_NONE) {
            return;
        }
        setAutoNightType(AUTO_NIGHT_TYPE_NONE);
        if (fragment != null && fragment.getParentActivity() != null) {
            org.telegram.ui.Components.BulletinFactory.of(fragment)
                    .createSimpleBulletin(0, org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.AutoNightModeOff))
                    .show();
        }
    }

    /**
     * The same switch for a screen without a fragment (the drawer): the note shows in the given
     * container, with a button that runs openSettings.
     */
    public static void turnOffAutoNight(android.widget.FrameLayout container, Runnable openSettings) {
        if (getAutoNightType() == AUTO_NIGHT_TYPE_NONE) {
            return;
        }
        setAutoNightType(AUTO_NIGHT_TYPE_NONE);
        if (container != null) {
            org.telegram.ui.Components.BulletinFactory.of(container, null)
                    .createSimpleBulletin(0, org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.AutoNightModeOff),
                            org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.Settings), openSettings)
                    .show();
        }
    }

    /** The soft round shadow under a round video. */
    public static Drawable chat_roundVideoShadow;

    /** Tints custom emoji that take the colour of the message text. */
    public static PorterDuffColorFilter chat_animatedEmojiTextColorFilter;

    /**
     * Set while a chat wallpaper is being loaded in the background. The app keeps no wallpaper
     * image (the chat background is the theme's colour), so nothing loads and it stays null.
     */
    public static Runnable wallpaperLoadTask;

    private static Drawable cachedWallpaper;

    /**
     * The chat wallpaper without waiting for a load: the theme's grey background colour, rebuilt
     * when the theme changes that colour.
     */
    public static Drawable getCachedWallpaperNonBlocking() {
        int color = getColor(key_windowBackgroundGray);
        if (!(cachedWallpaper instanceof android.graphics.drawable.ColorDrawable)
                || ((android.graphics.drawable.ColorDrawable) cachedWallpaper).getColor() != color) {
            cachedWallpaper = new android.graphics.drawable.ColorDrawable(color);
        }
        return cachedWallpaper;
    }

    /** The views icon beside an incoming message's time; none is drawn yet. */
    public static android.graphics.drawable.Drawable chat_msgInViewsDrawable;
}
