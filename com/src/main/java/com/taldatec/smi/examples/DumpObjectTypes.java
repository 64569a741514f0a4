/*
 * Command-line example that prints the name, OID, access, status and syntax of every object type
 * in one stored module. A directory path is opened as the repository. Any other path is treated as
 * a zip or jar archive: instead of opening it, the example registers itself as repository
 * listener, and readModule serves module reads from archive entries. Write and delete requests are
 * ignored.
 */
package com.taldatec.smi.examples;

import com.taldatec.smi.IModule;
import com.taldatec.smi.IObject;
import com.taldatec.smi.IObjectType;
import com.taldatec.smi.SMIRepositoryManager;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DumpObjectTypes
    implements RepositoryListener
{
  private SMIRepositoryManager repMan;
  private File repositoryFile;

  public DumpObjectTypes(String license, String licenseKey, String repositoryPath, String moduleName)
  {
    repMan = new SMIRepositoryManager(license, licenseKey);

    try {
      repositoryFile = new File(repositoryPath);

      if (repositoryFile.isDirectory()) {
        repMan.open(repositoryFile);
      }
      else {
        // No directory is opened in this case, so module text comes only through the readModule
        // callback that the manager relays.
        repMan.addRepositoryListener(this);
      }

      IModule module = repMan.getModule(moduleName);

      // Only IObjectType instances are printed, and other objects in the module are skipped.
      Enumeration en = module.objectsByOid().elements();
      while (en.hasMoreElements()) {
        IObject o = (IObject)en.nextElement();
        if (o instanceof IObjectType) {
          IObjectType ot = (IObjectType)o;
          System.out.println(ot.getName() + " = " + ot.getPrintableOid() + "; " + ot.getAccess() + "; " + ot.getStatus() + "; " + ot.getSyntaxDef().getSyntax());
        }
      }
    }
    catch (IOException ex) {
      System.out.println(ex.getMessage());
    }
    
  }
  
  public static void main(String[] args)
  {
    if (args.length < 4) {
      System.out.println("Usage: DumpObjectTypes <license> <licenseKey> <repositoryPath> <moduleName>");
      System.exit(1);
    }

    new DumpObjectTypes(args[0], args[1], args[2], args[3]);
  }

  public void writeModule(RepositoryEvent event)
  {
  }

  public void deleteModule(RepositoryEvent event)
  {
  }

  /**
   * Supplies a module's text from the archive entry named exactly after the module. Without such
   * an entry, or on an I/O error, the event's stream stays null.
   */
  public void readModule(RepositoryEvent event)
  {
    try {
      ZipFile rep;
      // Paths ending in .jar in any letter case open as JarFile and all others as ZipFile; both
      // are read the same way here.
      if (repositoryFile.getPath().toUpperCase().endsWith(".JAR")) {
        rep = new JarFile(repositoryFile);
      }
      else {
        rep = new ZipFile(repositoryFile);
      }

      try {
        ZipEntry entry = rep.getEntry(event.getModuleName());
        // The entry is read at once, so that the archive can be closed.
        if (entry != null) {
          event.setInputStream(new ByteArrayInputStream(rep.getInputStream(entry).readAllBytes()));
        }
      }
      finally {
        rep.close();
      }
    }
    catch (IOException iox) {
      System.err.print("Could not open repository '" + repositoryFile.getPath() + "' to load MIB module: " + event.getModuleName());
    }
  }

  /**
   * Lists every entry name in the archive, directory entries included, or returns null if the
   * archive cannot be opened or read.
   */
  public String[] listModuleNames()
  {
    try {
      ZipFile rep;
      if (repositoryFile.getPath().toUpperCase().endsWith(".JAR")) {
        rep = new JarFile(repositoryFile);
      }
      else {
        rep = new ZipFile(repositoryFile);
      }

      List names = new ArrayList();
      ZipEntry entry;
      Enumeration en = rep.entries();
      while (en.hasMoreElements()) {
        entry = (ZipEntry)en.nextElement();
        names.add(entry.getName());
      }
      rep.close();

      return (String[])names.toArray(new String[names.size()]);
    }
    catch (IOException iox) {
      System.err.print("Could not open repository '" + repositoryFile.getPath() + "': " + iox.getMessage());
    }
    return null;
  }
}
