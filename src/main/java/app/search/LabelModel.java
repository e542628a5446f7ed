package app.search;

import org.telegram.ui.SearchExt.SearchExtHelper;

/**
 * A label between the rows of a section (searchType 9 in the global section): extraData is the
 * kind of the rows below it (0 users, 1 groups, 2 bots, 3 channels).
 */
public class LabelModel extends SearchExtHelper.DialogSearchItem {
}
