// Small stand-in for the outside grid library's data-model listener, written from this project's callers.
package com.klg.jclass.datasource;

/** Told by a data model that its rows changed. */
public interface DataModelListener {

    /** @param requery true when all rows were re-read, so views show them anew (all collapsed). */
    void dataChanged(boolean requery);
}
