// A small stand-in for the outside SNMP library class OID, written from this
// project's callers (org.snmp4j.clt, com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * An object identifier value: unsigned 32-bit sub-identifiers.
 */
public class OID implements Variable {
  private int[] value;

  /**
   * Creates an OID from dotted decimal text such as "1.3.6.1".
   * @throws IllegalArgumentException if a part is no sub-identifier.
   */
  public OID(String dotted) {
    String[] parts = dotted.split("\\.", -1);
    value = new int[parts.length];
    for (int i=0; i<parts.length; i++) {
      long subID = Long.parseLong(parts[i]);
      if ((subID < 0) || (subID > 0xFFFFFFFFL) || (parts[i].charAt(0) == '+')) {
        throw new IllegalArgumentException("Invalid sub-identifier '"+parts[i]+"'");
      }
      value[i] = (int)subID;
    }
  }

  public int[] getValue() {
    return value;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<value.length; i++) {
      if (i > 0) {
        buf.append('.');
      }
      buf.append(value[i] & 0xFFFFFFFFL);
    }
    return buf.toString();
  }
}
