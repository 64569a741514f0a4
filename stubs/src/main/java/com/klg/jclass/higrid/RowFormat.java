// Small stand-in for the outside grid library's RowFormat, written from this project's callers.
package com.klg.jclass.higrid;

import java.util.Vector;

/** The format of a kind of row: the indicator cell (the expand box) and the data cells. */
public class RowFormat {

    private Vector indicatorFormats = new Vector();
    private Vector dataFormats;

    RowFormat(Vector dataFormats) {
        this.dataFormats = dataFormats;
        indicatorFormats.add(new CellFormat(null, null, 10));
    }

    /** Returns the CellFormat of the indicator cell. */
    public Vector getIndicatorFormats() {
        return indicatorFormats;
    }

    /** Returns the CellFormats of the data cells. */
    public Vector getDataFormats() {
        return dataFormats;
    }
}
