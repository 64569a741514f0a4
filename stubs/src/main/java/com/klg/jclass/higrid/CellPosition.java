// Small stand-in for the outside grid library's CellPosition, written from this project's callers.
package com.klg.jclass.higrid;

/** The row at a point of a grid. */
public class CellPosition {

    private RowNode rowNode;

    CellPosition(RowNode rowNode) {
        this.rowNode = rowNode;
    }

    /** Returns the row, or null when the grid has none. */
    public RowNode getRowNode() {
        return rowNode;
    }
}
