/*
 * Contract a timeline pager uses to reach its host: the host exposes the owning fragment and
 * container view, accepts edits to single ForwardMessageObject entries (by object or by target
 * position), and takes whole-list refresh and reload requests, while also acting as a
 * DomainContext.
 */
package app.explore.timeline;

import android.widget.FrameLayout;

import app.tabs.ForwardMessageObject;

import com.lanmerex.TmExApp.adapter.DomainContext;

import org.telegram.ui.ActionBar.BaseFragment;

public interface PagerHost extends DomainContext {
    BaseFragment getFragment();

    FrameLayout getContainer();

    void updateItem(ForwardMessageObject message, int position);

    void removeItem(ForwardMessageObject item);

    void selectItem(ForwardMessageObject message);

    void pinItem(ForwardMessageObject message);

    void hideItem(ForwardMessageObject message);

    void refresh();

    void reloadAll();

    void moveItem(ForwardMessageObject source, int targetPosition);

    void deleteItem(ForwardMessageObject message);
}
