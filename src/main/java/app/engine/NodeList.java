package app.engine;

import java.util.Vector;

/**
 * Container for Sprite nodes.
 *
 * Subclasses implement createNode() to define how a node
 * of a given type is obtained. Nodes register themselves
 * in the list when their parent list is set.
 *
 * @see Sprite
 */
public abstract class NodeList {

    /**
     * Raw Vector of Sprite. contains and removeElement compare with equals, and addNode keeps
     * duplicates out.
     */
    private Vector items = new Vector();

    /** @return The number of nodes currently registered in this list */
    public final int size() {
        return items.size();
    }

    /** Adds a new node to this list if not already present*/
    protected final void addNode(Sprite node) {
        if (!items.contains(node)) {
            items.addElement(node);
        }
    }

    /**
     * Creates a node through the subclass and, if it is not null,
     * sets this list as its parent list.
     */
    public final Sprite getNode(int i) {
        // The subclass is asked on every call, but a repeated node is listed once because addNode
        // checks contains first.
        Sprite node = createNode(i);
        if (node == null) {
            return null;
        }
        node.setParentList(this);
        return node;
    }

    /** Removes a node from this list. */
    protected final void removeNode(Sprite node) {
        // Removing a node that is not listed has no effect.
        items.removeElement(node);
    }

    /** @return true if the given node is currently in this list. */
    public final boolean containsNode(Sprite node) {
        return items.contains(node);
    }

    /**
     * Creates the node for the given parameter.
     *
     * @param param A parameter forwarded to the concrete subclass implementation
     * @return The sprite to manage, or null if unavailable
     */
    protected abstract Sprite createNode(int param);
}
