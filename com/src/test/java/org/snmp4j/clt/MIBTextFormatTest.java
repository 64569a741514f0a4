/*
 * Compiles the TEST-MIB resource into a repository and checks that MIBTextFormat turns numeric
 * instance OIDs and SNMP values into MIB names and enum labels and parses them back. The second
 * test covers cases where the MIB gives no help: no repository manager, an incomplete index,
 * unknown OIDs, unknown names and unknown labels.
 */
package org.snmp4j.clt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.ParseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;

public class MIBTextFormatTest {

  /** tEntry of TEST-MIB, indexed by { tIndex Integer32, tName OCTET STRING }. */
  static final String ENTRY = "1.3.6.1.4.1.99999.1.1";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Compiles TEST-MIB into a new repository; LENIENT because the module imports nothing. */
  static DefaultRepositoryManager compile(TemporaryFolder folder) throws Exception {
    DefaultRepositoryManager repMan = new DefaultRepositoryManager();
    repMan.verbose = false;
    // Each call opens the repository in a fresh temporary folder, so tests never share compiled
    // modules.
    repMan.open(folder.newFolder());
    repMan.setOptions(DefaultRepositoryManager.LENIENT);
    // The MIB source is looked up next to this class on the classpath, and toURI turns the
    // resource URL into a File.
    repMan.addModules(new File(MIBTextFormatTest.class.getResource("TEST-MIB.mib").toURI()));
    return repMan;
  }

  @Test
  public void formatsAndParsesInstancesAndValues() throws Exception {
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    MIBTextFormat f = new MIBTextFormat(compile(folder), new MIBRepository(),
                                        new String[] { "TEST-.*" }, new PrintStream(log));
    // Building the formatter is expected to load the modules matching the pattern and report
    // TEST-MIB on the log stream.
    assertEquals("MIB 'TEST-MIB' loaded successfully", log.toString().trim());
    OID state = new OID(ENTRY + ".3.5.4.101.116.104.48");
    assertEquals("tState.5.eth0 = down(2)", f.format(state, new Integer32(2), true));
    // With false, only the value is expected, without the instance name, and the two bytes show as
    // hex 00:1a.
    assertEquals("00:1a", f.format(new OID(ENTRY + ".4.5.4.101.116.104.48"),
                                   new OctetString(new byte[] { 0, 0x1a }), false));
    // Parsing takes the index as numbers and must give back the same OID as above.
    assertArrayEquals(state.getValue(), f.parse("TEST-MIB:tState.5.4.101.116.104.48"));
    // The label down of tState's enumeration parses to its number 2.
    assertEquals(2, ((Integer32)f.parse(state, "down")).getValue());
  }

  @Test
  public void fallsBackWhereTheMIBDoesNotHelp() throws Exception {
    MIBRepository rep = new MIBRepository();
    MIBTextFormat f = new MIBTextFormat(compile(folder), rep, new String[] { "TEST-MIB" },
                                        System.out);
    // without a repository manager, a module prefix loads nothing
    assertArrayEquals(new OID(ENTRY + ".3.5").getValue(),
                      new MIBTextFormat(null, rep, null, System.out).parse("TEST-MIB:tState.5"));
    // an index part too short for both indexes keeps its numbers
    assertEquals("tState.5", f.format(new OID(ENTRY + ".3.5").getValue()));
    // unknown OIDs: numbers, and the value by its class alone
    assertEquals("1.2.3 = 0:00:01.00", f.format(new OID("1.2.3"), new TimeTicks(100), true));
    // For an OID the MIB does not know, parsing a value is expected to give null rather than a
    // guessed type.
    assertEquals(null, f.parse(new OID("1.2.3"), "1"));
    try {
      f.parse("TEST-MIB:tNothing.1");
      fail();
    }
    catch (ParseException expected) {
    }
    try {
      // sideways is not one of tState's labels, so parsing it must throw.
      f.parse(new OID(ENTRY + ".3.1.0"), "sideways");
      fail();
    }
    catch (ParseException expected) {
    }
  }
}
