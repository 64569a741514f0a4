// Small stand-in for the outside grid library's interface HiGridUpdateListener, written from this project's callers.
package com.klg.jclass.higrid;

public interface HiGridUpdateListener {

    void afterCreateRow(HiGridUpdateEvent e);
}
