// Small stand-in for the outside grid library's HeaderFormat, written from this project's callers.
package com.klg.jclass.higrid;

import java.util.Vector;

/** The format of a table's header row; it shares the data cell formats of the record rows. */
public class HeaderFormat extends RowFormat {

    HeaderFormat(Vector dataFormats) {
        super(dataFormats);
    }
}
