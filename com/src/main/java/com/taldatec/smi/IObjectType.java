package com.taldatec.smi;

import com.taldatec.mib.MIBSyntax;

/**
 * An OBJECT-TYPE definition.
 */
public interface IObjectType extends IObject
{
  /**
   * Gets the access of this object type, e.g. "read-only".
   * @return MAX-ACCESS or ACCESS value
   */
  String getAccess();

  /**
   * Gets the status of this object type, e.g. "current".
   * @return STATUS value
   */
  String getStatus();

  /**
   * Gets the syntax of this object type.
   * @return syntax as defined
   */
  MIBSyntax getSyntaxDef();
}
