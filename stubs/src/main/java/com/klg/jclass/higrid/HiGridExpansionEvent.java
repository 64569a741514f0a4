// Small stand-in for the outside grid library's HiGridExpansionEvent, written from this project's callers.
package com.klg.jclass.higrid;

/** Sent after a row of a grid was expanded or collapsed. */
public class HiGridExpansionEvent extends java.util.EventObject {

    public HiGridExpansionEvent(Object source) {
        super(source);
    }
}
