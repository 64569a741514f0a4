// A small stand-in for the outside SNMP library interface Variable, written from this
// project's callers (org.snmp4j.clt, com.taldatec.snmp.ValueConverter).
package org.snmp4j.smi;

/**
 * A value of an SNMP variable binding; toString() gives its plain text.
 */
public interface Variable {
}
