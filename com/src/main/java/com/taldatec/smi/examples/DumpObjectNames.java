/*
 * Command-line example that parses every file under a directory tree into an in-memory
 * SMIRepository and prints each object's name and OID. run first reads only module headers to map
 * module names to files. It then sorts the headers so that imported modules come before their
 * importers, and parses each file with this object as the ImportModuleListener. importModule
 * answers import requests either from a cache of modules already parsed in this run or by parsing
 * the declaring file again.
 */
package com.taldatec.smi.examples;

import com.taldatec.smi.IModule;
import com.taldatec.smi.IModuleInfo;
import com.taldatec.smi.IModuleInfoSorter;
import com.taldatec.smi.IObject;
import com.taldatec.smi.IRepository;
import com.taldatec.smi.SMIRepository;
import com.taldatec.smi.SMIRepositoryManager;
import com.taldatec.smi.event.ImportModuleEvent;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DumpObjectNames
    implements ImportModuleListener
{
  private SMIRepositoryManager repMan;
  private String mibFileDir;
  private boolean useCache = false;
  /**
   * Maps module name to parsed module; filled only when useCache is true.
   */
  private Hashtable moduleHash = new Hashtable();
  /**
   * Maps module name to the file that declares it; built in run and read by importModule.
   */
  private Hashtable moduleFiles = new Hashtable();

  // stuff for ImportModuleListener
  private static int moduleID = 1;

  public DumpObjectNames(String license, String licenseKey, String mibFileDir, String cache)
  {
    // Boolean.valueOf yields true only for the text true in any letter case, and anything else
    // disables the cache.
    useCache = Boolean.valueOf(cache).booleanValue();

    repMan = new SMIRepositoryManager(license, licenseKey);

    this.mibFileDir = mibFileDir;
  }

  public void run()
  {
    File f = new File(mibFileDir);

    Vector v = getSubtree(f);

    Vector moduleInfos = new Vector();
    Vector files = new Vector();

    Enumeration en = v.elements();
    while (en.hasMoreElements()) {
      f = (File)en.nextElement();
      try {
        IModuleInfo[] mi = repMan.getModuleInfo(f);
        for (int i=0; i<mi.length; i++) {
          moduleInfos.addElement(mi[i]);
          // If two files declare the same module name, the file visited later replaces the earlier
          // mapping.
          moduleFiles.put(mi[i].getModuleName(), f);
        }
        files.addElement(f);
      }
      catch (Exception ex) {
        // A file that fails the header read is reported and left out of the sort.
        System.err.println("Error in file " + f.getPath() + ": " + ex.toString());
      }
    }

    //get all infos
    IModuleInfo[] infoList = new IModuleInfo[moduleInfos.size()];
    moduleInfos.copyInto(infoList);

    //sort them topologically
    IModuleInfoSorter sorter = new IModuleInfoSorter(infoList);
    // An unresolved import is reported, and the run goes on with whatever order the sorter
    // returns.
    if (!sorter.sort()) {
      System.err.println("Could not resolve all imports!");
    }
    infoList = sorter.getSortedList();

    SMIRepository repository = new SMIRepository();
    for (int i=0; i<infoList.length; i++) {
      try {
        f = (File)moduleFiles.get(infoList[i].getModuleName());

        if (f != null) {
          FileInputStream fis = new FileInputStream(f);
          IModule[] modules;
          try {
            // Throws on parse errors, and the finally block closes the stream either way.
            modules = repMan.getModules(fis, this);
          }
          finally {
            fis.close();
          }
          for (int j=0; j<modules.length; j++) {
            // Because files are parsed in sorted order, a module imported by a later file is
            // already cached when that file's import request arrives, provided the sort succeeded.
            if (useCache) moduleHash.put(modules[j].getModuleName(), modules[j]);
            repository.addObject(modules[j]);
            Enumeration moduleObjects = modules[j].objects();
            while (moduleObjects.hasMoreElements()) {
              repository.addObject((IObject)moduleObjects.nextElement());
            }
          }
          repository.structureChanged();
        }
      }
      catch (SMIParseException pex) {
        System.out.println("Errors of " + infoList[i].getModuleName() + ":");
        if (pex.getErrorList() != null && pex.getErrorList().size() > 0) {
          for (int j=0; j<pex.getErrorList().size(); j++) {
            SMIParseException p = (SMIParseException)pex.getErrorList().get(j);
            System.out.println("#" + (j+1) + ": " + repMan.getErrorText(p));
          }
        }
        else {
          System.out.println(repMan.getErrorText(pex));
        }
      }
      catch (Exception ex) {
        System.out.println(ex.getMessage());
        ex.printStackTrace();
      }
    }

    dumpRepository(repository);
  }

  private static void dumpRepository(IRepository repository)
  {
    try {
      // The returned Vector holds the object class at index 0 and the instance suffix at index 1.
      // Any exception, including a failed lookup, is reported as the object being absent.
      Vector v = repository.getObjectClassOID("sysDescr.0");
      System.out.println("Resolved OID 'sysDescr.0': class=" + v.elementAt(0) + ", instance suffix=" + v.elementAt(1));
    }
    catch (Exception ex) {
      System.out.println("MIB modules do not include sysDescr.0!");
    }

    Enumeration en = repository.objects();
    while (en.hasMoreElements()) {
      IObject o = (IObject)en.nextElement();
      System.out.println(o.getName() + " = " + o.getPrintableOid());
    }
  }

  /**
   * The counter is static, so it is shared by all instances and grows on every call. freeModuleID
   * does nothing, so numbers are never reused.
   */
  public Integer createModuleID(String moduleName)
  {
    return new Integer(moduleID++);
  }

  public void freeModuleID(Integer id, String moduleName)
  {
  }

  public void importModule(ImportModuleEvent e)
  {
    if (useCache) {
      // On a cache miss the event is left without objects.
      IModule m = (IModule)moduleHash.get(e.getModuleName());
      if (m != null) {
        Vector v = m.getObjectsVector();
        IObject[] objs = new IObject[v.size()];
        v.copyInto(objs);
        e.setObjects(objs);
      }
    }
    else {
      File f = (File)moduleFiles.get(e.getModuleName());
      if (f != null) {
        try {
          FileInputStream fis = new FileInputStream(f);
          IModule[] modules;
          try {
            // Parsing the file again passes this listener, so that file's own imports are resolved
            // the same way, recursively.
            modules = repMan.getModules(fis, this);
          }
          finally {
            fis.close();
          }
          for (int i=0; i<modules.length; i++) {
            // A file may declare several modules, and only the one whose name matches the request
            // supplies objects.
            if (modules[i].getModuleName().equals(e.getModuleName())) {
              IObject[] objs = new IObject[modules[i].size()];
              modules[i].getObjectsVector().copyInto(objs);
              e.setObjects(objs);
              return;
            }
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the plain files of the directory first, then the contents of each subdirectory
   * depth-first. A path that is not a directory yields an empty Vector.
   */
  public static Vector getSubtree(File directory)
  {
    if (directory.isDirectory()) {
      File[] files = directory.listFiles(new FileFilter() {
        public boolean accept(File f) {
          if (!f.isDirectory()) return true;
          return false;
        }
      });
      File[] dirs = directory.listFiles(new FileFilter() {
        public boolean accept(File f) {
          if (f.isDirectory()) return true;
          return false;
        }
      });

      Vector v = new Vector(files.length, 10);
      for (int i=0; i<files.length; i++) v.addElement(files[i]);
      for (int i=0; i<dirs.length; i++) v.addAll(getSubtree(dirs[i]));
      return v;
    }
    return new Vector();
  }

  public static void main(String[] args)
  {
    if (args.length < 4) {
      System.out.println("Usage: DumpObjectNames <license> <licenseKey> <mibFileDir> <useCache>");
      System.out.println("where: <useCache>   is \"true\" or \"false\"");
      System.out.println("       <mibFileDir> is a directory containing SMIv1/v2 MIB files.");
      System.exit(1);
    }

    DumpObjectNames dumpObjectNames = new DumpObjectNames(args[0], args[1], args[2], args[3]);
    dumpObjectNames.run();
  }
}
