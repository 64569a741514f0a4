// Small stand-in for the outside grid library's HiGridFormatNodeEvent, written from this project's callers.
package com.klg.jclass.higrid;

/** Sent before a grid creates the formats of a node of its format tree. */
public class HiGridFormatNodeEvent extends java.util.EventObject {

    public HiGridFormatNodeEvent(Object source) {
        super(source);
    }
}
