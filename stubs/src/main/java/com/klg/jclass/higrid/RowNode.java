// Small stand-in for the outside grid library's RowNode, written from this project's callers.
package com.klg.jclass.higrid;

import com.klg.jclass.datasource.DataTableModel;

/** A row shown by a grid: a header row of a table (bookmark -1) or a record row. */
public class RowNode {

    DataTableModel table;
    long bookmark;
    RowFormat rowFormat;
    int level;
    boolean expanded;
    boolean selected;
    /** On header rows: the column the table's rows are sorted by, or null. */
    String sortColumn;
    boolean ascending;

    RowNode(DataTableModel table, long bookmark, RowFormat rowFormat, int level) {
        this.table = table;
        this.bookmark = bookmark;
        this.rowFormat = rowFormat;
        this.level = level;
    }

    public DataTableModel getDataTableModel() {
        return table;
    }

    public long getBookmark() {
        return bookmark;
    }

    public RowFormat getRowFormat() {
        return rowFormat;
    }

    public boolean isSelected() {
        return selected;
    }
}
