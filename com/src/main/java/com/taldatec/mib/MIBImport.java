package com.taldatec.mib;

import com.taldatec.smi.ext.SMIImport;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
    Objects of this class represent a set of imports of a SMI module.
*/

public class MIBImport implements Serializable, SMIImport {

    public final static long serialVersionUID = 1000L;

    /**
     * Null until addImport or a setter supplies a vector.
     */
    protected Vector imports;
    protected String source;
    protected String comment;

    /**
        Constructs an empty MIB module import with a null source.
    */
    public MIBImport() {
        super();
        imports = null;
        source  = null;
        comment = null;
    }

    /**
        Constructs an empty MIB module import with the specified source.
        @param source source for the MIB module import
    */
    public MIBImport(String source) {
        super();
        imports = null;
        this.source  = source;
        comment = null;
    }

    /**
        Constructs an empty MIB module import with the specified source and
        imports vector.
        @param source source for the MIB module import
        @param imports vector of MIB object names that will be imported
    */
    public MIBImport(String source, Vector imports) {
        super();
        // Keeps the caller's vector itself, not a copy.
        this.imports = imports;
        this.source  = source;
        comment = null;
    }

    /**
        Constructs an empty MIB module import with the specified source,
        imports vector and ASN.1 comment.
        @param source source for the MIB module import
        @param imports vector of MIB object names which will be imported
        @param comment ASN.1 comment
    */
    public MIBImport(String source, Vector imports, String comment) {
        this(source, imports);
        this.comment = comment;
    }

    /**
        Constructs a MIB module import as a clone of the specified MIB module
        import.
        @param source MIB module import from which the new MIB module import will
                be created
    */
    public MIBImport(MIBImport source) {
        super();
        this.source  = source.source;
        comment      = source.comment;
        // Names are re-added one by one, so a null or empty source list leaves imports null here.
        // equals then treats an empty source list and its copy as different.
        if (source.imports != null) {
            Enumeration en = source.imports.elements();
            while (en.hasMoreElements()) {
                addImport((String)en.nextElement());
            }
        }
    }

    /**
        Sets the source of this MIB import.
        @param source source of this MIB import
    */
    public void setSource(String source) {
        this.source = source;
    }

    /**
        Returns true if this MIB import has an ASN.1 comment, otherwise false.
        @return true if this MIB import has an ASN.1 comment
    */
    public boolean hasComment() {
        return (comment != null);
    }

    /**
        Sets the ASN.1 comment of this MIB import.
        @param comment ASN.1 comment of this MIB import
    */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
        Gets the source of this MIB import.
        @return source of this MIB import
    */
    public String getSource() {
        return source;
    }

    /**
        Gets the ASN.1 comment of this MIB import.
        @return ASN.1 comment of this MIB import
    */
    public String getComment() {
        return comment;
    }

    /**
        Sets the imports of this MIB import.
        @param imports imports of this MIB import
    */
    public void setImports(String imports[]) {
        this.imports = MIBRepository.buildVector(imports);
    }

    /**
        Gets the imports of this MIB import.
        @return array of imports of this MIB import
    */
    public String[] getImports() {
        if (imports == null) {
            return null;
        }
        String s[] = new String[imports.size()];
        imports.copyInto(s);
        return s;
    }

    /**
        Adds a MIB object import.
        @param importObj import to be added
    */
    public void addImport(String importObj) {
        if (imports == null) {
            imports = new Vector(5);
        }
        imports.addElement(importObj);
    }

    public void setImportsVector(Vector v) {
        imports = v;
    }

    public Vector getImportsVector() {
        return imports;
    }

    /**
        Tests, if the specified object is imported.
        @param object object to test
        @return true, if the object is imported
    */
    public boolean imports(String object) {
        // An import built without names imports nothing.
        return (imports != null) && imports.contains(object);
    }

    /**
        Gets a string with a list of all imports suitable for SMI definitions.
        @return SMI definitions for this import
    */
    public String toSMI(MIBRepository rep, int mode, String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        // Requires a non-null imports vector.
        Enumeration en = imports.elements();
        while (en.hasMoreElements()) {
            buf.append("\t");
            String name = en.nextElement().toString();
            MIBObject o[] = rep.getObjectsByName(name);
            // A name defined more than once in the repository is written qualified with this
            // import's source module, so the reference stays unambiguous. A unique or unknown name
            // is written plain.
            if ((o != null) && (o.length > 1)) {
                MIBObject.addObjectRef(source, mode, buf, name);
            }
            else {
                MIBObject.addObjectRef(null, mode, buf, name);
            }
            // Commas go only between names, never after the last one, because the FROM clause
            // follows.
            if (en.hasMoreElements()) {
                buf.append(",");
                buf.append(lineSeparator);
            }
        }
        buf.append(lineSeparator);
        buf.append("\t\t");
        MIBObject.addKeyWord(mode, buf, "FROM ");
        buf.append(source);
        // The comment comes after the module name on the same line, following two tabs, with no
        // line separator before it.
        if (hasComment()) {
            buf.append("\t\t");
            MIBObject.addComment(mode, buf, getComment(), lineSeparator);
        }
        return buf.toString();
    }

    /**
        Gets the source of this MIB import as a string.
        @return source of this MIB import
    */
    public String toString() {
        return source;
    }

    /**
        Compares the specified object with this MIB import for equality.
        @param obj object to be compared for equality
        @return true, if the objects are equal
    */
    public boolean equals(Object obj) {
        if (obj instanceof MIBImport) {
            MIBImport i = (MIBImport)obj;
            // Each field is compared null-safely. A null imports vector equals only another null
            // vector, not an empty one.
            return (((source == null) ? (i.getSource() == null) :
                        source.equals(i.getSource()))
                    &&
                    ((getImportsVector() == null) ? (i.getImportsVector() == null) :
                        getImportsVector().equals(i.getImportsVector()))
                    &&
                    (!hasComment() ? !i.hasComment() : getComment().equals(i.getComment())));
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        // Only the source is hashed, and a null source as 0, so equal imports, which have equal
        // sources, hash alike.
        if (source != null) {
            return source.hashCode();
        }
        else {
            return 0;
        }
    }
}
