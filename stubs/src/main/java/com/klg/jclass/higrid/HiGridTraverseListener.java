// Small stand-in for the outside grid library's interface HiGridTraverseListener, written from this project's callers.
package com.klg.jclass.higrid;

public interface HiGridTraverseListener {

    void afterTraverse(HiGridTraverseEvent e);
}
