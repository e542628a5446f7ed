/*
 * What a page hands to the home action bar with its PagerParams: the bar attaches each tapped chat
 * action (a TabIconItem) to it, so the page runs that action.
 */
package app.tabs2;

public interface PagerClickListener extends ContextCallback {
}
