/*
 * Empty subclass of DialogSearchItem that adds nothing; GlobalLabelHolder binds it and reads its
 * inherited extraData.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.data;

import org.telegram.ui.SearchExt.SearchExtHelper;

public class FakeDialogSearchLabelItem extends SearchExtHelper.DialogSearchItem {
}
