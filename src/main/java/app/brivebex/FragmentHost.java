/*
 * Contract a label-management screen's host fulfils: lifecycle hooks, label delivery, two
 * coroutine scopes, a data refresh and closing itself.
 */
package app.brivebex;

import app.labels.ChatActions;
import com.lanmerex.label_manage.Bundle;

import android.content.Context;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public interface FragmentHost {
    void onResumeView();

    void onPauseView();

    ChatActions getLabelManager();

    void setLabels(List<Bundle> labels);

    Context getContext();

    CoroutineScope getBindScope();

    CoroutineScope getViewScope();

    void refreshData();

    void finishFragment();
}
