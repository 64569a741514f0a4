// A small stand-in for the outside table component library class JCSelectEvent, written from this
// project's callers (com.taldatec.notepad.Notepad, com.taldatec.common.table.FlexListTable).
package com.klg.jclass.table;

import java.util.EventObject;

/**
 * Tells a select listener that the row selection of a table changed.
 */
public class JCSelectEvent extends EventObject {

    public JCSelectEvent(Object source) {
        super(source);
    }
}
