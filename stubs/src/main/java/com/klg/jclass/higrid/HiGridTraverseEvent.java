// Small stand-in for the outside grid library's HiGridTraverseEvent, written from this project's callers.
package com.klg.jclass.higrid;

/** Sent after the current row of a grid moved. */
public class HiGridTraverseEvent extends java.util.EventObject {

    public HiGridTraverseEvent(Object source) {
        super(source);
    }
}
