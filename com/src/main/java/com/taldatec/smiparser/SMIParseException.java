package com.taldatec.smiparser;

import java.util.List;
import java.util.Vector;

/**
 * An error found while parsing MIB modules. One parse may find several errors; the exception
 * thrown holds all of them, itself included, in its error list.
 */
public class SMIParseException extends Exception {

    public final static long serialVersionUID = 1000L;

    /** A token that does not fit the grammar. */
    public static final int SYNTAX_ERROR = 1;
    /** A name defined twice, or defined and imported, in one module. */
    public static final int DUPLICATE_NAME = 2;
    /** A name neither defined nor imported (accurate mode). */
    public static final int UNDEFINED_NAME = 3;
    /** An underscore or a first letter of the wrong case in a name (accurate mode). */
    public static final int INVALID_NAME = 4;
    /** A required clause is missing (accurate mode). */
    public static final int MISSING_CLAUSE = 5;
    /** A clause keyword or value of the other SMI version (accurate mode). */
    public static final int SMI_VERSION_MISMATCH = 6;
    /** A doubled quote inside a string (accurate mode). */
    public static final int INVALID_STRING = 7;
    /** The text could not be read. */
    public static final int IO_ERROR = 8;

    /** The error code. */
    public int errorType;
    /** Names of the offending objects, or null. */
    public Vector objects;
    /** Where the error is in the text, or null. */
    public ParseException fileError;

    private List errorList;

    /**
     * Creates an error without location.
     * @param message the error message
     * @param errorType the error code
     */
    public SMIParseException(String message, int errorType) {
        super(message);
        this.errorType = errorType;
    }

    /**
     * Returns all errors of the parse, this one included, or null.
     */
    public List getErrorList() {
        return errorList;
    }

    public void setErrorList(List errorList) {
        this.errorList = errorList;
    }

    /**
     * Returns true if the error has a line and column.
     */
    public boolean hasLocationInfo() {
        return (fileError != null);
    }
}
