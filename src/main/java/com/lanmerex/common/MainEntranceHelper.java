/*
 * Static entry point that lets code reach app pages and the current launch activity without
 * knowing their concrete classes. Most factory methods cast ApplicationLoader.getInstance() to
 * IMainEntrance and forward the call, so the application must implement that interface or each
 * call throws ClassCastException. Launch activities are added to a stack through
 * addILaunchActivity and taken out through removeILaunchActivity. The fragment lookups treat the
 * last entry as the current activity. The launch helpers at the end present a new page over a
 * given fragment.
 */
package com.lanmerex.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmerex.label_manage.Unit;
import com.lanmerex.setting.ThemeSwitcher;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import launch.ILaunchActivity;

import app.labels.ChatActions;

import search.theme.delegates.SearchOptions;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.BaseFragment;

public class MainEntranceHelper {

    public static HashMap<Long, BaseFragment> fragmentMap = new HashMap<>();
    public static LinkedList<String> fragmentStack = new LinkedList<>();

    /**
     * Kept in insertion order. The last element is the current activity for every lookup below,
     * and an empty list makes those lookups return null or 0.
     */
    private static LinkedList<ILaunchActivity> activityStack = new LinkedList<>();

    public static final int SCREEN_CAPTURE_REQUEST_CODE = 520;

    public static final String EXTRA_FORCE_NOT_INTERNAL_APPS = "force_not_internal_apps";

    public static final String EXTRA_ERROR_TIPS = "error_tips";

    public static final Pattern PREFIX_T_ME_PATTERN = Pattern.compile("^(?:http(?:s|)://|)([A-z0-9-]+?)\\.t\\.me");

    /**
     * 添加一个新的ILaunchActivity
     * @param activity 要添加的ILaunchActivity
     */
    public static void addILaunchActivity(ILaunchActivity activity) {
        // Duplicates are allowed; the same activity added twice stays in the list twice.
        activityStack.add(activity);
    }

    /**
     * After this, every lookup returns null or 0 until an activity is added again.
     */
    public static void clearILaunchActivity() {
        activityStack.clear();
    }

    public static BaseFragment getAboutLanmerexFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newAboutLanmerexFragment();
    }


    /**
     * 获取联系人和隐私设置的Fragment
     * @return 联系人和隐私设置的Fragment
     */
    public static BaseFragment getContactPrivacyFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newContactPrivacyFragment();
    }

    public static Class<? extends BaseFragment> getHomeFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).getHomeFragmentClass();
    }

    /**
     * 获取最末尾的ILaunchActivity
     * @return 最末尾的ILaunchActivity
     */
    public static ILaunchActivity getILaunchActivity() {
        // Null when no activity is registered.
        return activityStack.peekLast();
    }

    /**
     * 获取最末尾的ILaunchActivity的最末位Fragment
     * @return 最末位的Fragment
     */
    @Nullable
    public static BaseFragment getLastFragment() {
        // Unlike getSafeLastFragment below, this asks the activity for getLastFragment; what each
        // returns is decided by the activity.
        ILaunchActivity activity = activityStack.peekLast();
        if (activity != null) {
            return activity.getLastFragment();
        }
        return null;
    }

    public static Class<? extends Activity> getMainEnTranceActivity() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).getMainEnTranceActivityClass();
    }

    public static int getMainFragmentsStackSize() {
        ILaunchActivity activity = activityStack.peekLast();
        if (activity != null) {
            return activity.getMainFragmentsCount();
        }
        return 0;
    }


    /**
     * 获取最末尾的ILaunchActivity的安全的最末位Fragment
     * @return 最末位的安全的Fragment，没有ILaunchActivity时返回空
     */
    @Nullable
    public static BaseFragment getSafeLastFragment() {
        ILaunchActivity activity = activityStack.peekLast();
        if (activity != null) {
            return activity.getSafeLastFragment();
        }
        return null;
    }


    public static boolean isHomeFragment(BaseFragment fragment) {
        if (fragment == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass of the home fragment class returns
        // false.
        return fragment.getClass() == getHomeFragment();
    }

    public static BaseFragment newDiscoverFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newDiscoverFragment();
    }

    public static BaseFragment newDownloadActivity() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newDownloadActivity();
    }

    public static BaseFragment newGeneralActivity() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newGeneralActivity();
    }

    public static BaseFragment newGeneralFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newGeneralFragment();
    }

    /**
     * 获取首页Fragment实例
     * @return 首页Fragment实例
     */
    public static BaseFragment newHomeFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newHomeFragment();
    }

    /**
     * Both arguments go to the application as given; no copy is made here.
     */
    public static BaseFragment newPersonalBriveBexFragment(List<Unit> mLabelUnits, ChatActions mChatActions) {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newPersonalBriveBexFragment(mLabelUnits, mChatActions);
    }

    public static BaseFragment newSearchExploreFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newSearchExploreFragment();
    }

    public static BaseFragment newSearchFragment(@Nullable Bundle bundle, @Nullable SearchOptions searchOptions) {
        // Both arguments may be null and are forwarded as given.
        return ((IMainEntrance) ApplicationLoader.getInstance()).newSearchFragment(bundle, searchOptions);
    }

    public static BaseFragment newTimelineViewFragment2() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newTimelineViewFragment2();
    }

    public static BaseFragment newLanmerexContactsActivity(@Nullable Bundle arg) {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newLanmerexContactsActivity(arg);
    }

    /**
     * 创建一个新的设置Fragment，传入空的Bundle
     * @return 一个设置Fragment实例
     */
    @NonNull
    public static BaseFragment newLanmerexSettingFragment() {
        // A fresh empty Bundle on each call satisfies the @NonNull parameter of the interface
        // method.
        return ((IMainEntrance) ApplicationLoader.getInstance()).newLanmerexSettingFragment(new Bundle());
    }

    /**
     * 创建一个新的实用工具Fragment
     * @return 一个实用工具Fragment实例
     */
    public static BaseFragment newUsefulToolFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newUsefulToolFragment();
    }

    public static BaseFragment newVideoFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newVideoFragment();
    }

    public static BaseFragment newWaitDownloadFragment() {
        return ((IMainEntrance) ApplicationLoader.getInstance()).newWaitDownloadFragment();
    }

    /**
     * 移除ILaunchActivity，移除后不会结束Activity
     * @param activity 要移除的ILaunchActivity
     */
    public static void removeILaunchActivity(ILaunchActivity activity) {
        // LinkedList.remove drops only the first equal entry, so an activity added twice needs two
        // removals.
        activityStack.remove(activity);
    }

    /**
     * Forwards the index unchecked; any range rule belongs to the application's implementation.
     */
    public static void setHomeFragmentLastSelectType(int index) {
        ((IMainEntrance) ApplicationLoader.getInstance()).setHomeFragmentLastSelectType(index);
    }

    public static void switchTheme() {
        ThemeSwitcher.applyTheme();
    }

    /** Opens the downloads page over the given fragment; nothing without one. */
    public static void launchDownloadFragment(BaseFragment fragment) {
        if (fragment != null) {
            // A new download page instance is built on every call.
            fragment.presentFragmentToParent(newDownloadActivity());
        }
    }

    /** Opens the download speed (bandwidth level) page over the given fragment (over the home for a tab page or the home); nothing without one. */
    public static void launchBandwidthSettingFragment(BaseFragment fragment) {
        if (fragment != null) {
            // Unlike the other pages, this one is constructed directly instead of through
            // IMainEntrance.
            fragment.presentFragmentToParent(new com.lanmerex.premium.BandwidthSettingFragment());
        }
    }
}
