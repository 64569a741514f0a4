// Small stand-in for the outside grid library's HiGridUpdateEvent, written from this project's callers.
package com.klg.jclass.higrid;

/** Sent after a grid created a row. */
public class HiGridUpdateEvent extends java.util.EventObject {

    private RowNode rowNode;

    public HiGridUpdateEvent(Object source, RowNode rowNode) {
        super(source);
        this.rowNode = rowNode;
    }

    public RowNode getRowNode() {
        return rowNode;
    }
}
