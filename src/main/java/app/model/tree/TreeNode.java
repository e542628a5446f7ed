package app.model.tree;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The map and child list are created once and never replaced.
 */
public final class TreeNode {
    public final HashMap getMap() {
        return map;
    }

    public final ArrayList getChildren() {
        return children;
    }

    public final TreeNode getParent() {
        return parent;
    }

    /**
     * This does not add the node to the parent's children; callers keep both sides consistent.
     */
    public final void setParent(TreeNode parent) {
        this.parent = parent;
    }

    private final HashMap map = new HashMap<>();
    private final ArrayList children = new ArrayList<>();
    private TreeNode parent;
}
