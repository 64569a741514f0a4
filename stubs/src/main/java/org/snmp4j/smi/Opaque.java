// A small stand-in for the outside SNMP library class Opaque, written from this
// project's callers (com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * An Opaque value: octets of an arbitrary ASN.1 encoding.
 */
public class Opaque extends OctetString {

  public Opaque(byte[] value) {
    super(value);
  }
}
