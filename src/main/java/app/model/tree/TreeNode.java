package app.model.tree;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The map and child list are created once and never replaced.
 */
public final class TreeNode {
    public final HashMap<Character, TreeNode> getMap() {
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

    private final HashMap<Character, TreeNode> map = new HashMap<>();
    private final ArrayList children = new ArrayList<>();
    private TreeNode parent;

    /**
     * The phrase matcher's failure link: the node of the longest proper suffix of this node's path
     * that is also a path in the trie (the root when there is none); null until the links are built.
     */
    public TreeNode failure;

    /** Ids of the phrases that end at this node, including those reached through failure links. */
    public final ArrayList<Integer> output = new ArrayList<>();
}
