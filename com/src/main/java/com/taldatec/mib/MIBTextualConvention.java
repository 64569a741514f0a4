package com.taldatec.mib;

import com.taldatec.smiparser.SMI;

import java.io.Serializable;

/**
    A TEXTUAL-CONVENTION or a plain type assignment (<code>Name ::= syntax</code>), told apart by
    the SMI kind (SMI.TEXTUAL_CONVENTION or SMI.TYPE_ASSIGNMENT).
*/

public class MIBTextualConvention extends MIBObject implements Serializable {

    public final static long serialVersionUID = 1000L;

    protected MIBSyntax syntax;
    /** DISPLAY-HINT without the quotes, or null. */
    protected String displayHint;

    /**
        Constructs an empty textual convention.
    */
    public MIBTextualConvention() {
        super();
        smiType = SMI.TEXTUAL_CONVENTION;
    }

    public MIBSyntax getSyntax() {
        return syntax;
    }

    public void setSyntax(MIBSyntax syntax) {
        this.syntax = syntax;
    }

    public String getDisplayHint() {
        return displayHint;
    }

    public void setDisplayHint(String displayHint) {
        this.displayHint = displayHint;
    }

    /**
        Gets the TEXTUAL-CONVENTION definition, or <code>Name ::= syntax</code> for a plain type
        assignment.
    */
    public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        addNavigationLinks(this, mode, buf, rep, lineSeparator);
        addObjectRef(null, mode, buf, name);
        buf.append(" ::= ");
        if (smiType == SMI.TEXTUAL_CONVENTION) {
            addKeyWord(mode, buf, SMI.ENTRY_TYPES[smiType]);
            buf.append(lineSeparator);
            if (displayHint != null) {
                buf.append('\t');
                addKeyWord(mode, buf, "DISPLAY-HINT ");
                buf.append('"' + displayHint + '"');
                buf.append(lineSeparator);
            }
            buf.append(getSMIDefBegin(mode, lineSeparator));
            buf.append('\t');
            addKeyWord(mode, buf, "SYNTAX ");
        }
        if (syntax != null) {
            addText(lineSeparator, mode, buf, syntax.toSMI(), null);
        }
        buf.append(lineSeparator);
        return buf.toString();
    }

}
