package com.taldatec.smi.event;

import java.util.EventListener;

/**
 * A listener that stores MIB modules for a repository manager that has no
 * repository directory open, or that does not find a module there.
 */
public interface RepositoryListener extends EventListener
{
  /**
   * Supplies the stream the module named by the event is written to, by
   * calling setOutputStream on the event. The manager closes the stream.
   * @param e the event naming the module
   */
  void writeModule(RepositoryEvent e);

  /**
   * Supplies the stream the module named by the event is read from, by
   * calling setInputStream on the event. The manager closes the stream.
   * @param e the event naming the module
   */
  void readModule(RepositoryEvent e);

  /**
   * Deletes the module named by the event and, when it did so, calls
   * setModuleDeleted(true) on the event.
   * @param e the event naming the module
   */
  void deleteModule(RepositoryEvent e);

  /**
   * Lists the names of the modules this listener can read.
   * @return module names, or null if there are none
   */
  String[] listModuleNames();
}
