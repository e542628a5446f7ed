/*
 * Routes dialog picks from a DialogsActivity to a SearchViewPager. didSelectDialogs passes every
 * argument unchanged, from the selected ids and message to the schedule date and topic, to the
 * pager's static onDialogsSelected and returns its answer. Story selection queries go instead to
 * DialogsDelegateDefaults with this delegate as receiver.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

import org.telegram.ui.DialogsActivity;
import org.telegram.ui.DialogsDelegateDefaults;
import org.telegram.ui.TopicsFragment;

public final class SearchPagerDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final SearchViewPager pager;

    public SearchPagerDialogsDelegate(SearchViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity fragment, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int topicId, TopicsFragment topicsFragment) {
        return SearchViewPager.onDialogsSelected(pager, fragment, dids, message, param, notify, scheduleDate, topicId, topicsFragment);
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public boolean didSelectStories(DialogsActivity fragment) {
        return DialogsDelegateDefaults.didSelectStories(this, fragment);
    }
}
