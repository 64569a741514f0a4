// Small stand-in for the outside grid library's HiGridFormatNodeAdapter, written from this project's callers.
package com.klg.jclass.higrid;

public class HiGridFormatNodeAdapter implements HiGridFormatNodeListener {

    public void beforeCreateFormatNodeContents(HiGridFormatNodeEvent e) {
    }
}
