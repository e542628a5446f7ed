/*
 * Callbacks a host screen gives label code: context, chat actions, two scopes, closing the
 * fragment, and label show, hide and change events.
 */
package app.labels;

import android.content.Context;

import java.util.List;

import o0ooO0O0.Oooo0_2;

public interface FragmentHost {
    ChatActions getChatActions();

    void finishFragment();

    Oooo0_2 getLifecycleScope();

    Context getContext();

    void hideLabels();

    void onLabelsChanged();

    void onSelectionCleared();

    void showLabels(List labels);

    /**
     * Get the view scope.
     */
    Oooo0_2 getViewScope();
}
