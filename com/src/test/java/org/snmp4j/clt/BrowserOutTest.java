/*
 * Drives BrowserOut, which prompts after a page of lines and reads a line from System.in. Each
 * case swaps System.in for one typed newline and checks whether that newline was consumed.
 */
package org.snmp4j.clt;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;

public class BrowserOutTest {

  /**
   * System.in is global, so the original is kept here and restored after each test.
   */
  private final InputStream stdin = System.in;

  @After
  public void restoreStdin() {
    System.setIn(stdin);
  }

  /** Prints n lines at the page size and returns how much of the typed input is left. */
  private int printLines(int pageSize, int n, ByteArrayOutputStream sink) {
    ByteArrayInputStream typed = new ByteArrayInputStream("\n".getBytes());
    System.setIn(typed);
    BrowserOut out = new BrowserOut(sink);
    out.setPageSize(pageSize);
    for (int i = 0; i < n; i++) {
      out.println("line " + i);
    }
    out.flush();
    // 1 means the newline was never read, and 0 means a prompt consumed it.
    return typed.available();
  }

  @Test
  public void fifthLineOfPageFivePromptsAndReadsALine() {
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    assertEquals(1, printLines(5, 4, sink));
    assertEquals(-1, sink.toString().indexOf("Press <Enter>"));
    sink.reset();
    // At page size 5 the fifth line triggers the prompt, which ends the output.
    assertEquals(0, printLines(5, 5, sink));
    assertEquals(true, sink.toString().endsWith("Press <Enter> to continue..."));
  }

  @Test
  public void pageSizesBelowFiveNeverPrompt() {
    // Sizes 4 and 0 print all twelve lines without prompting or reading input.
    for (int size : new int[] {4, 0}) {
      ByteArrayOutputStream sink = new ByteArrayOutputStream();
      assertEquals(1, printLines(size, 12, sink));
      assertEquals(-1, sink.toString().indexOf("Press"));
    }
  }
}
