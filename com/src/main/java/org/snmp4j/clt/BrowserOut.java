package org.snmp4j.clt;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The <code>BrowserOut</code> class extends a <code>PrintStream</code> with
 * the ability to break the output in the given page size and then prompt
 * for <code>Enter</code>.
 */
public class BrowserOut extends PrintStream {
  private int rowCount = 0;
  private int pageSize = 0;
  private String continueText = "Press <Enter> to continue...";

  /**
   * Lines are counted only by println() and println(String); print calls and other println
   * overloads never advance the page count.
   */
  public BrowserOut(OutputStream outStream) {
    super(outStream);
  }

  public void setPageSize(int size) {
    pageSize = size;
  }
  public int getPageSize() {
    return pageSize;
  }

  public void println(String x) {
    super.println(x);
    rowCount++;
    // Paging is active only for a page size of 5 or more, so the default of 0 never prompts.
    if ((pageSize >= 5) && (rowCount >= pageSize)) prompt();
  }

  private void prompt() {
    synchronized(this) {
      super.println(); // new line first
      super.print(continueText);
      super.flush();
      try {
        // Blocks for at least one byte, then drains whatever is already buffered so the rest of
        // the typed line does not answer the next prompt.
        do {
          System.in.read();
        } while (System.in.available() > 0);
      }
      catch (Exception ex) {}
      // Subtracting rather than zeroing keeps any surplus rows toward the next page.
      rowCount -= pageSize;
    }
  }

  public void println() {
    super.println();
    rowCount++;
    if ((pageSize >= 5) && (rowCount >= pageSize)) prompt();
  }

}
