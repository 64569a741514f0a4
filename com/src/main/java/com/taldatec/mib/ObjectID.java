package com.taldatec.mib;

import java.io.Serializable;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
    An object identifier in dotted notation. Its parts are sub-identifier numbers or, until a
    repository resolved them, names: "1.3.6.1", "iso.3.6.1", "ifEntry.2", "ifDescr.1".
*/

public class ObjectID implements Serializable, Comparable {

    public final static long serialVersionUID = 1000L;

    protected String[] parts;

    /**
        Constructs an object identifier from dotted text; a leading dot is ignored.
        @param oid dotted object identifier
    */
    public ObjectID(String oid) {
        StringTokenizer st = new StringTokenizer(oid, ".");
        parts = new String[st.countTokens()];
        for (int i=0; i<parts.length; i++) {
            parts[i] = st.nextToken().trim();
        }
    }

    /**
        Constructs an object identifier from sub-identifiers, read as unsigned 32-bit values.
        @param value sub-identifiers
    */
    public ObjectID(int[] value) {
        parts = new String[value.length];
        for (int i=0; i<value.length; i++) {
            parts[i] = Long.toString(value[i] & 0xffffffffL);
        }
    }

    /**
        Constructs the concatenation of two object identifiers.
        @param prefix leading parts
        @param suffix trailing parts
    */
    public ObjectID(ObjectID prefix, ObjectID suffix) {
        parts = new String[prefix.parts.length + suffix.parts.length];
        System.arraycopy(prefix.parts, 0, parts, 0, prefix.parts.length);
        System.arraycopy(suffix.parts, 0, parts, prefix.parts.length, suffix.parts.length);
    }

    private ObjectID(String[] parts) {
        this.parts = parts;
    }

    /**
        Gets the number of parts.
        @return number of parts
    */
    public int size() {
        return parts.length;
    }

    /**
        Gets a part as written.
        @param i position of the part
        @return number or name
    */
    public String getPart(int i) {
        return parts[i];
    }

    static boolean isNumber(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i=0; i<s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
        Returns true if all parts are numbers.
        @return true if numeric
    */
    public boolean isNumeric() {
        for (int i=0; i<parts.length; i++) {
            if (!isNumber(parts[i])) {
                return false;
            }
        }
        return true;
    }

    /**
        Gets a sub-identifier.
        @param i position of the part
        @return sub-identifier
        @throws ObjectIDFormatException if the part is not a number of 0..2^32-1
    */
    public long getSubID(int i) throws ObjectIDFormatException {
        try {
            if (isNumber(parts[i])) {
                return Integer.parseUnsignedInt(parts[i]) & 0xffffffffL;
            }
        }
        catch (NumberFormatException nfe) {
        }
        throw new ObjectIDFormatException("Not a sub-identifier: " + parts[i] + " in " + this);
    }

    /**
        Gets the last sub-identifier.
        @return last sub-identifier
        @throws ObjectIDFormatException if the last part is not a number
    */
    public long getLastSubID() throws ObjectIDFormatException {
        return getSubID(parts.length - 1);
    }

    /**
        Gets the first n parts.
        @param n number of parts
        @return prefix
    */
    public ObjectID getPrefix(int n) {
        String[] p = new String[n];
        System.arraycopy(parts, 0, p, 0, n);
        return new ObjectID(p);
    }

    /**
        Gets the last n parts.
        @param n number of parts
        @return suffix
    */
    public ObjectID getSuffix(int n) {
        String[] p = new String[n];
        System.arraycopy(parts, parts.length - n, p, 0, n);
        return new ObjectID(p);
    }

    /**
        Gets the sub-identifiers; values above 2^31-1 come out negative.
        @return sub-identifiers
        @throws ObjectIDFormatException if a part is not a number
    */
    public int[] asIntArray() throws ObjectIDFormatException {
        int[] r = new int[parts.length];
        for (int i=0; i<r.length; i++) {
            r[i] = (int)getSubID(i);
        }
        return r;
    }

    /**
        Gets the sub-identifiers as one byte each.
        @return sub-identifiers cut to bytes
        @throws ObjectIDFormatException if a part is not a number
    */
    public byte[] asByteArray() throws ObjectIDFormatException {
        byte[] r = new byte[parts.length];
        for (int i=0; i<r.length; i++) {
            r[i] = (byte)getSubID(i);
        }
        return r;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<parts.length; i++) {
            if (i > 0) {
                buf.append('.');
            }
            buf.append(parts[i]);
        }
        return buf.toString();
    }

    public boolean equals(Object obj) {
        return (obj instanceof ObjectID) && Arrays.equals(parts, ((ObjectID)obj).parts);
    }

    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    /**
        Compares part by part: numbers by value and before names, names as text; a prefix comes
        first.
    */
    public int compareTo(Object obj) {
        ObjectID o = (ObjectID)obj;
        for (int i=0; i<parts.length && i<o.parts.length; i++) {
            boolean n1 = isNumber(parts[i]);
            boolean n2 = isNumber(o.parts[i]);
            int c;
            if (n1 && n2) {
                c = new java.math.BigInteger(parts[i]).compareTo(new java.math.BigInteger(o.parts[i]));
            }
            else if (n1 != n2) {
                c = n1 ? -1 : 1;
            }
            else {
                c = parts[i].compareTo(o.parts[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        return parts.length - o.parts.length;
    }
}
