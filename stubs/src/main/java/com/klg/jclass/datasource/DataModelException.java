// Small stand-in for the outside grid library's DataModelException, written from this project's callers.
package com.klg.jclass.datasource;

/** A failure of a data model, possibly wrapping the exception that caused it. */
public class DataModelException extends Exception {

    private Exception wrapped;

    public DataModelException(String message) {
        super(message);
    }

    public DataModelException(Exception wrapped) {
        super(wrapped.getMessage(), wrapped);
        this.wrapped = wrapped;
    }

    /** Returns the wrapped exception, or null. */
    public Exception getWrappedException() {
        return wrapped;
    }
}
