// A small stand-in for the outside SNMP library class OctetString, written from this
// project's callers (org.snmp4j.clt, com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * An octet string value.
 */
public class OctetString implements Variable {
  private byte[] value;

  public OctetString(byte[] value) {
    this.value = value;
  }

  public byte[] getValue() {
    return value;
  }

  /**
   * The octets in hexadecimal, separated by colons, e.g. "0a:ff".
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<value.length; i++) {
      if (i > 0) {
        buf.append(':');
      }
      buf.append(Character.forDigit((value[i] >> 4) & 0xF, 16));
      buf.append(Character.forDigit(value[i] & 0xF, 16));
    }
    return buf.toString();
  }
}
