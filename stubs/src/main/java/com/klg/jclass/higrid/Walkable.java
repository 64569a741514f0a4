// Small stand-in for the outside grid library's interface Walkable, written from this project's callers.
package com.klg.jclass.higrid;

/** Visits the rows of a grid one by one; see HiGrid.RowTree.walk. */
public interface Walkable {

    /** True to walk down the rows, false to walk up. */
    boolean getDownward();

    /** True to stop the walk. */
    boolean done();

    /** Visits a row when walking down. */
    void next(RowNode rowNode);

    /** Visits a row when walking up. */
    void previous(RowNode rowNode);

    /** True when the row is the one sought; the walk stops there. */
    boolean find(RowNode rowNode);
}
