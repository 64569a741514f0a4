/*
 * Compiles the MIB files named from the fourth argument on into the repository directory; a parse
 * error is printed for each failing file and compiling goes on with the next. It then prints the
 * five IF-MIB instances of OIDS with their VALUES through a MIBTextFormat given the module regex.
 * Next it parses one instance name back to numbers. Last, a SearchRepository over all stored
 * modules prints each object whose name the search regex matches. The repository must be opened
 * before modules are added.
 */
package com.taldatec.smi.examples;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.util.Regex;

import java.io.File;
import java.text.ParseException;

import org.snmp4j.clt.BrowserOut;
import org.snmp4j.clt.MIBTextFormat;
import org.snmp4j.clt.SearchRepository;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

/**
 * Compiles MIB files into a repository, formats some IF-MIB instances with their values, parses
 * an instance name back to numbers and lists the objects whose names match a regex.
 */
public class FormatOIDs
{
  /** ifType, ifDescr, ifPhysAddress, ifAdminStatus and ifLastChange of interface 3. */
  private static final String[] OIDS = {
    "1.3.6.1.2.1.2.2.1.3.3", "1.3.6.1.2.1.2.2.1.2.3", "1.3.6.1.2.1.2.2.1.6.3",
    "1.3.6.1.2.1.2.2.1.7.3", "1.3.6.1.2.1.2.2.1.9.3" };
  /**
   * Each value goes with the OID at the same index in OIDS, so both arrays must keep the same
   * length and order.
   */
  private static final Variable[] VALUES = {
    new Integer32(6), new OctetString("eth0".getBytes()),
    new OctetString(new byte[] { 0, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e }), new Integer32(1),
    new TimeTicks(8640123) };

  public static void main(String[] args) throws Exception
  {
    // The repository directory, two regexes and at least one MIB file are needed; MIB files start
    // at index 3.
    if (args.length < 4) {
      System.out.println("Usage: FormatOIDs <repositoryDir> <moduleRegex> <searchRegex> " +
                         "<mibFile>...");
      System.exit(1);
    }
    DefaultRepositoryManager repMan = new DefaultRepositoryManager();
    repMan.open(new File(args[0]));
    for (int i=3; i<args.length; i++) {
      try {
        repMan.addModules(new File(args[i]));
      }
      catch (SMIParseException pex) {
        // Reporting and going on means one bad file does not stop the others from being compiled.
        System.out.println(args[i] + ": " + DefaultRepositoryManager.getErrorText(pex));
      }
    }

    MIBTextFormat format =
        new MIBTextFormat(repMan, new MIBRepository(), new String[] { args[1] }, System.out);
    for (int i=0; i<OIDS.length; i++) {
      System.out.println(format.format(new OID(OIDS[i]), VALUES[i], true));
    }
    try {
      System.out.println("IF-MIB:ifDescr.3 = " +
                         new ObjectID(format.parse("IF-MIB:ifDescr.3")));
    }
    catch (ParseException pex) {
      System.out.println(pex.getMessage());
    }

    // The callback below locks on this shared writer, so lines printed by concurrent found calls
    // do not interleave.
    final BrowserOut out = new BrowserOut(System.out);
    out.setPageSize(20);
    SearchRepository search =
        new SearchRepository(repMan, repMan.getModuleNames(), new Regex(args[2]),
                             new SearchRepository.SearchCallback() {
      public void found(MIBModule module, MIBObject object) {
        // called from several pool threads
        synchronized (out) {
          out.println(module.getModuleName() + "::" + object.getName());
        }
      }
    }, false);
    search.run();
    // Writes out whatever the writer still holds once the search has finished.
    out.flush();
  }
}
