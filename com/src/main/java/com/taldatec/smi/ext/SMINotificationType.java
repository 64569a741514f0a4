package com.taldatec.smi.ext;

/**
    A TRAP-TYPE or NOTIFICATION-TYPE definition.
*/

public interface SMINotificationType {

    /**
        Returns true for a TRAP-TYPE.
        @return true for a SMIv1 trap
    */
    boolean isV1Trap();

    /**
        Gets the enterprise of a TRAP-TYPE.
        @return enterprise name or null
    */
    String getEnterprise();

    /**
        Sets the enterprise of a TRAP-TYPE.
        @param enterprise enterprise name
    */
    void setEnterprise(String enterprise);

    /**
        Gets the variables (objects) as a comma separated list.
        @return variable list, empty if none
    */
    String getVariableList();
}
