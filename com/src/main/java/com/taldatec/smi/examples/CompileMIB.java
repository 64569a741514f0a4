/*
 * Command-line example that opens a repository directory, parses one MIB file into it, and prints
 * the names of the modules the file contained or the parser's errors.
 */
package com.taldatec.smi.examples;

import com.taldatec.smi.IModuleInfo;
import com.taldatec.smi.SMIRepositoryManager;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;

public class CompileMIB
{
  private SMIRepositoryManager repMan;

  public CompileMIB(String license, String licenseKey, String repositoryPath, String mibPath)
  {
    // An invalid license terminates the process inside this constructor.
    repMan = new SMIRepositoryManager(license, licenseKey);

    try {

      repMan.open(new File(repositoryPath));

      IModuleInfo[] modules = repMan.addModules(new File(mibPath));
      // a read-only manager stores nothing
      if (modules == null) {
        System.out.println("Could not compile " + mibPath + ": the repository is read-only");
        return;
      }

      System.out.print("Compiled " + mibPath + " successfully, it contains ");
      for (int i=0; i<modules.length; i++) {
        System.out.print(modules[i].getModuleName());
        if (i+1<modules.length) System.out.print(", ");
      }
      System.out.println();
    }
    catch (SMIParseException pex) {
      // A parse may fail with several collected errors, and each is printed numbered from 1.
      // Otherwise the single exception's own text is printed.
      if (pex.getErrorList() != null && pex.getErrorList().size() > 0) {
        for (int i=0; i<pex.getErrorList().size(); i++) {
          SMIParseException p = (SMIParseException)pex.getErrorList().get(i);
          System.out.println("#" + (i+1) + ": " + repMan.getErrorText(p));
        }
      }
      else {
        System.out.println(repMan.getErrorText(pex));
      }
    }
    catch (Exception ex) {
      System.out.println(ex.getMessage());
    }
  }

  public static void main(String[] args)
  {
    // With fewer than four arguments the program prints its usage and exits with status 1.
    if (args.length < 4) {
      System.out.println("Usage: CompileMIB <license> <licenseKey> <repositoryPath> <mibFile>");
      System.exit(1);
    }

    new CompileMIB(args[0], args[1], args[2], args[3]);
  }
}
