package com.taldatec.mib;

import com.taldatec.smi.IObject;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.regex.Matcher;

/**
    A named definition of a MIB module. This class holds the kinds that have no class of their
    own (OID values, MODULE-IDENTITY, OBJECT-IDENTITY, MODULE-COMPLIANCE, AGENT-CAPABILITIES and
    MACRO), told apart by their SMI kind, and is the base class of the other definitions.
*/

public class MIBObject implements IObject, Serializable {

    public final static long serialVersionUID = 1000L;

    protected String name;
    protected ObjectID oid;
    protected Integer moduleID;
    /** Text of the DESCRIPTION without the quotes, or null. */
    protected String descr;
    /** Text of the REFERENCE without the quotes, or null. */
    protected String reference;
    protected String status;
    /** Comment written before the definition; lines may start with "--". */
    protected String asn1Comment;
    /** Kind of the definition, an index of SMI.ENTRY_TYPES. */
    protected int smiType;
    /**
        Raw SMI text between the macro keyword and "::=" of a MODULE-IDENTITY,
        MODULE-COMPLIANCE or AGENT-CAPABILITIES, or between BEGIN and END of a MACRO; may be null.
    */
    protected String body;

    /**
        Constructs an object with no name and no oid.
    */
    public MIBObject() {
        super();
    }

    /**
        Constructs an object with the specified oid and name.
        @param oid oid of the object
        @param name name of the object
        @param moduleID ID of the module to which this object belongs
    */
    public MIBObject(ObjectID oid, String name, Integer moduleID) {
        super();
        this.oid      = oid;
        this.name     = name;
        this.moduleID = moduleID;
    }

    /**
        Constructs an object as a copy of the specified object.
        @param source object to copy
    */
    public MIBObject(MIBObject source) {
        super();
        name        = source.name;
        oid         = source.oid;
        moduleID    = source.moduleID;
        descr       = source.descr;
        reference   = source.reference;
        status      = source.status;
        asn1Comment = source.asn1Comment;
        smiType     = source.smiType;
        body        = source.body;
    }

