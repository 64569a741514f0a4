package com.taldatec.smi;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A MIB module with its definitions.
 */
public interface IModule extends IObject
{
  /**
   * Gets the name of this module.
   * @return module name
   */
  String getModuleName();

  /**
   * Enumerates the objects of this module in definition order.
   * @return enumeration of IObject
   */
  Enumeration objects();

  /**
   * Gets the objects that have an object identifier, sorted by it.
   * @return vector of IObject
   */
  Vector objectsByOid();

  /**
   * Gets the objects of this module in definition order.
   * @return vector of IObject
   */
  Vector getObjectsVector();

  /**
   * Gets the number of objects of this module.
   * @return number of objects
   */
  int size();
}
