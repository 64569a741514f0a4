// A small stand-in for the outside table component library class JCVectorDataSource, written from
// this project's callers (com.taldatec.notepad.Notepad, com.taldatec.common.TableSorter).
package com.klg.jclass.table.data;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table data kept in Vectors: one Vector of cells and one row label per row.
 */
public class JCVectorDataSource extends AbstractTableModel {

    private Vector rows = new Vector();
    private Vector rowLabels = new Vector();
    private String[] columnLabels = new String[0];
    private int numColumns;

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        fireTableStructureChanged();
    }

    public int getNumColumns() {
        return numColumns;
    }

    /**
     * Cuts the rows to the given count or adds empty rows up to it.
     */
    public void setNumRows(int numRows) {
        rows.setSize(numRows);
        rowLabels.setSize(numRows);
        for (int i = 0; i < numRows; i++) {
            if (rows.get(i) == null) {
                rows.set(i, new Vector());
            }
        }
        fireTableDataChanged();
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setColumnLabels(String[] labels) {
        columnLabels = labels;
        fireTableStructureChanged();
    }

    /**
     * Inserts a row before rowIndex; an index past the last row (e.g. Integer.MAX_VALUE) appends.
     */
    public void addRow(int rowIndex, Object rowLabel, Vector cells) {
        int row = Math.min(rowIndex, rows.size());
        rows.insertElementAt(cells, row);
        rowLabels.insertElementAt(rowLabel, row);
        fireTableRowsInserted(row, row);
    }

    public Object getTableRowLabel(int row) {
        return rowLabels.get(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return numColumns;
    }

    public String getColumnName(int column) {
        return column < columnLabels.length ? columnLabels[column] : "";
    }

    public Object getValueAt(int row, int column) {
        Vector cells = (Vector)rows.get(row);
        return column < cells.size() ? cells.get(column) : null;
    }

    /**
     * Lets the table sort each column by its values.
     */
    public Class getColumnClass(int column) {
        return rows.size() > 0 && getValueAt(0, column) != null ?
            getValueAt(0, column).getClass() : Object.class;
    }
}
