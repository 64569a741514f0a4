// Small stand-in for the outside grid library's RecordFormat, written from this project's callers.
package com.klg.jclass.higrid;

import java.util.Vector;

/** The format of a table's record rows. */
public class RecordFormat extends RowFormat {

    RecordFormat(Vector dataFormats) {
        super(dataFormats);
    }
}