    /**
        Returns a copy of this object.
        @return copy
    */
    public MIBObject getClone() {
        return new MIBObject(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ObjectID getOid() {
        return oid;
    }

    public void setOid(ObjectID oid) {
        this.oid = oid;
    }

    public Integer getModuleID() {
        return moduleID;
    }

    public void setModuleID(Integer moduleID) {
        this.moduleID = moduleID;
    }

    public void setDescription(String descr) {
        this.descr = descr;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
        Returns true if this object has an ASN.1 comment.
        @return true if there is a comment
    */
    public boolean hasComment() {
        return (asn1Comment != null);
    }

    public void setSMIType(int smiType) {
        this.smiType = smiType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
        Gets the oid in dotted notation, numeric once a repository resolved it.
        @return dotted oid or null
    */
    public String getPrintableOid() {
        return (oid == null) ? null : oid.toString();
    }

    /**
        Returns true if this object is a node of the OID tree.
        @return true
    */
    public boolean isStructural() {
        return true;
    }

    /**
        Gets the SMI definition of this object by its kind.
        @param mode output mode; 1 is the plain conforming form
        @param smiversion SMI version of the module (1 or 2)
        @param rep repository to find the parent in, or null
        @param lineSeparator line separator
        @return SMI definition
    */
    public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        addNavigationLinks(this, mode, buf, rep, lineSeparator);
        addObjectRef(null, mode, buf, name);
        buf.append(' ');
        if (smiType == SMI.OID_VALUE) {
            addKeyWord(mode, buf, SMI.ENTRY_TYPES[smiType]);
            buf.append(getSMIDefEnd(mode, rep, lineSeparator));
        }
        else if (smiType == SMI.MACRO) {
            addKeyWord(mode, buf, "MACRO ::=");
            buf.append(lineSeparator);
            addKeyWord(mode, buf, "BEGIN");
            buf.append(lineSeparator);
            if (body != null) {
                addText(lineSeparator, mode, buf, body, null);
                buf.append(lineSeparator);
            }
            addKeyWord(mode, buf, "END");
            buf.append(lineSeparator);
        }
        else {
            addKeyWord(mode, buf, SMI.ENTRY_TYPES[smiType]);
            buf.append(lineSeparator);
            if (body != null) {
                addText(lineSeparator, mode, buf, "\t" + body.trim(), null);
                buf.append(lineSeparator);
            }
            else {
                buf.append(getSMIDefBegin(mode, lineSeparator));
            }
            buf.append(getSMIDefEnd(mode, rep, lineSeparator));
        }
        return buf.toString();
    }

    /**
        Gets the counterpart to compare against in the given mode. There is none.
        @param mode output mode
        @return null
    */
    protected MIBObject comparable(int mode) {
        return null;
    }

    /**
        Adds navigation links for display modes. No links are written.
    */
    protected void addNavigationLinks(MIBObject obj, int mode, StringBuffer buf,
                                      MIBRepository rep, String lineSeparator) {
    }

    /**
        Appends a keyword.
        @param mode output mode
        @param buf buffer to append to
        @param keyword keyword
    */
    public static void addKeyWord(int mode, StringBuffer buf, String keyword) {
        buf.append(keyword);
    }

    /**
        Appends a reference to an object, qualified by its module if a module is given.
        @param module module name or null
        @param mode output mode
        @param buf buffer to append to
        @param objectName referenced name
    */
    public static void addObjectRef(String module, int mode, StringBuffer buf, String objectName) {
        if (module != null) {
            buf.append(module);
            buf.append('.');
        }
        buf.append(objectName);
    }

    /**
        Appends a reference to an object; the name to compare with is not used.
    */
    protected static void addObjectRef(String module, int mode, StringBuffer buf,
                                       String objectName, String compareName) {
        addObjectRef(module, mode, buf, objectName);
    }

    /**
        Appends a comment. Lines that do not start with "--" get "-- " in front.
        @param mode output mode
        @param buf buffer to append to
        @param comment comment text
        @param lineSeparator line separator
    */
    public static void addComment(int mode, StringBuffer buf, String comment,
                                  String lineSeparator) {
        String[] lines = comment.split("\r\n|\r|\n");
        for (int i=0; i<lines.length; i++) {
            if (i > 0) {
                buf.append(lineSeparator);
            }
            if (!lines[i].trim().startsWith("--")) {
                buf.append("-- ");
            }
            buf.append(lines[i]);
        }
    }

    /**
        Appends a string; null appends nothing. The string to compare with is not used.
    */
    protected static void addString(int mode, StringBuffer buf, String text, String compareText) {
        if (text != null) {
            buf.append(text);
        }
    }

    /**
        Appends a text whose line breaks become lineSeparator. The text to compare with is not
        used.
    */
    protected static void addText(String lineSeparator, int mode, StringBuffer buf,
                                  String text, String compareText) {
        buf.append(text.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(lineSeparator)));
    }

    /**
        Formats object names as a list, one indented name a line, separated by commas.
        @param mode output mode
        @param indent indentation of each line
        @param refs enumeration of names
        @param lineSeparator line separator
        @return the list without a line separator at its end
    */
    public static String formatObjectRefs(int mode, String indent, Enumeration refs,
                                          String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        while (refs.hasMoreElements()) {
            buf.append(indent);
            addObjectRef(null, mode, buf, refs.nextElement().toString());
            if (refs.hasMoreElements()) {
                buf.append(',');
                buf.append(lineSeparator);
            }
        }
        return buf.toString();
    }

    /**
        Formats a text as a quoted SMI string: the lines after the first lose their leading
        white space and get the indentation; lines are separated by "\n".
        @param indent indentation
        @param text text without quotes
        @return quoted text
    */
    protected static String formatLines(String indent, String text) {
        String[] lines = text.split("\r\n|\r|\n", -1);
        StringBuffer buf = new StringBuffer(indent);
        buf.append('"');
        for (int i=0; i<lines.length; i++) {
            if (i > 0) {
                buf.append('\n');
                if (lines[i].trim().length() > 0) {
                    buf.append(indent);
                }
            }
            buf.append(lines[i].trim().length() > 0 ? lines[i].stripLeading() : "");
        }
        buf.append('"');
        return buf.toString();
    }

    /**
        Gets the STATUS, DESCRIPTION and REFERENCE clauses that are present.
        @param mode output mode
        @param lineSeparator line separator
        @return clauses, each ending with a line separator
    */
    protected String getSMIDefBegin(int mode, String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        if (status != null) {
            buf.append('\t');
            addKeyWord(mode, buf, "STATUS ");
            buf.append(status);
            buf.append(lineSeparator);
        }
        if (descr != null) {
            buf.append('\t');
            addKeyWord(mode, buf, "DESCRIPTION");
            buf.append(lineSeparator);
            addText(lineSeparator, mode, buf, formatLines("\t\t", descr), null);
            buf.append(lineSeparator);
        }
        if (reference != null) {
            buf.append('\t');
            addKeyWord(mode, buf, "REFERENCE");
            buf.append(lineSeparator);
            addText(lineSeparator, mode, buf, formatLines("\t\t", reference), null);
            buf.append(lineSeparator);
        }
        return buf.toString();
    }

    /**
        Gets the value " ::= { parent n }". The parent is taken from the repository when it knows
        it, otherwise the parts of the oid are written, a leading root number as its name.
        @param mode output mode
        @param rep repository or null
        @param lineSeparator line separator
        @return value clause ending with a line separator
    */
    protected String getSMIDefEnd(int mode, MIBRepository rep, String lineSeparator) {
        StringBuffer buf = new StringBuffer(" ::= { ");
        MIBObject parent = (rep == null) ? null : rep.getParent(this);
        if (parent != null) {
            addObjectRef(null, mode, buf, parent.getName());
            buf.append(' ');
            buf.append(oid.getPart(oid.size() - 1));
        }
        else if (oid != null) {
            for (int i=0; i<oid.size(); i++) {
                if (i > 0) {
                    buf.append(' ');
                }
                String p = oid.getPart(i);
                if ((i == 0) && (oid.size() > 1) && (p.length() == 1) && (p.charAt(0) >= '0') && (p.charAt(0) <= '2')) {
                    p = MIBRepository.ROOTS[p.charAt(0) - '0'];
                }
                buf.append(p);
            }
        }
        buf.append(" }");
        buf.append(lineSeparator);
        return buf.toString();
    }

    /**
        Compares two objects for equality; both may be null.
        @return true if both are null or equal
    */
    protected static boolean saveCompare(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
        Compares the name, oid, kind, status, description, reference and body.
        @param obj object to compare
        @return true if these are equal
    */
    public boolean equals(Object obj) {
        if (obj instanceof MIBObject) {
            MIBObject o = (MIBObject)obj;
            return saveCompare(name, o.name) && saveCompare(oid, o.oid) &&
                (smiType == o.smiType) && saveCompare(status, o.status) &&
                saveCompare(descr, o.descr) && saveCompare(reference, o.reference) &&
                saveCompare(body, o.body);
        }
        return false;
    }

    public int hashCode() {
        return (name == null) ? 0 : name.hashCode();
    }
}
