// Small stand-in for the outside grid library's meta data, written from this project's callers.
package com.klg.jclass.datasource;

import java.util.Vector;

/** Describes a table: its column names and the meta data of its rows' child tables. */
public class MetaData {

    private String[] columns;
    private Vector children = new Vector();

    public MetaData(String[] columns) {
        this.columns = columns;
    }

    public String[] getColumns() {
        return columns;
    }

    public void addChild(MetaData child) {
        children.add(child);
    }

    /** Returns the MetaData of the child tables. */
    public Vector getChildren() {
        return children;
    }
}
