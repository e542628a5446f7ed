/*
 * Shows an Attachable pager item with PagerParams and switches tab visibility on or off.
 */
package app.tabs2;

import com.lanmerex.TmExApp.adapter.Attachable;

public interface PagerController {
    void showPagerItem(Attachable explorePager, PagerParams args);

    void setTabsVisible(boolean visible);
}
