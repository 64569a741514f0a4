// Small stand-in for the outside grid library's TreeIterator, written from this project's callers.
package com.klg.jclass.datasource;

import java.util.Vector;

/** Iterates over the child nodes of a tree node. */
public class TreeIterator {

    private Vector nodes;
    private int pos;

    public TreeIterator(Vector nodes) {
        this.nodes = nodes;
    }

    public boolean hasMoreElements() {
        return pos < nodes.size();
    }

    /** Returns the current node without advancing. */
    public Object get() {
        return nodes.get(pos);
    }

    /** Returns the current node and advances to the next. */
    public Object nextElement() {
        return nodes.get(pos++);
    }
}
