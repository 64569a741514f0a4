// A small stand-in for the outside SNMP library class IpAddress, written from this
// project's callers (org.snmp4j.clt, com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * An IPv4 address value.
 */
public class IpAddress implements Variable {
  private byte[] address = new byte[4];

  /**
   * Creates an address from dotted decimal text such as "10.1.2.3".
   * @throws IllegalArgumentException if the text is no such address.
   */
  public IpAddress(String dotted) {
    String[] parts = dotted.split("\\.", -1);
    if (parts.length != 4) {
      throw new IllegalArgumentException("Invalid IP address '"+dotted+"'");
    }
    for (int i=0; i<4; i++) {
      int b = Integer.parseInt(parts[i]);
      if ((b < 0) || (b > 255) || (parts[i].charAt(0) == '+')) {
        throw new IllegalArgumentException("Invalid IP address '"+dotted+"'");
      }
      address[i] = (byte)b;
    }
  }

  public String toString() {
    return (address[0] & 0xFF)+"."+(address[1] & 0xFF)+"."+(address[2] & 0xFF)+"."+
        (address[3] & 0xFF);
  }
}
