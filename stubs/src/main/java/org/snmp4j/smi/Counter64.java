// A small stand-in for the outside SNMP library class Counter64, written from this
// project's callers (com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * An unsigned 64-bit counter value; the long holds the value's 64 bits.
 */
public class Counter64 implements Variable {
  private long value;

  public Counter64(long value) {
    this.value = value;
  }

  public String toString() {
    return Long.toUnsignedString(value);
  }
}
