package app.tree;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mutable tree node with an untyped property map, a child list and a parent link. setParent does
 * not touch the parent's children list, so callers keep both links consistent.
 */
public final class TreeNode {
    public final HashMap properties = new HashMap();
    public final ArrayList children = new ArrayList();
    public TreeNode parent;

    public final TreeNode getParent() {
        return this.parent;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public final ArrayList getChildren() {
        return this.children;
    }

    public final HashMap getProperties() {
        return this.properties;
    }

    public final void setParent(TreeNode parent) {
        this.parent = parent;
    }
}
