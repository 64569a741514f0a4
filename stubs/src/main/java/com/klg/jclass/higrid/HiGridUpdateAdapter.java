// Small stand-in for the outside grid library's HiGridUpdateAdapter, written from this project's callers.
package com.klg.jclass.higrid;

public class HiGridUpdateAdapter implements HiGridUpdateListener {

    public void afterCreateRow(HiGridUpdateEvent e) {
    }
}
