// A small stand-in for the outside collections library class Pair, written from this
// project's callers (org.snmp4j.clt.MIBTextFormat, com.taldatec.mib.MIBRepository).
package com.objectspace.jgl;

/**
 * Two objects held together.
 */
public class Pair {

  public Object first;
  public Object second;

  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }
}
