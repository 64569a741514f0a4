// A small stand-in for the outside SNMP library interface VariableTextFormat, written
// from this project's callers (org.snmp4j.clt.MIBTextFormat).
package org.snmp4j.util;

import java.text.ParseException;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Formats variables as text and parses text into variables.
 */
public interface VariableTextFormat {

  /**
   * Formats a variable, preceded by its OID and " = " when withOid is true.
   */
  String format(OID oid, Variable variable, boolean withOid);

  VariableBinding parseVariableBinding(String text) throws ParseException;

  /**
   * Parses the text of a value of the given SMI syntax.
   */
  Variable parse(int smiSyntax, String text) throws ParseException;

  /**
   * Parses the text of a value of the object instance oid.
   */
  Variable parse(OID oid, String text) throws ParseException;
}
