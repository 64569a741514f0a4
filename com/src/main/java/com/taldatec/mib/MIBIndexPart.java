package com.taldatec.mib;

import com.taldatec.smi.ext.SMIIndexPart;

import java.io.Serializable;
import java.util.Vector;

/**
    Objects of this class represent the index part of an entry.
*/

public class MIBIndexPart implements Serializable, SMIIndexPart {

    public final static long serialVersionUID = 1000L;

    /**
     * Index names in order. When implied is set, the last name is the IMPLIED component.
     */
    protected Vector indecies = new Vector(1);
    protected int type;
    protected boolean implied;

    /**
     * With INDEX the names are the index objects. With AUGMENT the first name is the augmented
     * entry.
     */
    public static final int INDEX = 1;
    public static final int AUGMENT = 2;

    /**
        Constructs a MIB entry index part with an empty index string list.
    */
    public MIBIndexPart() {
        super();
        indecies = new Vector(1);
        setType(INDEX);
        implied = false;
    }

    /**
     * Keeps the empty vector from the field initializer.
     */
    public MIBIndexPart(int type) {
        super();
        setType(type);
        implied = false;
    }

    public MIBIndexPart(int type, Vector indexes) {
        setType(type);
        implied = false;
        // Shares the caller's vector rather than copying it.
        indecies = indexes;
    }

    /**
        Constructs a MIB entry index part as a clone of the specified MIB entry
        index part.
        @param source MIB entry index part from which thi new MIB entry index
                part will be created
    */
    public MIBIndexPart(MIBIndexPart source) {
        super();
        // The names pass through a new array from getIndexPart, so this part is not tied to the
        // source's vector.
        setIndexPart(source.getIndexPart());
        implied = source.implied;
        type = source.type;
    }

    /**
        Gets the type of this MIB entry index part.
        @return type of this MIB entry index part
    */
    public int getType() {
        return type;
    }

    /**
        Returns true, if this MIB entry index part is an AUGMENTS clause.
        @return true, if this MIB entry index part is an AUGMENTS clause.
    */
    public boolean isAugment() {
        return (type == AUGMENT);
    }

    /**
        Sets the type of this MIB entry index part.
        @param type either INDEX or AUGMENT
    */
    public void setType(int type) {
        this.type = type;
    }

    /**
        Adds an index to this MIB entry index part.
        @param index index to be added
    */
    public void addIndexPart(String index) {
        if (indecies == null) {
            indecies = new Vector(3);
        }
        indecies.addElement(index);
    }

    /**
        Sets the index (part) of this MIB entry index part.
        @param indexPart index (part) of this MIB entry index part
    */
    public void setIndexPart(String indexPart[]) {
        indecies = MIBRepository.buildVector(indexPart);
    }

    public String[] getIndexObjects() {
        return getIndexPart();
    }

    /**
        Gets the index (part) of this MIB entry index part.
        @return index (part) of this MIB entry index part
    */
    public String[] getIndexPart() {
        if (indecies == null) {
            return null;
        }
        String s[] = new String[indecies.size()];
        indecies.copyInto(s);
        return s;
    }

    public Vector getIndexPartVector() {
        return indecies;
    }

    public void setIndexPartVector(Vector v) {
        indecies = v;
    }

    /**
        Returns true, if the last element of the index is an IMPLIED index,
        otherwise false.
        @return true, if the last element of the index is an IMPLIED index
    */
    public boolean isImplied() {
        return implied;
    }

    /**
        Sets implied.
        @param implied true, if the last element of the index is an IMPLIED
                index
        @see #isImplied
    */
    public void setImplied(boolean implied) {
        this.implied = implied;
    }

    public boolean getImplied() {
        return isImplied();
    }

    /**
        Gets an SMI string representation of this MIB entry index part.
        @return SMI string representation of this MIB entry index part
    */
    public String toSMI(int mode, String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        if (getType() == INDEX) {
            MIBObject.addKeyWord(mode, buf, "INDEX ");
        }
        else {
            MIBObject.addKeyWord(mode, buf, "AUGMENTS ");
        }
        buf.append("{");
        buf.append(lineSeparator);
        // A copy is edited so the stored list keeps its IMPLIED element. When implied is set, the
        // list must be non-empty.
        Vector v = (Vector)indecies.clone();
        if (implied) {
            v.removeElementAt(v.size() - 1);
        }
        buf.append(MIBObject.formatObjectRefs(mode, "\t\t", v.elements(), lineSeparator));
        // The IMPLIED name is written last with its keyword. A comma separates it from earlier
        // names, and a lone IMPLIED name gets a space instead.
        if (implied) {
            if (v.size() > 0) {
                buf.append(",");
                buf.append(lineSeparator);
            }
            else {
                buf.append(" ");
            }
            buf.append("\t\t");
            MIBObject.addKeyWord(mode, buf, "IMPLIED ");
            buf.append(indecies.elementAt(indecies.size() - 1).toString());
        }
        buf.append(" }");
        buf.append(lineSeparator);
        return buf.toString();
    }

    /**
        Gets the string representation of this MIB entry index part.
        @return the string representation of this MIB entry index part
    */
    public String toString() {
        return toSMI(1, "\n");
    }

