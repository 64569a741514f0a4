// A small stand-in for the outside SNMP library class TimeTicks, written from this
// project's callers (org.snmp4j.clt, com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * A time in hundredths of a second (TimeTicks).
 */
public class TimeTicks extends UnsignedInteger32 {

  public TimeTicks(long value) {
    super(value);
  }
}
