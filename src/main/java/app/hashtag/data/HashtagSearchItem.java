/*
 * Subclasses SearchExtHelper.DialogSearchItem without adding or overriding any members.
 */
package app.hashtag.data;

import org.telegram.ui.SearchExt.SearchExtHelper;

public class HashtagSearchItem extends SearchExtHelper.DialogSearchItem {
}
