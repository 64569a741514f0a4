package com.taldatec.smi.ext;

/**
    The INDEX or AUGMENTS clause of a table entry.
*/

public interface SMIIndexPart {

    /**
        Returns true for an AUGMENTS clause.
        @return true for AUGMENTS
    */
    boolean isAugment();

    /**
        Gets the index object names, or the augmented entry for AUGMENTS.
        @return names
    */
    String[] getIndexObjects();

    /**
        Returns true if the last index object is IMPLIED.
        @return true if IMPLIED
    */
    boolean getImplied();
}
