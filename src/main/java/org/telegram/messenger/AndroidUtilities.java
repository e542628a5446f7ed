package org.telegram.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import org.telegram.ui.ActionBar.Theme;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Screen metrics, main-thread scheduling and small view and math helpers shared by the program.
 */
public class AndroidUtilities {

    public static float density = 1;
    public static Point displaySize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    public static int statusBarHeight = 0;
    public static int navigationBarHeight = 0;
    public static boolean usingHardwareInput;
    public static final RectF rectTmp = new RectF();

    static {
        density = ApplicationLoader.applicationContext != null
                ? ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density : 1;
        checkDisplaySize(ApplicationLoader.applicationContext, null);
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    public static float dpf2(float value) {
        if (value == 0) {
            return 0;
        }
        return density * value;
    }

    public static void checkDisplaySize(Context context, Configuration newConfiguration) {
        if (context == null) {
            return;
        }
        try {
            density = context.getResources().getDisplayMetrics().density;
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null && manager.getDefaultDisplay() != null) {
                manager.getDefaultDisplay().getMetrics(displayMetrics);
                manager.getDefaultDisplay().getSize(displaySize);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (ApplicationLoader.applicationHandler == null) {
            return;
        }
        if (delay == 0) {
            ApplicationLoader.applicationHandler.post(runnable);
        } else {
            ApplicationLoader.applicationHandler.postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        if (ApplicationLoader.applicationHandler == null) {
            return;
        }
        ApplicationLoader.applicationHandler.removeCallbacks(runnable);
    }

    public static float lerp(float a, float b, float factor) {
        return a + factor * (b - a);
    }

    public static int lerp(int a, int b, float factor) {
        return (int) (a + factor * (b - a));
    }

    public static void removeFromParent(View child) {
        if (child != null && child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public static boolean showKeyboard(View view) {
        if (view == null) {
            return false;
        }
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm != null && imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    /** The typeface in the app's assets at assetPath (for example fonts/rmedium.ttf), loaded once. */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            Typeface t = typefaceCache.get(assetPath);
            if (t == null) {
                try {
                    t = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    t = assetPath.contains("mono") ? Typeface.MONOSPACE : Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                }
                typefaceCache.put(assetPath, t);
            }
            return t;
        }
    }

    /** The medium-weight typeface the program uses for bold text. */
    public static Typeface bold() {
        return getTypeface("fonts/rmedium.ttf");
    }

    /** A size in bytes as text: "512 B", "1.5 KB", "12.3 MB", "1.02 GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return String.format(Locale.US, "%d B", Math.max(0, size));
        } else if (size < 1024L * 1024) {
            return trimZero(String.format(Locale.US, "%.1f", size / 1024.0f)) + " KB";
        } else if (size < 1024L * 1024 * 1024) {
            return trimZero(String.format(Locale.US, "%.1f", size / 1024.0f / 1024.0f)) + " MB";
        }
        return trimZero(String.format(Locale.US, "%.2f", size / 1024.0f / 1024.0f / 1024.0f)) + " GB";
    }

    private static String trimZero(String value) {
        if (value.contains(".")) {
            while (value.endsWith("0")) {
                value = value.substring(0, value.length() - 1);
            }
            if (value.endsWith(".")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    /** The longest side, in pixels, that photos are sent with; a setting switches it to 2560. */
    public static Integer photoSize = null;

    public static int getPhotoSize() {
        if (photoSize == null) {
            photoSize = com.lanmerex.setting.LanmerexSettings.Companion.getInstance().isHighQualityEnabled() ? 2560 : 1280;
        }
        return photoSize;
    }

    /** Where in origin query occurs, ignoring case, or -1. */
    public static int indexOfIgnoreCase(String origin, String query) {
        if (origin == null || query == null) {
            return -1;
        }
        if (query.isEmpty()) {
            return 0;
        }
        int len = query.length();
        for (int i = 0; i + len <= origin.length(); i++) {
            if (origin.regionMatches(true, i, query, 0, len)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean containsIgnoreCase(String origin, String query) {
        return indexOfIgnoreCase(origin, query) >= 0;
    }

    /**
     * The text with its markup turned into spans: **text** and <b>text</b> become bold, <br> a line
     * break. The tags themselves are removed.
     */
    public static SpannableStringBuilder replaceTags(CharSequence text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        int start;
        while ((start = indexOf(sb, "<br>", 0)) >= 0) {
            sb.replace(start, start + 4, "\n");
        }
        while ((start = indexOf(sb, "<br/>", 0)) >= 0) {
            sb.replace(start, start + 5, "\n");
        }
        replaceBoldTag(sb, "<b>", "</b>");
        replaceBoldTag(sb, "**", "**");
        return sb;
    }

    private static void replaceBoldTag(SpannableStringBuilder sb, String open, String close) {
        int from = 0;
        while (true) {
            int start = indexOf(sb, open, from);
            if (start < 0) {
                return;
            }
            int end = indexOf(sb, close, start + open.length());
            if (end < 0) {
                return;
            }
            sb.delete(end, end + close.length());
            sb.delete(start, start + open.length());
            end -= open.length();
            sb.setSpan(new TypefaceSpan(bold()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end;
        }
    }

    private static int indexOf(CharSequence text, String what, int from) {
        return text.toString().indexOf(what, from);
    }

    /**
     * A duration in seconds as a clock: "1:05" or "1:02:03"; isLong pads the minutes to two digits
     * ("01:05").
     */
    public static String formatDuration(int duration, boolean isLong) {
        int h = duration / 3600;
        int m = duration / 60 % 60;
        int s = duration % 60;
        if (h == 0) {
            return isLong ? String.format(Locale.US, "%02d:%02d", m, s) : String.format(Locale.US, "%d:%02d", m, s);
        }
        return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
    }

    public static String formatDuration(long duration, boolean isLong) {
        return formatDuration((int) Math.min(Integer.MAX_VALUE, duration), isLong);
    }

    public static String formatShortDuration(int duration) {
        return formatDuration(duration, false);
    }

    /** A running timer as "m:ss,cc" from its seconds and hundredths. */
    public static String formatTimerDurationFast(long seconds, int hundredths) {
        StringBuilder sb = new StringBuilder();
        long m = seconds / 60;
        if (m >= 60) {
            sb.append(m / 60).append(':');
            m %= 60;
            if (m < 10) {
                sb.append('0');
            }
        }
        sb.append(m).append(':');
        long s = seconds % 60;
        if (s < 10) {
            sb.append('0');
        }
        sb.append(s).append(',');
        if (hundredths < 10) {
            sb.append('0');
        }
        sb.append(hundredths);
        return sb.toString();
    }

    private static Boolean isTablet;

    /** Whether the screen's smallest width is at least 600 dp. */
    public static boolean isTablet() {
        if (isTablet == null) {
            isTablet = ApplicationLoader.applicationContext != null
                    && ApplicationLoader.applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }
        return isTablet;
    }

    /** A tablet whose smallest side is under 700 dp. */
    public static boolean isSmallTablet() {
        float minSide = Math.min(displaySize.x, displaySize.y) / density;
        return minSide <= 690;
    }

    public static void shakeViewSpring(View view) {
        shakeViewSpring(view, 10);
    }

    /** Shakes the view sideways by shiftDp and lets a spring bring it back. */
    public static void shakeViewSpring(View view, float shiftDp) {
        if (view == null) {
            return;
        }
        int shift = dp(shiftDp);
        view.setTranslationX(shift);
        new SpringAnimation(view, DynamicAnimation.TRANSLATION_X, 0)
                .setSpring(new SpringForce(0).setStiffness(600f).setDampingRatio(0.3f))
                .setStartVelocity(-shift * 100)
                .start();
    }

    /** Dark navigation-bar buttons when enable (a light bar), light ones otherwise. */
    public static void setLightNavigationBar(View view, boolean enable) {
        if (view == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        int flags = view.getSystemUiVisibility();
        int newFlags = enable ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        if (flags != newFlags) {
            view.setSystemUiVisibility(newFlags);
        }
    }

    public static void setLightNavigationBar(Window window, boolean enable) {
        if (window != null) {
            setLightNavigationBar(window.getDecorView(), enable);
        }
    }

    public static void setLightNavigationBar(Activity activity, boolean enable) {
        if (activity != null) {
            setLightNavigationBar(activity.getWindow(), enable);
        }
    }

    public static void setLightNavigationBar(Dialog dialog, boolean enable) {
        if (dialog != null) {
            setLightNavigationBar(dialog.getWindow(), enable);
        }
    }

    /** Dark status-bar icons when enable (a light bar), light ones otherwise. */
    public static void setLightStatusBar(Window window, boolean enable) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        int newFlags = enable ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (flags != newFlags) {
            decorView.setSystemUiVisibility(newFlags);
        }
    }

    /** Sets the navigation bar's colour; animated is accepted for callers and applied at once. */
    public static void setNavigationBarColor(Window window, int color, boolean animated) {
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    public static void setNavigationBarColor(Dialog dialog, int color, boolean animated) {
        if (dialog != null) {
            setNavigationBarColor(dialog.getWindow(), color, animated);
        }
    }

    public static void setNavigationBarColor(Activity activity, int color, boolean animated) {
        if (activity != null) {
            setNavigationBarColor(activity.getWindow(), color, animated);
        }
    }

    /** Puts text on the clipboard; false when the clipboard could not be reached. */
    public static boolean addToClipboard(CharSequence text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return false;
            }
            clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
            return true;
        } catch (Exception e) {
            FileLog.e(e);
        }
        return false;
    }

    /** The full size of the display in pixels, system bars included. */
    public static Point getRealScreenSize() {
        Point size = new Point();
        try {
            WindowManager windowManager = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(size);
        } catch (Exception e) {
            FileLog.e(e);
        }
        return size;
    }

    private static long lastClickTime;

    /** True when called again within 500 ms of the previous call: a repeated tap to ignore. */
    public static boolean doubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = now - lastClickTime < 500;
        lastClickTime = now;
        return repeated;
    }

    public static boolean isInPictureInPictureMode(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= 24 && activity.isInPictureInPictureMode();
    }

    /** The colour between color1 (factor = 0) and color2 (factor = 1), channel by channel, alpha included. */
    public static int lerpColor(int color1, int color2, float factor) {
        int a = lerp(Color.alpha(color1), Color.alpha(color2), factor);
        int r = lerp(Color.red(color1), Color.red(color2), factor);
        int g = lerp(Color.green(color1), Color.green(color2), factor);
        int b = lerp(Color.blue(color1), Color.blue(color2), factor);
        return Color.argb(a, r, g, b);
    }

    /** The Activity behind a context, unwrapping ContextWrappers; null if there is none. */
    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The colour's perceived brightness from 0 (black) to 1 (white). */
    public static float computePerceivedBrightness(int color) {
        return (Color.red(color) * 0.2126f + Color.green(color) * 0.7152f + Color.blue(color) * 0.0722f) / 255f;
    }

    /** The folder the program writes its log files to (the log manager's), created when missing; null if it can't be. */
    public static File getLogsDir() {
        return app.log2.LogManager.getLogDirectory();
    }

    /** The height the soft keyboard or navigation bar covers at the bottom of the view's window. */
    public static int getViewInset(View view) {
        if (view == null || view.getRootWindowInsets() == null) {
            return 0;
        }
        return view.getRootWindowInsets().getSystemWindowInsetBottom();
    }

    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Calls action with every direct child of the view group. */
    public static void forEachViews(View view, Consumer<View> action) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                action.accept(group.getChildAt(i));
            }
        }
    }

    /** scheme://host[:port] of a URL, lowercased; null when it has no host. */
    public static String getHostAuthority(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            Uri parsed = Uri.parse(uri);
            String host = parsed.getHost();
            if (host == null) {
                return null;
            }
            String scheme = parsed.getScheme() == null ? "" : parsed.getScheme().toLowerCase(Locale.US) + "://";
            return scheme + host.toLowerCase(Locale.US) + (parsed.getPort() >= 0 ? ":" + parsed.getPort() : "");
        } catch (Exception e) {
            return null;
        }
    }

    /** Like dp, rounded down instead of up. */
    public static int dp2(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.floor(density * value);
    }

    /** The folder for temporary files: the external cache folder when there is one, else the internal one. */
    public static File getCacheDir() {
        File dir = null;
        try {
            dir = ApplicationLoader.applicationContext.getExternalCacheDir();
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
            dir = ApplicationLoader.applicationContext.getCacheDir();
        }
        return dir;
    }

    /** The text with each line break replaced by a space. */
    public static CharSequence replaceNewLines(CharSequence original) {
        if (original == null) {
            return null;
        }
        if (original instanceof String) {
            return ((String) original).replace('\n', ' ');
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(original);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '\n') {
                sb.replace(i, i + 1, " ");
            }
        }
        return sb;
    }

    /** Sets the view's margins in pixels, when its layout params have margins. */
    public static void setViewLayoutMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /** The display's refresh rate in frames a second. */
    public static float screenRefreshRate = 60;

    static {
        try {
            WindowManager manager = ApplicationLoader.applicationContext == null ? null
                    : (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null && manager.getDefaultDisplay() != null && manager.getDefaultDisplay().getRefreshRate() > 0) {
                screenRefreshRate = manager.getDefaultDisplay().getRefreshRate();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** A short haptic tick, like a text cursor moving. */
    public static void vibrateCursor(View view) {
        if (view == null) {
            return;
        }
        try {
            view.performHapticFeedback(Build.VERSION.SDK_INT >= 27 ? HapticFeedbackConstants.TEXT_HANDLE_MOVE : HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Changes the matrix to scale colour saturation by saturation (0 grey, 1 unchanged). */
    public static void adjustSaturationColorMatrix(ColorMatrix colorMatrix, float saturation) {
        if (colorMatrix == null) {
            return;
        }
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(saturation);
        colorMatrix.postConcat(m);
    }

    /** Changes the matrix to multiply each colour channel by v (alpha untouched). */
    public static void multiplyBrightnessColorMatrix(ColorMatrix colorMatrix, float v) {
        if (colorMatrix == null) {
            return;
        }
        ColorMatrix m = new ColorMatrix();
        m.setScale(v, v, v, 1f);
        colorMatrix.postConcat(m);
    }

    public static void setPictureInPictureParams(Activity activity, PictureInPictureParams params) {
        if (activity == null || params == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        try {
            activity.setPictureInPictureParams(params);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Sets the activity's picture-in-picture parameters back to the defaults. */
    public static void resetPictureInPictureParams(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        setPictureInPictureParams(activity, new PictureInPictureParams.Builder().build());
    }

    /**
     * The text with each case-insensitive occurrence of the words coloured in the theme's link
     * colour; null when no word occurs (callers then show the plain text).
     */
    public static CharSequence highlightText(CharSequence text, ArrayList<String> words, Theme.ResourcesProvider resourcesProvider) {
        if (text == null || words == null || words.isEmpty()) {
            return null;
        }
        SpannableStringBuilder sb = null;
        String lower = text.toString().toLowerCase();
        for (String word : words) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            String w = word.toLowerCase();
            int index = lower.indexOf(w);
            while (index >= 0) {
                if (sb == null) {
                    sb = new SpannableStringBuilder(text);
                }
                sb.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4, resourcesProvider)),
                        index, index + w.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = lower.indexOf(w, index + w.length());
            }
        }
        return sb;
    }

    public static CharSequence highlightText(CharSequence text, String query, Theme.ResourcesProvider resourcesProvider) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        ArrayList<String> words = new ArrayList<>();
        for (String w : query.trim().split("\\s+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return highlightText(text, words, resourcesProvider);
    }

    public static SpannableStringBuilder replaceSingleTag(String text, Runnable runnable) {
        return replaceSingleTag(text, -1, 0, runnable, null);
    }

    public static SpannableStringBuilder replaceSingleTag(String text, int colorKey, int type, Runnable runnable) {
        return replaceSingleTag(text, colorKey, type, runnable, null);
    }

    /**
     * The text with the part between the first pair of ** marks (marks removed) made tappable,
     * running runnable. The part is drawn in the colour of colorKey (the theme's link colour when
     * colorKey is -1); type 1 also makes it bold.
     */
    public static SpannableStringBuilder replaceSingleTag(String text, int colorKey, int type, Runnable runnable, Theme.ResourcesProvider resourcesProvider) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        int start = sb.toString().indexOf("**");
        int end = start < 0 ? -1 : sb.toString().indexOf("**", start + 2);
        if (start < 0 || end < 0) {
            return sb;
        }
        sb.delete(end, end + 2);
        sb.delete(start, start + 2);
        end -= 2;
        int color = Theme.getColor(colorKey < 0 ? Theme.key_windowBackgroundWhiteBlueText4 : colorKey, resourcesProvider);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(color);
                if (type == 1) {
                    ds.setTypeface(bold());
                }
            }

            @Override
            public void onClick(View view) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * "name name2" with the start of each word that begins with query coloured in the theme's link
     * colour, for search results.
     */
    public static CharSequence generateSearchName(String name, String name2, String query) {
        if (name == null && name2 == null || TextUtils.isEmpty(name) && TextUtils.isEmpty(name2)) {
            return "";
        }
        String full = TextUtils.isEmpty(name) ? name2 : TextUtils.isEmpty(name2) ? name : name + " " + name2;
        SpannableStringBuilder sb = new SpannableStringBuilder(full);
        if (TextUtils.isEmpty(query)) {
            return sb;
        }
        String lowerFull = full.toLowerCase();
        String q = query.trim().toLowerCase();
        int wordStart = 0;
        while (wordStart < full.length()) {
            int wordEnd = full.indexOf(' ', wordStart);
            if (wordEnd < 0) {
                wordEnd = full.length();
            }
            if (lowerFull.startsWith(q, wordStart) && q.length() > 0) {
                sb.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4)),
                        wordStart, Math.min(wordStart + q.length(), full.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            wordStart = wordEnd + 1;
        }
        return sb;
    }

    /** The distribution channel the build names in its manifest meta-data "CHANNEL", or null. */
    public static String getChannelId(android.content.Context context) {
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("CHANNEL");
                return channel != null ? channel.toString() : null;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        return null;
    }

    /** Lets the activity's window shrink above the soft keyboard (for a fragment with text fields). */
    public static void requestAdjustResize(Activity activity, int classGuid) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Keeps the activity's window as it is when the soft keyboard opens. */
    public static void requestAdjustNothing(Activity activity, int classGuid) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /** Lets the window's content draw under the status and navigation bars. */
    public static void enableEdgeToEdge(Window window) {
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    /** A scratch integer rectangle for measuring and drawing on the UI thread (rectTmp is the float one). */
    public static final android.graphics.Rect rectTmp2 = new android.graphics.Rect();

    /** Whether the runnable is waiting on the UI thread (posted by runOnUIThread, not yet run). */
    public static boolean hasRunnableOnUiThread(Runnable runnable) {
        if (ApplicationLoader.applicationHandler == null || runnable == null) {
            return false;
        }
        return androidx.core.os.HandlerCompat.hasCallbacks(ApplicationLoader.applicationHandler, runnable);
    }

    /** Whether the ranges [start1, end1] and [start2, end2] share any point. */
    public static boolean intersect1d(int start1, int end1, int start2, int end2) {
        return Math.max(start1, start2) <= Math.min(end1, end2);
    }

    /**
     * The file-type tile for a document without a picture, chosen by its name's extension (else by
     * its MIME type): red for pdf and slides, green for sheets, yellow for archives, apps and
     * audio, blue for everything else. media is accepted from callers that draw over media rows.
     */
    public static int getThumbForNameOrMime(String name, String mime, boolean media) {
        String key = null;
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot != -1 && dot < name.length() - 1) {
                key = name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
            }
        }
        if (key == null && mime != null) {
            key = mime.toLowerCase(java.util.Locale.ROOT);
        }
        if (key == null) {
            return R.drawable.media_doc_blue;
        }
        if (key.equals("pdf") || key.equals("ppt") || key.equals("pptx") || key.equals("key") || key.contains("pdf") || key.contains("presentation")) {
            return R.drawable.media_doc_red;
        }
        if (key.equals("xls") || key.equals("xlsx") || key.equals("csv") || key.equals("numbers") || key.contains("spreadsheet")) {
            return R.drawable.media_doc_green;
        }
        if (key.equals("zip") || key.equals("rar") || key.equals("7z") || key.equals("apk") || key.equals("ipa") || key.equals("mp3") || key.equals("ogg") || key.equals("m4a")
                || key.startsWith("audio") || key.contains("zip") || key.contains("android.package-archive")) {
            return R.drawable.media_doc_yellow;
        }
        return R.drawable.media_doc_blue;
    }

    /** Tints the glow a scroll view shows at its ends when pulled past them. */
    public static void setScrollViewEdgeEffectColor(android.widget.ScrollView scrollView, int color) {
        if (scrollView == null || Build.VERSION.SDK_INT < 29) {
            return;
        }
        scrollView.setTopEdgeEffectColor(color);
        scrollView.setBottomEdgeEffectColor(color);
    }

    /**
     * The roots of the storage volumes the app can write to (the part of each external files
     * directory before "/Android"), the primary one first; the primary storage when none is known.
     */
    public static ArrayList<File> getRootDirs() {
        ArrayList<File> result = new ArrayList<>();
        File[] dirs = ApplicationLoader.applicationContext.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android");
                File root = index > 0 ? new File(path.substring(0, index)) : dir;
                if (!result.contains(root)) {
                    result.add(root);
                }
            }
        }
        if (result.isEmpty()) {
            result.add(android.os.Environment.getExternalStorageDirectory());
        }
        return result;
    }

    /**
     * Hands file (the document of messageObject) to another app that can show it (ACTION_VIEW through
     * the app's FileProvider, with the document's MIME type). False when the file is missing or no
     * app takes it.
     */
    public static boolean openDocumentForFile(MessageObject messageObject, java.io.File file, android.app.Activity activity, org.telegram.ui.ActionBar.BaseFragment fragment) {
        if (activity == null || file == null || !file.isFile()) {
            return false;
        }
        String mime = null;
        org.telegram.tgnet.TLRPC.Document document = messageObject == null ? null : messageObject.getDocument();
        if (document != null && !android.text.TextUtils.isEmpty(document.mime_type)) {
            mime = document.mime_type;
        } else {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(java.util.Locale.US));
            }
        }
        try {
            android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime != null ? mime : "*/*");
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    /**
     * Opens a message's downloaded file in another app (ACTION_VIEW with the file's MIME type,
     * through the app's FileProvider from API 24). False when the file is not on disk or no app
     * can open it.
     */
    public static boolean openForView(MessageObject message, android.app.Activity activity, org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider, boolean forceCache) {
        if (message == null || activity == null) {
            return false;
        }
        java.io.File file = null;
        if (message.messageOwner.attachPath != null && message.messageOwner.attachPath.length() != 0) {
            file = new java.io.File(message.messageOwner.attachPath);
        }
        if (file == null || !file.exists()) {
            file = FileLoader.getInstance(message.currentAccount).getPathToMessage(message.messageOwner);
        }
        if (file == null || !file.exists()) {
            return false;
        }
        String mime = message.getMimeType();
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        android.net.Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            try {
                uri = androidx.core.content.FileProvider.getUriForFile(activity, ApplicationLoader.getApplicationId() + ".provider", file);
                intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                uri = android.net.Uri.fromFile(file);
            }
        } else {
            uri = android.net.Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mime == null || mime.length() == 0 ? "*/*" : mime);
        try {
            activity.startActivityForResult(intent, 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The url of a static map image w×h (dp) around lat/lon at the zoom, with a pin there when marker
     * is set. Provider 1 and 4 ask the Yandex static map service, every other value OpenStreetMap's.
     */
    public static String formapMapUrl(int account, double lat, double lon, int w, int h, boolean marker, int zoom, int provider) {
        int scale = Math.min(2, (int) Math.ceil(density));
        if (provider == 1 || provider == 4) {
            String url = String.format(java.util.Locale.US, "https://static-maps.yandex.ru/1.x/?ll=%.6f,%.6f&z=%d&size=%d,%d&l=map&scale=%d", lon, lat, zoom, w * scale, h * scale, scale);
            return marker ? url + String.format(java.util.Locale.US, "&pt=%.6f,%.6f,vkbkm", lon, lat) : url;
        }
        String url = String.format(java.util.Locale.US, "https://staticmap.openstreetmap.de/staticmap.php?center=%.6f,%.6f&zoom=%d&size=%dx%d", lat, lon, zoom, w * scale, h * scale);
        return marker ? url + String.format(java.util.Locale.US, "&markers=%.6f,%.6f,red-pushpin", lat, lon) : url;
    }

    /** Whether the app runs in its tablet layout; no setting forces it here, so a tablet-sized screen decides. */
    public static boolean isTabletForce() {
        return isTablet();
    }

    /**
     * The insets of the system bars and the display cutout in insets; with ignoreVisibility, also
     * those of bars that are hidden at the moment.
     */
    public static androidx.core.graphics.Insets getDefaultWindowInsets(androidx.core.view.WindowInsetsCompat insets, boolean ignoreVisibility) {
        int types = androidx.core.view.WindowInsetsCompat.Type.systemBars() | androidx.core.view.WindowInsetsCompat.Type.displayCutout();
        return ignoreVisibility ? insets.getInsetsIgnoringVisibility(types) : insets.getInsets(types);
    }

    /** formatTimerDurationFast for seconds given as an int (the record sheet's timer). */
    public static String formatTimerDurationFast(int seconds, int hundredths) {
        return formatTimerDurationFast((long) seconds, hundredths);
    }

    /**
     * Writes the bitmap into the cache's "sharing" folder under name (JPEG at quality 87, or the
     * given format) and returns its content Uri from the app's FileProvider for another app to read;
     * null when it can't be written.
     */
    public static android.net.Uri getBitmapShareUri(android.graphics.Bitmap bitmap, String name, android.graphics.Bitmap.CompressFormat format) {
        java.io.File dir = new java.io.File(getCacheDir(), "sharing");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        java.io.File file = new java.io.File(dir, name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            if (!bitmap.compress(format, format == android.graphics.Bitmap.CompressFormat.JPEG ? 87 : 100, out)) {
                return null;
            }
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
        try {
            return androidx.core.content.FileProvider.getUriForFile(ApplicationLoader.applicationContext, ApplicationLoader.getApplicationId() + ".provider", file);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /** Where x lies between a (0) and b (1): the inverse of lerp; a == b gives 0. */
    public static float ilerp(float x, float a, float b) {
        return a == b ? 0f : (x - a) / (b - a);
    }

    /** Sets out to the rectangle between a and b at factor (0: a, 1: b). */
    public static void lerp(android.graphics.RectF a, android.graphics.RectF b, float factor, android.graphics.RectF out) {
        out.set(lerp(a.left, b.left, factor), lerp(a.top, b.top, factor), lerp(a.right, b.right, factor), lerp(a.bottom, b.bottom, factor));
    }
}
