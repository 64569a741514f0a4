package com.taldatec.smi.event;

import java.util.EventListener;

/**
 * A listener that supplies imported modules and module IDs while MIB modules
 * are parsed into a repository of the caller's own.
 */
public interface ImportModuleListener extends EventListener
{
  /**
   * Creates the ID of a parsed module.
   * @param moduleName name of the module
   * @return a module ID
   */
  Integer createModuleID(String moduleName);

  /**
   * Gives back a module ID created by createModuleID, when the module it
   * was made for could not be parsed.
   * @param id the module ID
   * @param moduleName name of the module
   */
  void freeModuleID(Integer id, String moduleName);

  /**
   * Resolves one IMPORTS clause: the listener calls setObjects on the event
   * with the objects of the module it names. An event left without objects
   * leaves the import unresolved.
   * @param e the event naming the imported module
   */
  void importModule(ImportModuleEvent e);
}
