package com.taldatec.mib;

/**
    Thrown when a part of an object identifier is not a sub-identifier number.
*/

public class ObjectIDFormatException extends Exception {

    public final static long serialVersionUID = 1000L;

    /**
        Constructs the exception with the specified message.
        @param message the offending object identifier or part
    */
    public ObjectIDFormatException(String message) {
        super(message);
    }
}
