// Small stand-in for the outside grid library's data-model type, written from this project's callers.
package com.klg.jclass.datasource;

/** A tree of tables: the root table's rows may each have a child table. */
public interface DataModel {

    DataTableModel getTable();
}
