package com.taldatec.smi.event;

import com.taldatec.smi.IObject;

import java.util.EventObject;

/**
 * Asks an ImportModuleListener for the objects of an imported module. The
 * objects stay null until a listener sets them.
 */
public class ImportModuleEvent extends EventObject
{
  private String moduleName;
  private IObject[] objects;

  /**
   * Constructs an event for the specified imported module.
   * @param source the repository manager that parses
   * @param moduleName name of the imported module
   */
  public ImportModuleEvent(Object source, String moduleName)
  {
    super(source);
    this.moduleName = moduleName;
  }

  public String getModuleName()
  {
    return moduleName;
  }

  public void setObjects(IObject[] objects)
  {
    this.objects = objects;
  }

  public IObject[] getObjects()
  {
    return objects;
  }
}
