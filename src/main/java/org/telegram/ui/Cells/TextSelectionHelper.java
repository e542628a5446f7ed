/*
 * Text selection over laid-out texts of a message: each selectable piece is a TextLayoutBlock, a
 * laid-out text with its place (x, y) in the message and its row among the message's blocks.
 */
package org.telegram.ui.Cells;

import android.text.Layout;

public class TextSelectionHelper {

    public interface TextLayoutBlock {
        Layout getLayout();

        int getX();

        int getY();

        int getRow();
    }
}
