package com.taldatec.common;

import com.taldatec.common.table.FlexListTable;
import com.klg.jclass.table.data.JCVectorDataSource;

import javax.swing.table.TableRowSorter;

/**
 * Sorts the rows of a table by a column when its header is clicked. The data source keeps its
 * order; only the view is sorted.
 */
public class TableSorter {

    private TableRowSorter sorter;

    public TableSorter(FlexListTable table, JCVectorDataSource data) {
        sorter = new TableRowSorter(data);
        table.getTable().setRowSorter(sorter);
    }
}
