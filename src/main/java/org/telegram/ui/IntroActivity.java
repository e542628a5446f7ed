/*
 * The intro pages shown before signing in (after a log-out): six pages of what the messenger is,
 * swiped sideways with a dot for each, and "Start Messaging", which opens the sign-in screen of
 * the same account in the intro's place.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

public class IntroActivity extends BaseFragment {

    private static final int[] TITLES = {R.string.IntroPage1Title, R.string.IntroPage2Title, R.string.IntroPage3Title,
            R.string.IntroPage4Title, R.string.IntroPage5Title, R.string.IntroPage6Title};
    private static final int[] MESSAGES = {R.string.IntroPage1Message, R.string.IntroPage2Message, R.string.IntroPage3Message,
            R.string.IntroPage4Message, R.string.IntroPage5Message, R.string.IntroPage6Message};

    private ViewPager viewPager;
    private LinearLayout dots;
    private TextView startButton;
    private final ArrayList<TextView[]> pageTexts = new ArrayList<>();

    /** The intro of the given account slot: its sign-in screen follows. */
    public IntroActivity(int account) {
        super();
        currentAccount = account;
    }

    @Override
    public View createView(Context context) {
        actionBar.setAddToContainer(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                LinearLayout page = new LinearLayout(container.getContext());
                page.setOrientation(LinearLayout.VERTICAL);
                page.setGravity(Gravity.CENTER);
                TextView title = new TextView(container.getContext());
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                title.setTypeface(AndroidUtilities.bold());
                title.setGravity(Gravity.CENTER);
                title.setText(LocaleController.getString(TITLES[position]));
                page.addView(title, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                TextView message = new TextView(container.getContext());
                message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                message.setGravity(Gravity.CENTER);
                message.setText(LocaleController.getString(MESSAGES[position]));
                page.addView(message, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 12, 16, 0));
                TextView[] texts = {title, message};
                page.setTag(texts);
                pageTexts.add(texts);
                applyTextColors(texts);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                pageTexts.remove((TextView[]) ((View) object).getTag());
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
        layout.addView(viewPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));

        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        for (int a = 0; a < TITLES.length; a++) {
            View dot = new View(context);
            dots.addView(dot, LayoutHelper.createLinear(6, 6, 4, 0, 4, 0));
        }
        layout.addView(dots, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 24));

        startButton = new TextView(context);
        startButton.setText(LocaleController.getString(R.string.IntroStartMessaging));
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        startButton.setTypeface(AndroidUtilities.bold());
        startButton.setGravity(Gravity.CENTER);
        startButton.setOnClickListener(v -> startMessaging());
        FrameLayout buttonFrame = new FrameLayout(context);
        buttonFrame.addView(startButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50, Gravity.CENTER, 36, 0, 36, 0));
        layout.addView(buttonFrame, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, 0, 16, 0, 40));

        fragmentView = layout;
        updateThemeColors(this);
        return fragmentView;
    }

    /** The page shown now. */
    public int getCurrentPage() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    /** Opens the sign-in screen of this intro's account in the intro's place. */
    public void startMessaging() {
        presentFragment(new LoginActivity(currentAccount), true);
    }

    private void applyTextColors(TextView[] texts) {
        texts[0].setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        texts[1].setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3));
    }

    private void updateDots() {
        if (dots == null) {
            return;
        }
        int current = getCurrentPage();
        for (int a = 0; a < dots.getChildCount(); a++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Theme.getColor(a == current ? Theme.key_featuredStickers_addButton : Theme.key_windowBackgroundWhiteGrayText3));
            dots.getChildAt(a).setBackground(dot);
        }
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new IntroThemeDelegate(this), Theme.key_windowBackgroundWhite));
        return descriptions;
    }

    /** Colours the page, its texts, the dots and the button from the theme (again after a change). */
    public static void updateThemeColors(IntroActivity activity) {
        if (activity.fragmentView == null) {
            return;
        }
        activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        for (TextView[] texts : activity.pageTexts) {
            activity.applyTextColors(texts);
        }
        activity.startButton.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        activity.startButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(8),
                Theme.getColor(Theme.key_featuredStickers_addButton), Theme.getColor(Theme.key_listSelector)));
        activity.updateDots();
    }
}
