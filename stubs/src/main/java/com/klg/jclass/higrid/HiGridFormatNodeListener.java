// Small stand-in for the outside grid library's interface HiGridFormatNodeListener, written from this project's callers.
package com.klg.jclass.higrid;

public interface HiGridFormatNodeListener {

    void beforeCreateFormatNodeContents(HiGridFormatNodeEvent e);
}
