package com.taldatec.mib;

import com.taldatec.smi.IObjectType;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;

/**
    An OBJECT-TYPE definition.
*/

public class MIBObjectType extends MIBObject implements Serializable, IObjectType {

    public final static long serialVersionUID = 1000L;

    protected MIBSyntax syntax;
    protected String access;
    protected String units;
    /** INDEX or AUGMENTS clause of a table entry, null for other object types. */
    protected MIBIndexPart indexPart;
    /** Value inside the braces of DEFVAL, as written, or null. */
    protected String defVal;

    /** Free for the users of this object, e.g. cached value converters; not serialized. */
    public transient Object userObject;

    /**
        Constructs an empty object type.
    */
    public MIBObjectType() {
        super();
        smiType = SMI.OBJECT_TYPE;
    }

    public MIBSyntax getSyntax() {
        return syntax;
    }

    public void setSyntax(MIBSyntax syntax) {
        this.syntax = syntax;
    }

    public MIBSyntax getSyntaxDef() {
        return syntax;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public MIBIndexPart getIndexPart() {
        return indexPart;
    }

    public void setIndexPart(MIBIndexPart indexPart) {
        this.indexPart = indexPart;
    }

    public void setDefVal(String defVal) {
        this.defVal = defVal;
    }

    /**
        Returns true if this object type is a table (SEQUENCE OF an entry) or a table entry: the
        index converters are built from the entry that holds the index part.
        @return true for a table or an entry
    */
    public boolean isTable() {
        return isEntry() || ((syntax != null) && syntax.getSyntax().startsWith("SEQUENCE OF"));
    }

    /**
        Returns true if this object type is a table entry (it has INDEX or AUGMENTS).
        @return true for an entry
    */
    public boolean isEntry() {
        return (indexPart != null);
    }

    /**
        Gets the OBJECT-TYPE definition; SMIv1 writes ACCESS instead of MAX-ACCESS.
    */
    public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        addNavigationLinks(this, mode, buf, rep, lineSeparator);
        addObjectRef(null, mode, buf, name);
        buf.append(' ');
        addKeyWord(mode, buf, SMI.ENTRY_TYPES[SMI.OBJECT_TYPE]);
        buf.append(lineSeparator);
        if (syntax != null) {
            buf.append('\t');
            addKeyWord(mode, buf, "SYNTAX ");
            addText(lineSeparator, mode, buf, syntax.toSMI(), null);
            buf.append(lineSeparator);
        }
        if (units != null) {
            buf.append('\t');
            addKeyWord(mode, buf, "UNITS ");
            buf.append('"' + units + '"');
            buf.append(lineSeparator);
        }
        if (access != null) {
            buf.append('\t');
            addKeyWord(mode, buf, (smiversion == 1) ? "ACCESS " : "MAX-ACCESS ");
            buf.append(access);
            buf.append(lineSeparator);
        }
        buf.append(getSMIDefBegin(mode, lineSeparator));
        if (indexPart != null) {
            buf.append('\t');
            buf.append(indexPart.toSMI(mode, lineSeparator));
        }
        if (defVal != null) {
            buf.append('\t');
            addKeyWord(mode, buf, "DEFVAL ");
            buf.append("{ " + defVal + " }");
            buf.append(lineSeparator);
        }
        buf.append(getSMIDefEnd(mode, rep, lineSeparator));
        return buf.toString();
    }

}
