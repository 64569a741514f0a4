// A small stand-in for the outside SNMP library class Integer32, written from this
// project's callers (org.snmp4j.clt, com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * A signed 32-bit integer value (INTEGER, Integer32).
 */
public class Integer32 implements Variable {
  private int value;

  public Integer32(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public String toString() {
    return Integer.toString(value);
  }
}
