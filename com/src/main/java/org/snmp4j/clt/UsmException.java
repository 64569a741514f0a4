/*
 * Carries a USM error status with the message, and optionally either an SNMP error status or the
 * report PDU. Each constructor sets at most one of these two extras, so the other stays 0 or null.
 */
package org.snmp4j.clt;

import org.snmp4j.PDU;

/**
 * The <code>UsmException</code> describes USM specific errors.
 */
public class UsmException extends Exception {

  private int snmpErrorStatus;
  private int usmErrorStatus;
  private PDU report;

  public UsmException(String message, int usmErrorStatus) {
    super(message);
    this.usmErrorStatus = usmErrorStatus;
  }

  public UsmException(String message, int usmErrorStatus, int snmpErrorStatus) {
    this(message, usmErrorStatus);
    this.snmpErrorStatus = snmpErrorStatus;
  }

  public UsmException(String message, int usmErrorStatus, PDU report) {
    this(message, usmErrorStatus);
    this.report = report;
  }

  public int getUsmErrorStatus() {
    return usmErrorStatus;
  }

  public int getSnmpErrorStatus() {
    return snmpErrorStatus;
  }

  public PDU getReport() {
    return report;
  }
}