    /**
        Gets all indecies. Note: it just guesses the object type of each index.
        It may not exactly obtain the actual object type of the index. Only the
        following types are determined as indecies:
        <ul>
        <li>INTEGER</li>
        <li>TruthValue</li>
        <li>Integer32</li>
        <li>Counter</li>
        <li>Counter32</li>
        <li>UInteger32</li>
        <li>Unsigned32</li>
        <li>Gauge</li>
        <li>Gauge32</li>
        <li>TimeTicks</li>
        <li>TimeStamp</li>
        <li>IpAddress</li>
        <li>NetworkAddress</li>
        <li>OBJECT IDENTIFIER</li>
        <li>OCTET STRING</li>
        <li>BITS</li>
        <li>Opaque</li>
        </ul>
        All other types are ignored in the list and a null entry is inserted
        in the array.
        @param repository a MIB repository
        @return a list of index struct entries
    */
    public IndexStruct[] getIndexStruct(MIBRepository repository) {
        boolean isImplied = isImplied();
        String[] ind = getIndexPart();
        // For AUGMENTS, the first name is the augmented entry, and its index names and IMPLIED
        // flag are used instead of this part's own. That entry must be in the repository as an
        // object type.
        if (getType() == AUGMENT) {
            MIBObjectType o = (MIBObjectType)repository.getObject(ind[0]);
            ind = o.getIndexPart().getIndexPart();
            isImplied = o.getIndexPart().isImplied();
        }
        // One slot per index object. A type not matched below leaves its slot null, as does a
        // range that fails to parse.
        IndexStruct r[] = new IndexStruct[ind.length];
        // minlen sums the minimum lengths of earlier components, and variable-length ones are
        // capped at 128 minus it. Example: INTEGER then IpAddress gives minlen 1 + 4 = 5, so an
        // unranged OCTET STRING next gets an upper bound of 123.
        int minlen = 0;
        for (int i=0; i<ind.length; i++) {
            MIBObjectType ot = (MIBObjectType)repository.getObject(ind[i]);
            // An index object that is missing or has no syntax makes the whole result null, not a
            // partial array.
            if ((ot == null) || (ot.getSyntax() == null)) {
                return null;
            }
            MIBTextualConvention tc = repository.getEffectiveSyntax(ot.getSyntax());
            MIBSyntax s = tc.getSyntax();
            // When the effective syntax carries no base syntax, the object's declared syntax is
            // used.
            if (s == null) {
                s = ot.getSyntax();
            }
            if (s.getSyntax().equals("INTEGER") ||
                s.getSyntax().equals("TruthValue") ||
                s.getSyntax().equals("Integer32")) {
                r[i] = new IndexStruct(ind[i], 0, false, 1, 1);
                minlen += 1;
            }
            else if (s.getSyntax().equals("Counter") ||
                     s.getSyntax().equals("Counter32") ||
                     s.getSyntax().equals("UInteger32") ||
                     s.getSyntax().equals("Unsigned32") ||
                     s.getSyntax().equals("Gauge") ||
                     s.getSyntax().equals("Gauge32") ||
                     s.getSyntax().equals("TimeTicks") ||
                     s.getSyntax().equals("TimeStamp")) {
                r[i] = new IndexStruct(ind[i], 0, false, 1, 1);
                minlen += 1;
            }
            else if (s.getSyntax().equals("IpAddress")) {
                r[i] = new IndexStruct(ind[i], 5, false, 4, 4);
                minlen += 4;
            }
            else if (s.getSyntax().equals("NetworkAddress")) {
                r[i] = new IndexStruct(ind[i], 12, false, 5, 5);
                minlen += 5;
            }
            else if (s.getSyntax().startsWith("OBJECT IDENTIFIER")) {
                // Adds nothing to minlen. It is marked implied only as the last component of an
                // IMPLIED index.
                r[i] = new IndexStruct(ind[i], 3, isImplied && (i + 1 == ind.length), 2, 128 - minlen);
            }
            else if (s.getSyntax().startsWith("OCTET") ||
                     s.getSyntax().startsWith("BITS") ||
                     s.getSyntax().startsWith("Opaque")) {
                // Only a single range is used for the length bounds, and its lower bound counts
                // into minlen before the cap. Example: SIZE (1..32) after an IpAddress gives
                // minlen 5 and bounds 1 to min(32, 123) = 32.
                if (s.hasRanges() && (s.getRanges().length == 1)) {
                    try {
                        int lower = s.getRanges()[0].getLower().intValue();
                        int upper = s.getRanges()[0].getUpper().intValue();
                        minlen += lower;
                        if (isImplied && (i + 1 == ind.length)) {
                            r[i] = new IndexStruct(ind[i], 1, true, lower,
                                                       Math.min(upper, 128 - minlen));
                        }
                        else {
    						r[i] = new IndexStruct(ind[i], 1, false, lower,
                                                       Math.min(upper, 128 - minlen));
                        }
                    }
                    catch (NumberFormatException nfe) {
                        r[i] = null;
                    }
                }
                else {
                    // Without a single range, the length runs from 0 up to the remaining space and
                    // adds nothing to minlen.
                    r[i] = new IndexStruct(ind[i], 1, isImplied && (i + 1 == ind.length), 0, 128 - minlen);
                }
            }
            else if (s.getSyntax().equals("Counter64")) {
                /* Counter64 is not handled as an index type */
            }
        }
        return r;
    }

}
