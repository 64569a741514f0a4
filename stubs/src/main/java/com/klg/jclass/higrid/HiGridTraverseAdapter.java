// Small stand-in for the outside grid library's HiGridTraverseAdapter, written from this project's callers.
package com.klg.jclass.higrid;

public class HiGridTraverseAdapter implements HiGridTraverseListener {

    public void afterTraverse(HiGridTraverseEvent e) {
    }
}
