package com.taldatec.common.table;

import javax.swing.JTable;

/**
 * Helpers for FlexListTables.
 */
public class TableUtils {

    /**
     * Returns the data source index of the first selected row, or -1 when no row is selected.
     */
    public static int getFirstSelectedRow(FlexListTable table) {
        JTable t = table.getTable();
        int row = t.getSelectionModel().getMinSelectionIndex();
        return (row < 0) ? -1 : t.convertRowIndexToModel(row);
    }
}
