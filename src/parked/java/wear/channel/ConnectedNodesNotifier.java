/*
 * Runnable that passes the node list captured at construction to owner.listener.onConnectedNodes
 * when run, using the same reference the caller supplied.
 */
package wear.channel;

import java.util.List;

public final class ConnectedNodesNotifier implements Runnable {
    public final WearableEventDispatcher owner;
    public final List nodes;

    public ConnectedNodesNotifier(WearableEventDispatcher owner, List connectedNodes) {
        this.owner = owner;
        this.nodes = connectedNodes;
    }

    @Override
    public final void run() {
        owner.listener.onConnectedNodes(nodes);
    }
}
