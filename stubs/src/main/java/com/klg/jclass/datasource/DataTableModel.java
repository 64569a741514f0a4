// Small stand-in for the outside grid library's DataTableModel, written from this project's callers.
package com.klg.jclass.datasource;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A table of rows, each found by a bookmark that is unique among all tables. A row may have a
 * child table; the table carries user data by key.
 */
public class DataTableModel {

    private static long nextBookmark = 1;

    private MetaData metaData;
    private Vector bookmarks = new Vector();
    private Vector rows = new Vector();
    private Hashtable tables = new Hashtable();
    private Hashtable userData = new Hashtable();

    public DataTableModel(MetaData metaData) {
        this.metaData = metaData;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    /** Appends a row of values in column order and returns its bookmark. */
    public long addRow(Object[] values) {
        Long bookmark = Long.valueOf(nextBookmark++);
        bookmarks.add(bookmark);
        rows.add(values);
        return bookmark.longValue();
    }

    public int getRowCount() {
        return rows.size();
    }

    public long getBookmark(int rowIndex) {
        return ((Long) bookmarks.get(rowIndex)).longValue();
    }

    /** Returns the index of the row with the bookmark, or -1. */
    public int getRowIndex(long bookmark) {
        return bookmarks.indexOf(Long.valueOf(bookmark));
    }

    public Object getResultData(long bookmark, String column) throws DataModelException {
        int row = getRowIndex(bookmark);
        String[] columns = metaData.getColumns();
        for (int i = 0; row >= 0 && i < columns.length; i++) {
            if (columns[i].equals(column)) {
                return ((Object[]) rows.get(row))[i];
            }
        }
        throw new DataModelException("No value at row " + bookmark + ", column " + column);
    }

    /** Returns the child table of the row, or null. */
    public DataTableModel getTable(long bookmark) {
        return (DataTableModel) tables.get(Long.valueOf(bookmark));
    }

    /** Returns the child table of the row if it has the given meta data, otherwise null. */
    public DataTableModel getTable(long bookmark, MetaData meta) {
        DataTableModel t = getTable(bookmark);
        return (t != null && t.metaData == meta) ? t : null;
    }

    /** Sets (replaces) the child table of the row. */
    public void setTable(long bookmark, DataTableModel table) {
        tables.put(Long.valueOf(bookmark), table);
    }

    public Object getUserData(String key) {
        return userData.get(key);
    }

    public void setUserData(String key, Object value) {
        userData.put(key, value);
    }
}
