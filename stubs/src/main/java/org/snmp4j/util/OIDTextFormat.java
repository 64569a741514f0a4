// A small stand-in for the outside SNMP library interface OIDTextFormat, written from
// this project's callers (org.snmp4j.clt.MIBTextFormat).
package org.snmp4j.util;

import java.text.ParseException;

/**
 * Formats object identifiers as text and parses them back.
 */
public interface OIDTextFormat {

  String format(int[] oid);

  int[] parse(String text) throws ParseException;
}
