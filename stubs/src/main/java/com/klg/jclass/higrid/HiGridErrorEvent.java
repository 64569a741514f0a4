// Small stand-in for the outside grid library's HiGridErrorEvent, written from this project's callers.
package com.klg.jclass.higrid;

/** Sent when a grid met an error. */
public class HiGridErrorEvent extends java.util.EventObject {

    private Exception exception;

    public HiGridErrorEvent(Object source, Exception exception) {
        super(source);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
