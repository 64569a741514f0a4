// A small stand-in for the outside SNMP library class Gauge32, written from this
// project's callers (com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * A 32-bit gauge value (Gauge32, Gauge).
 */
public class Gauge32 extends UnsignedInteger32 {

  public Gauge32(long value) {
    super(value);
  }
}
