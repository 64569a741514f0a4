// A small stand-in for the outside table component library interface JCSelectListener, written
// from this project's callers (com.taldatec.notepad.Notepad).
package com.klg.jclass.table;

import java.util.EventListener;

/**
 * Receives the row selection changes of a JCTable: beforeSelect, select and afterSelect are called
 * in this order for each change.
 */
public interface JCSelectListener extends EventListener {

    void beforeSelect(JCSelectEvent e);

    void select(JCSelectEvent e);

    void afterSelect(JCSelectEvent e);
}
