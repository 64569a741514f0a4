package com.taldatec.mib;

import com.taldatec.smi.IModule;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
    A MIB module with its imports and definitions.
*/

public class MIBModule extends MIBObject implements Serializable, IModule {

    public final static long serialVersionUID = 1000L;

    /** MIBImport per imported module. */
    protected Vector imports = new Vector();
    /** Definitions in the order of the module text. */
    protected Vector objects = new Vector();
    protected int smiVersion = 2;
    /** Character offset of the module in the parsed text. */
    protected int startPosition;
    /** Names defined or imported by the module that start lower case. */
    protected Vector lowerCaseNames = new Vector();
    /** Names defined or imported by the module that start upper case. */
    protected Vector upperCaseNames = new Vector();

    /**
        Constructs an empty module.
        @param name module name
    */
    public MIBModule(String name) {
        super(null, name, null);
        smiType = SMI.MODULE;
    }

    /**
        Constructs a module from another module; the lists are copied, not their elements.
        @param module module to copy
    */
    public MIBModule(IModule module) {
        this(module.getModuleName());
        objects = new Vector(module.getObjectsVector());
        if (module instanceof MIBModule) {
            MIBModule m = (MIBModule)module;
            moduleID       = m.moduleID;
            descr          = m.descr;
            asn1Comment    = m.asn1Comment;
            imports        = new Vector(m.imports);
            smiVersion     = m.smiVersion;
            startPosition  = m.startPosition;
            lowerCaseNames = new Vector(m.lowerCaseNames);
            upperCaseNames = new Vector(m.upperCaseNames);
        }
    }

    public String getModuleName() {
        return name;
    }

    /**
        Sets the ID of this module and of all its objects.
        @param moduleID module ID
    */
    public void setModuleID(Integer moduleID) {
        super.setModuleID(moduleID);
        for (int i=0; i<objects.size(); i++) {
            ((MIBObject)objects.elementAt(i)).setModuleID(moduleID);
        }
    }

    /**
        Gets the SMI version of this module.
        @return 1 or 2
    */
    public int getSMIVersion() {
        return smiVersion;
    }

    public void setSMIVersion(int smiVersion) {
        this.smiVersion = smiVersion;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void addImport(MIBImport imp) {
        imports.addElement(imp);
    }

    public MIBImport[] getImports() {
        MIBImport[] r = new MIBImport[imports.size()];
        imports.copyInto(r);
        return r;
    }

    /**
        Gets the names of the modules imported from.
        @return module names
    */
    public String[] getImportedModuleNames() {
        String[] r = new String[imports.size()];
        for (int i=0; i<r.length; i++) {
            r[i] = ((MIBImport)imports.elementAt(i)).getSource();
        }
        return r;
    }

    public void addObject(MIBObject o) {
        objects.addElement(o);
    }

    public MIBObject[] getObjects() {
        MIBObject[] r = new MIBObject[objects.size()];
        objects.copyInto(r);
        return r;
    }

    public Enumeration objects() {
        return objects.elements();
    }

    public Vector getObjectsVector() {
        return objects;
    }

    public int size() {
        return objects.size();
    }

    /**
        Gets the objects that have an oid, sorted by it.
        @return vector of MIBObject
    */
    public Vector objectsByOid() {
        Vector v = new Vector(objects.size());
        for (int i=0; i<objects.size(); i++) {
            if (((MIBObject)objects.elementAt(i)).getOid() != null) {
                v.addElement(objects.elementAt(i));
            }
        }
        Collections.sort(v, new Comparator() {
            public int compare(Object a, Object b) {
                return ((MIBObject)a).getOid().compareTo(((MIBObject)b).getOid());
            }
        });
        return v;
    }

    /**
        Gets the object with the specified name.
        @param name object name
        @return object or null
    */
    public MIBObject getObject(String name) {
        for (int i=0; i<objects.size(); i++) {
            MIBObject o = (MIBObject)objects.elementAt(i);
            if (name.equals(o.getName())) {
                return o;
            }
        }
        return null;
    }

    public Collection getLowerCaseNames() {
        return lowerCaseNames;
    }

    public Collection getUpperCaseNames() {
        return upperCaseNames;
    }

    public void addLowerCaseName(String name) {
        if (!lowerCaseNames.contains(name)) {
            lowerCaseNames.addElement(name);
        }
    }

    public void addUpperCaseName(String name) {
        if (!upperCaseNames.contains(name)) {
            upperCaseNames.addElement(name);
        }
    }

    /**
        Gets the whole module text: header, IMPORTS, definitions and END.
    */
    public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        buf.append(name);
        buf.append(' ');
        addKeyWord(mode, buf, "DEFINITIONS ::= BEGIN");
        buf.append(lineSeparator);
        buf.append(lineSeparator);
        if (imports.size() > 0) {
            addKeyWord(mode, buf, "IMPORTS");
            buf.append(lineSeparator);
            for (int i=0; i<imports.size(); i++) {
                if (i > 0) {
                    buf.append(lineSeparator);
                }
                buf.append(((MIBImport)imports.elementAt(i)).toSMI(
                    (rep == null) ? new MIBRepository() : rep, mode, lineSeparator));
            }
            // a comment after the last FROM would swallow the semicolon
            if (((MIBImport)imports.lastElement()).hasComment()) {
                buf.append(lineSeparator);
            }
            buf.append(';');
            buf.append(lineSeparator);
            buf.append(lineSeparator);
        }
        for (int i=0; i<objects.size(); i++) {
            buf.append(((MIBObject)objects.elementAt(i)).toSMI(mode, smiversion, rep,
                                                               lineSeparator));
            buf.append(lineSeparator);
        }
        addKeyWord(mode, buf, "END");
        buf.append(lineSeparator);
        return buf.toString();
    }
}
