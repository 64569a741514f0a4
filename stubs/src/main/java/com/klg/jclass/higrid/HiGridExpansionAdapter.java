// Small stand-in for the outside grid library's HiGridExpansionAdapter, written from this project's callers.
package com.klg.jclass.higrid;

/** Receives the expansion events of a grid; subclasses override what they need. */
public class HiGridExpansionAdapter {

    public void afterExpandRow(HiGridExpansionEvent e) {
    }

    public void afterCollapseRow(HiGridExpansionEvent e) {
    }
}
