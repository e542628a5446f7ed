package app.search;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.SearchExt.SearchExtHelper;

/**
 * One answer of a dialog search, as its list shows it: sections (ResultGroup) in display order.
 * As a list it reads each section's label followed by its visible rows (all of them, or the first
 * few while the section is collapsed), so a section that grows, shrinks or folds shows at once.
 */
public class SearchEntries extends AbstractList<Object> {

    public final ArrayList<ResultGroup> groups = new ArrayList<>();

    public void addGroup(ResultGroup group) {
        groups.add(group);
    }

    /** The section of this type, or null. */
    public ResultGroup getGroup(int type) {
        for (ResultGroup group : groups) {
            if (group.type == type) {
                return group;
            }
        }
        return null;
    }

    public void removeGroup(int type) {
        groups.remove(getGroup(type));
    }

    @Override
    public Object get(int index) {
        if (index >= 0) {
            for (ResultGroup group : groups) {
                int rows = 1 + group.getVisibleCount();
                if (index < rows) {
                    return index == 0 ? group : group.items.get(index - 1);
                }
                index -= rows;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int size() {
        int size = 0;
        for (ResultGroup group : groups) {
            size += 1 + group.getVisibleCount();
        }
        return size;
    }

    /** The row of the top correspondents (MediaDataController.hints); it is its own section. */
    public static class HintsType extends ResultGroup {
        public static final int HINTS = 12;

        public HintsType() {
            super(HINTS, null, null, null, 0);
        }
    }

    /**
     * A section: its label (title, the action text shown while collapsed and the one shown while
     * expanded) and its rows. A collapsed section shows at most collapsedLimit rows.
     */
    public static class ResultGroup {
        public final int type;
        private final String title;
        private final String actionText;
        private final String expandedActionText;
        private final int collapsedLimit;
        private boolean collapsed = true;
        public final List<SearchExtHelper.DialogSearchItem> items = new ArrayList<>();

        public ResultGroup(int type, String title, String actionText, String expandedActionText, int collapsedLimit) {
            this.type = type;
            this.title = title;
            this.actionText = actionText;
            this.expandedActionText = expandedActionText;
            this.collapsedLimit = collapsedLimit;
        }

        public int type() {
            return type;
        }

        public int getType() {
            return type;
        }

        /** The kind of the section's rows: global hits (9) carry labels between them. */
        public int getKind() {
            return type;
        }

        public String title() {
            return title;
        }

        public int size() {
            return items.size();
        }

        public int getVisibleCount() {
            return collapsed ? Math.min(items.size(), collapsedLimit) : items.size();
        }

        public boolean hasCounter() {
            return items.size() > collapsedLimit;
        }

        public boolean isCollapsed() {
            return collapsed;
        }

        public void setCollapsed(boolean value) {
            collapsed = value;
        }

        public boolean isExpanded() {
            return !collapsed;
        }

        public void setExpanded(boolean value) {
            collapsed = !value;
        }

        /** Shown while expanded: the text that collapses the section again (or clears it). */
        public String expandedText() {
            if (expandedActionText != null) {
                return expandedActionText;
            }
            if (actionText != null) {
                return actionText;
            }
            return org.telegram.messenger.LocaleController.getString("ShowLess", org.telegram.messenger.R.string.ShowLess);
        }

        /** Shown while collapsed: the text that shows all rows, or the number of rows. */
        public String collapsedText() {
            if (actionText != null) {
                return actionText;
            }
            return org.telegram.messenger.LocaleController.formatString("ShowAllCount", org.telegram.messenger.R.string.ShowAllCount, items.size());
        }
    }
}
