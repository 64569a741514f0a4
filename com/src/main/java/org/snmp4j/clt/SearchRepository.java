/*
 * Searches MIB modules in parallel, with one thread-pool task per module, and each task builds its
 * own MIBRepository from the module's objects and its imports. Each object that belongs to the
 * searched module is tested against the pattern, either by name or by its SMI text. Matches are
 * passed to the callback from pool threads. run blocks until the pool is idle and then stops it.
 * An IOException for one module sets status to 1 without ending the other tasks.
 */
package org.snmp4j.clt;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.util.Regex;
import com.taldatec.util.ThreadPool;

import java.io.IOException;
import java.util.Enumeration;

/**
 * The {@code SearchRepository} runs a specified search pattern on the given
 * modules of the provided repository manager and calls the specified callback
 * methods for each matching module and object type.
 */
public class SearchRepository {

  public interface SearchCallback {
    void found(MIBModule module, MIBObject object);
  }

  private String[] modules;
  private boolean cancel;
  private RepositoryManager repMan;
  private SearchCallback callback;
  private Regex regex;
  private boolean findBySMI;
  /**
   * 0 while no module failed to load; set to 1 after any IOException in a task.
   */
  private int status = 0;

  public SearchRepository(RepositoryManager repMan,
                          String[] moduleNames,
                          Regex searchRegex,
                          SearchCallback callback,
                          boolean findBySMI) {
    this.modules = moduleNames;
    this.repMan = repMan;
    this.regex = searchRegex;
    this.callback = callback;
    this.findBySMI = findBySMI;
  }


  public void run() {
    ThreadPool threadPool =
        ThreadPool.create("SearchMIBRepository", Runtime.getRuntime().availableProcessors());
    for (int i=0; i<modules.length && !cancel; i++) {
      final String moduleName = modules[i];
      threadPool.execute(new Runnable() {
        public void run() {
          try {
            MIBObject[] objects = repMan.getObjects(moduleName);
            MIBRepository mRep = new MIBRepository(objects);
            mRep.addAllObjects(repMan.getImportedObjects(moduleName));
            searchMIBRepository(moduleName, mRep);
          } catch (IOException e1) {
            e1.printStackTrace();
            status = 1;
          }
        }
      });
    }

    // The timed wait makes the loop recheck isIdle at least once a second, even if the pool never
    // notifies.
    while (!threadPool.isIdle()) {
      try {
        synchronized(threadPool) {
          threadPool.wait(1000);
        }
      } catch (InterruptedException ex) {
        // continue waiting
      }
    }
    threadPool.stop();
  }

  private void searchMIBRepository(String moduleName, MIBRepository mRep) {
    Integer modID = null;
    // modID stays null when the module itself is missing from its repository; then no object with
    // a module ID matches and nothing is reported.
    if (mRep.getModule(moduleName) != null) {
        modID = mRep.getModule(moduleName).getModuleID();
      }
    for (Enumeration objs = mRep.objectsByName();
        objs.hasMoreElements(); ) {
      MIBObject object =
          (MIBObject)objs.nextElement();
      // Imported objects are in mRep only so that references resolve. They are skipped here, so
      // each object is reported only for its own module.
      if (!object.getModuleID().equals(modID)) {
        continue;
      }
      if (matchObject(mRep, regex, object, findBySMI)) {
        MIBModule mod =
            mRep.getModule(object.getModuleID());
        callback.found(mod, object);
      }
    }
  }

  /**
   * Synchronized on this instance, so only one pool thread matches at a time. In SMI mode the
   * object's definition is rendered with its module's SMI version and tested; an object whose
   * module is not found never matches. In name mode, objects without a name never match.
   */
  private synchronized boolean matchObject(MIBRepository repository,
                                               Regex rx,
                                               MIBObject mibObject,
                                               boolean bySMI) {
    if (bySMI) {
      MIBModule m = repository.getModule(mibObject.getModuleID());
      if (m != null) {
        String smi = mibObject.toSMI(1, m.getSMIVersion(),
                                     repository, "\n");
        if (rx.match(smi)) {
          return true;
        }
      }
    } else
    if ((mibObject.getName() != null) &&
        (rx.match(mibObject.getName()))) {
      return true;
    }
    return false;
  }

  public int getStatus() {
    return status;
  }
}
