// A small stand-in for the outside SNMP library class Counter32, written from this
// project's callers (com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * A 32-bit counter value (Counter32, Counter).
 */
public class Counter32 extends UnsignedInteger32 {

  public Counter32(long value) {
    super(value);
  }
}
