/*
 * Stand-in for the glass engine's render node factory (makes named GPU render nodes, API 29+).
 */
package org.telegram.messenger;

import android.graphics.RenderNode;

public final class RenderNodeFactory {

    private RenderNodeFactory() {}

    public static RenderNode createRenderNode(String name) {
        return new RenderNode(name);
    }
}
