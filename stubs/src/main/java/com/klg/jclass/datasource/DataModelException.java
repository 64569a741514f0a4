// Small stand-in for the outside grid library's DataModelException, written from this project's callers.
package com.klg.jclass.datasource;

/** A failure of a data model. */
public class DataModelException extends Exception {

    public DataModelException(String message) {
        super(message);
    }

    /** Returns the wrapped exception: this stand-in wraps none, so null. */
    public Exception getWrappedException() {
        return null;
    }
}
