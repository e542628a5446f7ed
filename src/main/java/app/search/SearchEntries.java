package app.search;

import java.util.ArrayList;

/**
 * One answer of a dialog search, as its list shows it: section labels (ResultGroup) and, under
 * each, the found dialogs (SearchExtHelper.DialogSearchItem), in display order.
 */
public class SearchEntries extends ArrayList<Object> {

    /** Where a search hint came from (recent searches, top peers, ...). */
    public enum HintsType {
        RECENT, TOP_PEERS
    }

    /**
     * A section label. A section with a counter shows how many rows it has and may be expanded to
     * all of them (expandedText) or collapsed to the first few (collapsedText).
     */
    public static class ResultGroup {
        private final int type;
        private final String title;
        private final int count;
        private final int collapsedCount;
        private boolean expanded;

        public ResultGroup(int type, String title, int count, int collapsedCount) {
            this.type = type;
            this.title = title;
            this.count = count;
            this.collapsedCount = collapsedCount;
        }

        public int type() {
            return type;
        }

        public String title() {
            return title;
        }

        public boolean hasCounter() {
            return count > collapsedCount && collapsedCount > 0;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean value) {
            expanded = value;
        }

        /** Shown while expanded: the label that collapses the section again. */
        public String expandedText() {
            return org.telegram.messenger.LocaleController.getString("ShowLess", org.telegram.messenger.R.string.ShowLess);
        }

        /** Shown while collapsed: the number of rows the section holds. */
        public String collapsedText() {
            return org.telegram.messenger.LocaleController.formatString("ShowAllCount", org.telegram.messenger.R.string.ShowAllCount, count);
        }
    }
}
