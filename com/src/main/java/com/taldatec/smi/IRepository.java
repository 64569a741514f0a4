package com.taldatec.smi;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A collection of MIB objects whose OIDs are resolved.
 */
public interface IRepository
{
  /**
   * Splits an object instance name into its object class and instance
   * suffix.
   * @param instanceName an instance name such as "sysDescr.0" or the dotted
   *        numbers of an instance
   * @return element 0 is the ObjectID of the object class, element 1 the
   *         ObjectID of the instance suffix
   * @throws Exception if the name does not resolve to an object instance
   */
  Vector getObjectClassOID(String instanceName) throws Exception;

  /**
   * Returns the objects of this repository.
   * @return an enumeration of IObject
   */
  Enumeration objects();
}
