package com.taldatec.smi;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Orders module infos so that each module comes after the modules it
 * imports.
 */
public class IModuleInfoSorter
{
  private IModuleInfo[] infos;
  private IModuleInfo[] sorted;

  /**
   * Constructs a sorter for the specified module infos.
   * @param infos module infos to sort
   */
  public IModuleInfoSorter(IModuleInfo[] infos)
  {
    this.infos = infos;
    this.sorted = new IModuleInfo[0];
  }

  /**
   * Sorts the infos topologically by their imports.
   * @return true if every module could be placed, false if an import is
   *         in none of the infos (or imports form a cycle); the sorted
   *         list then holds only the modules that could be placed
   */
  public boolean sort()
  {
    Vector rest = new Vector(infos.length);
    for (int i = 0; i < infos.length; i++) {
      rest.addElement(infos[i]);
    }
    Vector list = new Vector(infos.length);
    Hashtable placed = new Hashtable();
    boolean progress = true;
    while (progress) {
      progress = false;
      for (int i = 0; i < rest.size(); i++) {
        IModuleInfo info = (IModuleInfo)rest.elementAt(i);
        String[] imports = info.getImportedModules();
        boolean ready = true;
        for (int j = 0; (imports != null) && (j < imports.length); j++) {
          if (!placed.containsKey(imports[j])) {
            ready = false;
            break;
          }
        }
        if (ready) {
          list.addElement(info);
          placed.put(info.getModuleName(), info);
          rest.removeElementAt(i--);
          progress = true;
        }
      }
    }
    sorted = new IModuleInfo[list.size()];
    list.copyInto(sorted);
    return rest.isEmpty();
  }

  /**
   * Returns the infos as ordered by the last sort.
   * @return the sorted infos (empty before sort is called)
   */
  public IModuleInfo[] getSortedList()
  {
    return sorted;
  }
}
