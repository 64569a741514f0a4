package com.taldatec.smi.ext;

/**
    An OBJECT-GROUP or NOTIFICATION-GROUP definition.
*/

public interface SMIGroup {

    /**
        Returns true for an object group, false for a notification group.
        @return true for an object group
    */
    boolean isObjectGroup();

    /**
        Gets the names of the members of the group.
        @return member names
    */
    String[] getObjects();
}
