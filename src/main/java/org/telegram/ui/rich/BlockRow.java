package org.telegram.ui.rich;

/**
 * A block (row) of the rich-text editor's document, the unit its cells' delegates are told about. Only
 * the type is here: the editor is not built yet.
 */
public class BlockRow {
}
