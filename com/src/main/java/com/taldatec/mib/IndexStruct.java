package com.taldatec.mib;

import java.io.Serializable;

/**
    Describes how one index object is encoded in the sub-identifiers of an instance OID.
*/

public class IndexStruct implements Serializable {

    public final static long serialVersionUID = 1000L;

    /**
        Base type code: 0 integer types, 1 OCTET STRING/BITS/Opaque, 3 OBJECT IDENTIFIER,
        5 IpAddress, 9 TimeTicks, 12 NetworkAddress.
    */
    public int baseType;
    /** True for an IMPLIED last index: it takes all remaining sub-identifiers. */
    public boolean impliedLength;
    /** Minimum number of sub-identifiers of the value. */
    public int minLength;
    /**
        Maximum number of sub-identifiers of the value. When it equals minLength the value has
        that fixed length, otherwise it is preceded by its length unless impliedLength is set.
    */
    public int maxLength;

    public IndexStruct(String indexObject, int baseType, boolean impliedLength,
                       int minLength, int maxLength) {
        this.baseType      = baseType;
        this.impliedLength = impliedLength;
        this.minLength     = minLength;
        this.maxLength     = maxLength;
    }
}
