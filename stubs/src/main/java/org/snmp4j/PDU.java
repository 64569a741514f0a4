// A small stand-in for the outside SNMP library class PDU, written from this
// project's callers (org.snmp4j.clt.UsmException).
package org.snmp4j;

/**
 * An SNMP protocol data unit; here only carried by a USM error as its report.
 */
public class PDU {
}
