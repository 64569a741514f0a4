package com.taldatec.smi;

/**
 * Name of a MIB module and the names of the modules it imports from.
 */
public interface IModuleInfo
{
  String getModuleName();

  /**
   * Returns the names of the modules this module imports from.
   */
  String[] getImportedModules();
}
