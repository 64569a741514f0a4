/*
 * Runs SearchRepository over the compiled TEST-MIB and checks which objects a regular expression
 * finds. The expression is matched against object names or against each object's SMI text. The
 * second test checks the status a search reports when a listed module cannot be loaded.
 */
package org.snmp4j.clt;

import static org.junit.Assert.assertEquals;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.Regex;

import java.util.Collections;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchRepositoryTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Collects each hit as module::name and checks the status after run. It returns the hits sorted,
   * so the expected text does not depend on the order of the callbacks.
   */
  private String search(String[] modules, String regex, boolean bySMI, int status)
      throws Exception {
    DefaultRepositoryManager repMan = MIBTextFormatTest.compile(folder);
    final Vector hits = new Vector();
    SearchRepository s = new SearchRepository(repMan, modules, new Regex(regex),
                                              new SearchRepository.SearchCallback() {
      public void found(MIBModule module, MIBObject object) {
        hits.add(module.getModuleName() + "::" + object.getName());
      }
    }, bySMI);
    s.run();
    assertEquals(status, s.getStatus());
    Collections.sort(hits);
    return hits.toString();
  }

  @Test
  public void findsByNameAndBySMIText() throws Exception {
    String[] modules = { "TEST-MIB" };
    assertEquals("[TEST-MIB::tAddr, TEST-MIB::tState]",
                 search(modules, "Addr|State", false, 0));
    assertEquals("[TEST-MIB::tState]", search(modules, "up\\(1\\)", true, 0));
    assertEquals("[TEST-MIB::tState]", search(modules, "::= \\{ tEntry 3 \\}", true, 0));
    // The enum label appears only in the SMI text, so a search by name finds nothing.
    assertEquals("[]", search(modules, "up\\(1\\)", false, 0));
  }

  @Test
  public void moduleThatCannotBeLoadedSetsStatusOne() throws Exception {
    // The unloadable module sets status 1, yet the search still reports hits in the module after
    // it.
    assertEquals("[TEST-MIB::tIndex]",
                 search(new String[] { "NO-SUCH-MIB", "TEST-MIB" }, "Index", false, 1));
  }
}
