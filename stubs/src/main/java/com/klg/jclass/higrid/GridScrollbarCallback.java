// Small stand-in for the outside grid library's interface GridScrollbarCallback, written from this project's callers.
package com.klg.jclass.higrid;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;

/** Supplies the rowtip a grid shows while its vertical scrollbar is dragged. */
public interface GridScrollbarCallback {

    /** Returns the tip text for the row at the top of the view. */
    String setRowtipText(RowNode row, int rowNumber, Adjustable source);

    /** Sizes and places the tip component in the grid. */
    void positionRowtip(Container gridControl, Component display);
}
