// A small stand-in for the outside SNMP library class UnsignedInteger32, written from this
// project's callers (com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * An unsigned 32-bit integer value (Unsigned32); base of the counter, gauge and time ticks values.
 */
public class UnsignedInteger32 implements Variable {
  private long value;

  /**
   * @throws IllegalArgumentException if value is not within 0..4294967295.
   */
  public UnsignedInteger32(long value) {
    if ((value < 0) || (value > 0xFFFFFFFFL)) {
      throw new IllegalArgumentException("Value "+value+" is out of range 0..4294967295");
    }
    this.value = value;
  }

  public long getValue() {
    return value;
  }

  public String toString() {
    return Long.toString(value);
  }
}
