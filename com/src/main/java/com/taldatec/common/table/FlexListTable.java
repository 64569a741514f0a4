package com.taldatec.common.table;

import com.klg.jclass.table.JCTable;

/**
 * A list table: one record per row.
 */
public class FlexListTable extends JCTable {
}
