// A small stand-in for the outside SNMP library class VariableBinding, written from
// this project's callers (org.snmp4j.clt.MIBTextFormat).
package org.snmp4j.smi;

/**
 * An object identifier together with its value.
 */
public class VariableBinding {
}
