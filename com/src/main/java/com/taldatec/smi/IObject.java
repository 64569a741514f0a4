package com.taldatec.smi;

/**
 * A named definition of a MIB module.
 */
public interface IObject
{
  /**
   * Gets the name of this object.
   * @return name of this object
   */
  String getName();

  /**
   * Gets the object identifier of this object in dotted notation.
   * @return object identifier, numeric once the repository resolved it
   */
  String getPrintableOid();
}
