/*
 * Contract for app-level factories: it hands out the main entrance Activity class and the home
 * fragment class, and builds new instances of many app pages as BaseFragment. It also has one
 * setter for the home page's last selected type. MainEntranceHelper casts the application instance
 * to this interface and forwards its static calls here, so the application class must implement
 * it.
 */
package com.lanmerex.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmerex.label_manage.Unit;

import java.util.List;

import app.labels.ChatActions;

import search.theme.delegates.SearchOptions;

import org.telegram.ui.ActionBar.BaseFragment;

public interface IMainEntrance {

    /**
     * 获取主入口Activity类
     * @return 主入口Activity类
     */
    Class<? extends Activity> getMainEnTranceActivityClass();

    /**
     * 获取首页Fragment类
     * @return 首页Fragment类
     */
    Class<? extends BaseFragment> getHomeFragmentClass();

    /**
     * 创建一个新的设置Fragment
     * @param oldUserUi 传入的参数
     * @return 一个设置Fragment实例
     */
    BaseFragment newLanmerexSettingFragment(@NonNull Bundle oldUserUi);

    /**
     * 创建一个新的首页Fragment实例
     * @return 一个首页Fragment实例
     */
    BaseFragment newHomeFragment();

    BaseFragment newTimelineViewFragment2();

    BaseFragment newLanmerexContactsActivity(@Nullable Bundle arg);

    BaseFragment newWaitDownloadFragment();

    BaseFragment newVideoFragment();

    BaseFragment newDownloadActivity();

    BaseFragment newGeneralActivity();

    BaseFragment newAboutLanmerexFragment();

    /**
     * Takes the label units and chat actions the page is built from; MainEntranceHelper passes
     * both through unchanged.
     */
    BaseFragment newPersonalBriveBexFragment(List<Unit> mLabelUnits, ChatActions mChatActions);

    void setHomeFragmentLastSelectType(int index);

    BaseFragment newContactPrivacyFragment();

    BaseFragment newGeneralFragment();

    BaseFragment newSearchExploreFragment();

    BaseFragment newSearchFragment(@Nullable Bundle bundle, @Nullable SearchOptions searchOptions);
    BaseFragment newUsefulToolFragment();

    BaseFragment newDiscoverFragment();
}
