/*
 * Wraps a DefaultRepositoryManager behind the IRepositoryManager interface, allowing use only
 * after a license check in the constructor and refusing module changes while the license leaves
 * the manager read-only. Most methods just delegate to the inner manager, while addModules,
 * addModule, getModules with a stream, removeModule and initialize return null, false or nothing
 * when read-only. The manager registers itself as the inner manager's repository listener. It
 * relays each read, write or delete request to its own listeners through a fresh event, then
 * copies the stream or deleted flag they set back into the inner event.
 */
package com.taldatec.smi;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.util.license.Validate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class SMIRepositoryManager
    implements IRepositoryManager, RepositoryListener
{
  /**
   * Inner manager that does the parsing and storage; the repository methods here forward to it.
   */
  private DefaultRepositoryManager repMan;
  /**
   * Starts true and becomes false only when validateLicense accepts a license whose first
   * decrypted byte is not 1.
   */
  private boolean readonly;
  private GregorianCalendar licenseExpiration;
  private byte licenseMode;

  /**
   * The license arrives as hex text and is decrypted with the key. A rejected license ends the
   * process after a ten-second pause, while any exception during the check, such as malformed hex,
   * ends it at once, so this constructor never returns on failure.
   */
  public SMIRepositoryManager(String license, String licenseKey)
  {
    repMan = new DefaultRepositoryManager();
    readonly = true;
    licenseExpiration = null;
    licenseMode = 0;

    try {
      byte[] lic = Validate.fromHexString(license);
      if (!validateLicense(lic, licenseKey.getBytes())) {
        try {
          Thread.sleep(10000);
        } catch (Exception ex) {}
        System.err.println("Invalid license, aborting!");
        System.exit(1);
      }
    } catch (Exception ex) {
      System.err.println("Invalid license, aborting!");
      System.exit(1);
    }

    repMan.verbose = false;
    repMan.addRepositoryListener(this);
  }

  /**
   * Accepts only when decryption yields at least seven bytes whose first two are 16 and 3, 1 and
   * 3, or 0 and 3. Bytes 4 to 6 hold the expiry as a year offset from 2000, a one-based month and
   * a day, and the month is reduced by one because GregorianCalendar months start at zero. Byte 3
   * is kept as licenseMode.
   */
  private boolean validateLicense(byte[] license, byte[] licenseKey)
  {
    byte[] lic = Validate.decrypt(license, new String(licenseKey).toCharArray());
    if (lic == null || lic.length < 7 ||
       (lic[0] != 16 || lic[1] != 3) &&
       (lic[0] != 1 || lic[1] != 3) &&
       (lic[0] != 0 || lic[1] != 3)) {
      return false;
    }

    // Read-only is lifted before the date check, but if that check then rejects, the constructor
    // exits anyway.
    if (lic[0] != 1) readonly = false;

    // an all-zero date means the license does not expire
    GregorianCalendar licGC = new GregorianCalendar(2000 + lic[4], lic[5] - 1, lic[6]);
    GregorianCalendar now = new GregorianCalendar();

    // The stored date is midnight of its day, so on the expiry day itself it already lies before
    // the current time and the license is rejected.
    if (lic[4] != 0 || lic[5] != 0 || lic[6] != 0) {
      if (licGC.getTime().before(now.getTime())) return false;
    }

    if (lic[4] == 0 && lic[5] == 0 && lic[6] == 0)
      this.licenseExpiration = null;
    else
      this.licenseExpiration = licGC;

    this.licenseMode = lic[3];

    return true;
  }

  public void open(File directory)
    throws IOException
  {
    repMan.open(directory);
  }

  public IModuleInfo[] addModules(File file)
    throws SMIParseException
  {
    // Read-only managers return null instead of module infos, so callers must test for null.
    if (readonly) return null;

    return repMan.addModules(file);
  }

  public void addModule(IModule module)
    throws IOException
  {
    if (readonly) return;

    MIBModule m;
    // Other IModule implementations are wrapped in a MIBModule, because saveModule is handed that
    // type.
    if (module instanceof MIBModule)
      m = (MIBModule)module;
    else
      m = new MIBModule(module);

    repMan.saveModule(m);
  }

  public IModule[] getModules(InputStream in, ImportModuleListener listener)
    throws SMIParseException
  {
    if (readonly) return null;

    // Parses the stream into a temporary repository, asking the listener to supply imported
    // modules, then copies the modules into an array in iterator order.
    MIBRepository rep = repMan.createRepository(in, listener);
    IModule[] ms = new IModule[rep.moduleCount()];
    int i = 0;
    for (Iterator modules = rep.modulesIterator(); modules.hasNext(); i++) {
      ms[i] = (IModule)modules.next();
    }
    return ms;
  }

  public void checkModules(InputStream in)
    throws SMIParseException
  {
    repMan.checkModules(in);
  }

  public IModuleInfo[] checkModules(InputStream in, boolean lenientSyntaxCheck)
    throws SMIParseException
  {
    return repMan.checkModules(in, lenientSyntaxCheck);
  }

  public IModuleInfo[] getModuleInfo(File file)
    throws SMIParseException
  {
    return repMan.getModuleInfo(file);
  }

  public IModuleInfo[] getModuleInfo(InputStream in, String name)
    throws SMIParseException
  {
    return repMan.getModuleInfo(in, name);
  }

  public IModuleInfo[] getModuleInfos()
    throws IOException
  {
    return repMan.getModuleInfos();
  }

  public boolean removeModule(String moduleName)
    throws IOException
  {
    if (readonly) return false;

    return repMan.removeModule(moduleName);
  }

  public void initialize()
    throws IOException
  {
    if (readonly) return;

    repMan.initialize();
  }

  public IModule[] getModules()
    throws IOException
  {
    return repMan.getModules();
  }

  public IModule getModule(String moduleName)
    throws IOException
  {
    return repMan.getModule(moduleName, true);
  }

  public String[] getModuleNames()
    throws IOException
  {
    return repMan.getModuleNames();
  }

  public IObject[] getObjects(String moduleName)
    throws IOException
  {
    return repMan.getObjects(moduleName);
  }

  public IObject[] getImportedObjects(String moduleName)
    throws IOException
  {
    return repMan.getImportedObjects(moduleName);
  }

  public IObject[] getImportedObjects(String moduleName, Hashtable moduleIDs)
    throws IOException
  {
    // The inner method takes the ID table before the module name, so the arguments are swapped
    // here.
    return repMan.getImportedObjects(moduleIDs, moduleName);
  }

  public boolean isReadOnly()
  {
    return readonly;
  }

  public String getErrorText(SMIParseException parseException)
  {
    return DefaultRepositoryManager.getErrorText(parseException);
  }

  public String getErrorText(int errorCode, String message)
  {
    // Wraps code and message in a new SMIParseException so both overloads share one formatter.
    return DefaultRepositoryManager.getErrorText(new SMIParseException(message, errorCode));
  }

  public void setParserOptions(int options)
  {
    repMan.setOptions(options);
  }

  public int getParserOptions()
  {
    return repMan.getOptions();
  }

  public File getRepositoryDirectory()
  {
    return repMan.getRepositoryDirectory();
  }

  /**
   * Replaced as a whole on each change and never modified in place, so a fire method holding the
   * old Vector iterates a stable snapshot.
   */
  private transient Vector repositoryListeners;

  public synchronized void removeRepositoryListener(RepositoryListener l)
  {
    // Removing an unknown listener, or removing from an empty list, changes nothing.
    if ((repositoryListeners == null) || !repositoryListeners.contains(l))
    {
        return;
    }
    Vector v = (Vector) repositoryListeners.clone();
    v.removeElement(l);
    repositoryListeners = v;
  }

  public synchronized void addRepositoryListener(RepositoryListener l)
  {
    // Adding a listener that is already present leaves the list untouched, so each listener is
    // notified once per event.
    Vector v = repositoryListeners == null ? new Vector(2) : (Vector) repositoryListeners.clone();
    if (!v.contains(l)) {
        v.addElement(l);
        repositoryListeners = v;
    }
  }

  protected void fireWriteModule(RepositoryEvent e)
  {
    if (repositoryListeners != null) {
        // Reads the field once, so a concurrent add or remove, which swaps in a new Vector, cannot
        // change the list mid-loop.
        Vector listeners = repositoryListeners;
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            ((RepositoryListener)listeners.elementAt(i)).writeModule(e);
        }
    }
  }

  protected void fireReadModule(RepositoryEvent e)
  {
    if (repositoryListeners != null) {
        Vector listeners = repositoryListeners;
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            ((RepositoryListener)listeners.elementAt(i)).readModule(e);
        }
    }
  }

  protected void fireDeleteModule(RepositoryEvent e)
  {
    if (repositoryListeners != null) {
        Vector listeners = repositoryListeners;
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            ((RepositoryListener)listeners.elementAt(i)).deleteModule(e);
        }
    }
  }

  public void writeModule(RepositoryEvent e)
  {
    // All listeners receive the same new event with this manager as source. If several set an
    // output stream, the last one wins, and that stream is handed back to the inner manager.
    RepositoryEvent event = new RepositoryEvent(this, e.getModuleName());
    fireWriteModule(event);
    e.setOutputStream(event.getOutputStream());
  }

  public void readModule(RepositoryEvent e)
  {
    // The input stream a listener supplies, or null if none does, becomes the inner event's
    // stream.
    RepositoryEvent event = new RepositoryEvent(this, e.getModuleName());
    fireReadModule(event);
    e.setInputStream(event.getInputStream());
  }

  public void deleteModule(RepositoryEvent e)
  {
    RepositoryEvent event = new RepositoryEvent(this, e.getModuleName());
    fireDeleteModule(event);
    // The deleted flag stays false unless some listener sets it.
    e.setModuleDeleted(event.isModuleDeleted());
  }

  public void setMaxErrors(int maxErrors)
  {
    repMan.setMaxErrors(maxErrors);
  }

  public int getMaxErrors()
  {
    return repMan.getMaxErrors();
  }

  public Integer createModuleID()
    throws IOException
  {
    return repMan.createModuleID();
  }

  /**
   * Always returns null here, so callers must cope with a null array.
   */
  public String[] listModuleNames()
  {
    return null;
  }
}
