// Small stand-in for the outside grid library's interface HiGridErrorListener, written from this project's callers.
package com.klg.jclass.higrid;

public interface HiGridErrorListener {

    void processError(HiGridErrorEvent e);
}
