package com.taldatec.mib;

import com.objectspace.jgl.Pair;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
    Holds the objects and modules of a set of MIB modules. After structureChanged() the objects'
    oids are numeric and the objects form a tree, so they can be found by oid.
*/

public class MIBRepository implements Serializable {

    public final static long serialVersionUID = 1000L;

    /** Names of the OID roots 0, 1 and 2. */
    static final String[] ROOTS = { "ccitt", "iso", "joint-iso-ccitt" };

    /** SMI base types, where getEffectiveSyntax stops. */
    static final String[] BASE_TYPES = {
        "INTEGER", "Integer32", "OCTET STRING", "OBJECT IDENTIFIER", "BITS", "IpAddress",
        "NetworkAddress", "Counter", "Counter32", "Gauge", "Gauge32", "Unsigned32", "UInteger32",
        "TimeTicks", "Opaque", "Counter64"
    };

    /** All objects but modules, in the order added. */
    protected Vector objects = new Vector();
    /** Object name to Vector of MIBObject (a name may be defined by several modules). */
    protected Hashtable names = new Hashtable();
    protected Vector modules = new Vector();
    /** Numeric ObjectID to MIBObject, built by structureChanged. */
    protected Hashtable oids = new Hashtable();
    /** Numeric ObjectID of a parent to the Vector of its children, built by structureChanged. */
    protected Hashtable children = new Hashtable();
    /** True when objects were added after the last structureChanged. */
    protected boolean changed;

    /**
        Constructs an empty repository.
    */
    public MIBRepository() {
        super();
    }

    /**
        Constructs a repository with the specified objects.
        @param objects objects to add
    */
    public MIBRepository(MIBObject[] objects) {
        this();
        addAllObjects(objects);
    }

    /**
        Builds a vector from an array.
        @param array elements, may be null
        @return vector with the elements, null for a null array
    */
    public static Vector buildVector(String[] array) {
        if (array == null) {
            return null;
        }
        Vector v = new Vector(array.length);
        for (int i=0; i<array.length; i++) {
            v.addElement(array[i]);
        }
        return v;
    }

    /**
        Adds objects; null adds nothing.
        @param objects objects to add
    */
    public void addAllObjects(MIBObject[] objects) {
        if (objects == null) {
            return;
        }
        for (int i=0; i<objects.length; i++) {
            addObject(objects[i]);
        }
    }

    /**
        Adds an object, or a module if it is a MIBModule. An object with the same name and module
        ID as one already held replaces it.
        @param o object to add
    */
    public void addObject(MIBObject o) {
        if (o instanceof MIBModule) {
            addModule((MIBModule)o);
            return;
        }
        changed = true;
        Vector v = (Vector)names.get(o.getName());
        if (v == null) {
            v = new Vector(1);
            names.put(o.getName(), v);
        }
        for (int i=0; i<v.size(); i++) {
            MIBObject existing = (MIBObject)v.elementAt(i);
            if (MIBObject.saveCompare(existing.getModuleID(), o.getModuleID())) {
                v.setElementAt(o, i);
                for (int j=0; j<objects.size(); j++) {
                    if (objects.elementAt(j) == existing) {
                        objects.setElementAt(o, j);
                    }
                }
                return;
            }
        }
        v.addElement(o);
        objects.addElement(o);
    }

    /**
        Adds a module; a module with the same name is replaced.
        @param module module to add
    */
    public void addModule(MIBModule module) {
        for (int i=0; i<modules.size(); i++) {
            if (((MIBModule)modules.elementAt(i)).getName().equals(module.getName())) {
                modules.setElementAt(module, i);
                return;
            }
        }
        modules.addElement(module);
    }

    public int moduleCount() {
        return modules.size();
    }

    public Iterator modulesIterator() {
        return modules.iterator();
    }

    public MIBModule getModule(String moduleName) {
        for (int i=0; i<modules.size(); i++) {
            MIBModule m = (MIBModule)modules.elementAt(i);
            if (m.getName().equals(moduleName)) {
                return m;
            }
        }
        return null;
    }

    public MIBModule getModule(Integer moduleID) {
        for (int i=0; i<modules.size(); i++) {
            MIBModule m = (MIBModule)modules.elementAt(i);
            if ((moduleID != null) && moduleID.equals(m.getModuleID())) {
                return m;
            }
        }
        return null;
    }

    /**
        Gets the first object added with the specified name.
        @param name object name
        @return object or null
    */
    public MIBObject getObject(String name) {
        Vector v = (Vector)names.get(name);
        return (v == null) ? null : (MIBObject)v.elementAt(0);
    }

    /**
        Gets all objects with the specified name; more than one means the name is ambiguous.
        @param name object name
        @return objects or null
    */
    public MIBObject[] getObjectsByName(String name) {
        Vector v = (Vector)names.get(name);
        if (v == null) {
            return null;
        }
        MIBObject[] r = new MIBObject[v.size()];
        v.copyInto(r);
        return r;
    }

    /**
        Enumerates all objects (not modules) sorted by name.
        @return enumeration of MIBObject
    */
    public Enumeration objectsByName() {
        Vector v = new Vector(objects);
        Collections.sort(v, new Comparator() {
            public int compare(Object a, Object b) {
                return ((MIBObject)a).getName().compareTo(((MIBObject)b).getName());
            }
        });
        return v.elements();
    }

    /**
        Enumerates all objects (not modules) in the order added.
        @return enumeration of MIBObject
    */
    public Enumeration objects() {
        return objects.elements();
    }

    /**
        Finds an object with an oid by name, preferring one of the given module.
    */
    private MIBObject lookup(String name, Integer moduleID) {
        Vector v = (Vector)names.get(name);
        MIBObject r = null;
        for (int i=0; (v != null) && (i<v.size()); i++) {
            MIBObject o = (MIBObject)v.elementAt(i);
            if (o.getOid() != null) {
                if ((moduleID != null) && moduleID.equals(o.getModuleID())) {
                    return o;
                }
                if (r == null) {
                    r = o;
                }
            }
        }
        return r;
    }

    /**
        Resolves an oid whose first part may be a root or object name to numbers.
    */
    private ObjectID resolve(ObjectID id, Integer moduleID, int depth) {
        if ((id.size() == 0) || (depth > 128)) {
            return null;
        }
        ObjectID rest = id.getSuffix(id.size() - 1);
        if (!rest.isNumeric()) {
            return null;
        }
        String first = id.getPart(0);
        if (ObjectID.isNumber(first)) {
            return id;
        }
        for (int i=0; i<ROOTS.length; i++) {
            if (ROOTS[i].equals(first)) {
                return new ObjectID(new ObjectID(new int[] { i }), rest);
            }
        }
        MIBObject p = lookup(first, moduleID);
        if (p == null) {
            return null;
        }
        ObjectID base = resolve(p, depth + 1);
        return (base == null) ? null : new ObjectID(base, rest);
    }

    /**
        Resolves the oid of an object to numbers and stores it in the object.
    */
    private ObjectID resolve(MIBObject o, int depth) {
        if (o.getOid() == null) {
            return null;
        }
        ObjectID id = resolve(o.getOid(), o.getModuleID(), depth);
        if (id != null) {
            o.setOid(id);
        }
        return id;
    }

    /**
        Resolves every object's oid to numbers and builds the parent/child tree. Objects whose
        oid cannot be resolved keep it as it is. A name defined by several modules is taken
        from the referring object's module when that module defines it.
    */
    public void structureChanged() {
        changed = false;
        oids.clear();
        children.clear();
        for (int i=0; i<objects.size(); i++) {
            MIBObject o = (MIBObject)objects.elementAt(i);
            ObjectID id = resolve(o, 0);
            if ((id != null) && !oids.containsKey(id)) {
                oids.put(id, o);
            }
        }
        Comparator byOid = new Comparator() {
            public int compare(Object a, Object b) {
                return ((MIBObject)a).getOid().compareTo(((MIBObject)b).getOid());
            }
        };
        for (Enumeration en = oids.keys(); en.hasMoreElements(); ) {
            ObjectID id = (ObjectID)en.nextElement();
            if (id.size() > 1) {
                ObjectID parent = id.getPrefix(id.size() - 1);
                Vector v = (Vector)children.get(parent);
                if (v == null) {
                    v = new Vector(3);
                    children.put(parent, v);
                }
                v.addElement(oids.get(id));
            }
        }
        for (Enumeration en = children.elements(); en.hasMoreElements(); ) {
            Collections.sort((Vector)en.nextElement(), byOid);
        }
    }

    /**
        Gets the object at the oid one shorter than the object's (resolved) oid, calling
        structureChanged first when objects were added since.
        @param o object
        @return parent object or null
    */
    public MIBObject getParent(MIBObject o) {
        if (changed) {
            structureChanged();
        }
        ObjectID id = o.getOid();
        if ((id == null) || (id.size() < 2) || !id.isNumeric()) {
            return null;
        }
        return (MIBObject)oids.get(id.getPrefix(id.size() - 1));
    }

    /**
        Gets the children of an object, sorted by oid.
        @param o object
        @return vector of MIBObject, empty if none
    */
    public Vector getChildren(MIBObject o) {
        Vector v = (o.getOid() == null) ? null : (Vector)children.get(o.getOid());
        return (v == null) ? new Vector() : v;
    }

    /**
        Gets the object with the specified oid; names in it are resolved first.
        @param oid object identifier
        @return object or null
    */
    public MIBObject getObject(ObjectID oid) {
        ObjectID id = resolveOID(oid);
        return (id == null) ? null : (MIBObject)oids.get(id);
    }

    /**
        Gets the object type of an object or instance oid: the object at the longest known
        prefix, if that is an object type.
        @param oid numeric object identifier
        @return object type or null
    */
    public MIBObjectType getObjectType(ObjectID oid) {
        Pair p = getSplittedObjectID(oid);
        if (p.first == null) {
            return null;
        }
        MIBObject o = (MIBObject)oids.get(p.first);
        return (o instanceof MIBObjectType) ? (MIBObjectType)o : null;
    }

    /**
        Splits an instance oid at the longest prefix that is the oid of an object.
        @param oid numeric object identifier
        @return pair of the object's oid (null if none) and the rest (null if empty)
    */
    public Pair getSplittedObjectID(ObjectID oid) {
        for (int n=oid.size(); n>0; n--) {
            ObjectID prefix = oid.getPrefix(n);
            if (oids.containsKey(prefix)) {
                return new Pair(prefix, (n == oid.size()) ? null : oid.getSuffix(oid.size() - n));
            }
        }
        return new Pair(null, null);
    }

    /**
        Gets an oid as the name of the object at its longest known prefix followed by the rest,
        e.g. "ifDescr.3".
        @param oid numeric object identifier
        @return name and rest, or the dotted oid when no prefix is known
    */
    public String getPathSuffix(ObjectID oid) {
        Pair p = getSplittedObjectID(oid);
        if (p.first == null) {
            return oid.toString();
        }
        String name = ((MIBObject)oids.get(p.first)).getName();
        return (p.second == null) ? name : name + "." + p.second;
    }

    /**
        Resolves an oid that starts with a root or object name, e.g. "ifDescr.3", to numbers.
        @param oid object identifier
        @return numeric object identifier or null if it cannot be resolved
    */
    public ObjectID resolveOID(ObjectID oid) {
        return resolve(oid, null, 0);
    }

    /**
        Gets the effective syntax of a syntax: textual conventions and type assignments are
        followed down to an SMI base type. The ranges and named numbers are the nearest ones on
        the way, so the object's own are kept; so is the display hint.
        @param syntax syntax of an object
        @return textual convention named after the first one followed (null if none), holding
                the effective syntax and display hint
    */
    public MIBTextualConvention getEffectiveSyntax(MIBSyntax syntax) {
        MIBTextualConvention r = new MIBTextualConvention();
        MIBSyntax s = syntax;
        MIBSyntax ranges = null;
        MIBSyntax named = null;
        for (int depth=0; (s != null) && (depth < 64); depth++) {
            if ((ranges == null) && s.hasRanges()) {
                ranges = s;
            }
            if ((named == null) && s.hasNamedNumbers()) {
                named = s;
            }
            MIBTextualConvention tc = getType(s.getSyntax());
            if ((tc == null) || (tc.getSyntax() == null)) {
                break;
            }
            if (r.getName() == null) {
                r.setName(tc.getName());
            }
            if (r.getDisplayHint() == null) {
                r.setDisplayHint(tc.getDisplayHint());
            }
            s = tc.getSyntax();
        }
        if (s != syntax) {
            MIBSyntax effective = new MIBSyntax(s.getSyntax());
            effective.tag = s.tag;
            effective.members = s.members;
            if (ranges != null) {
                effective.ranges = ranges.ranges;
                effective.sizeConstraint = ranges.sizeConstraint;
            }
            if (named != null) {
                effective.namedNumbers = named.namedNumbers;
            }
            s = effective;
        }
        r.setSyntax(s);
        return r;
    }

    /**
        Gets the type definition of a type name that is not an SMI base type.
    */
    private MIBTextualConvention getType(String typeName) {
        for (int i=0; i<BASE_TYPES.length; i++) {
            if (BASE_TYPES[i].equals(typeName)) {
                return null;
            }
        }
        Vector v = (Vector)names.get(typeName);
        for (int i=0; (v != null) && (i<v.size()); i++) {
            if (v.elementAt(i) instanceof MIBTextualConvention) {
                return (MIBTextualConvention)v.elementAt(i);
            }
        }
        return null;
    }

    /**
        Gets the columns of a table: the object types below its entry.
        @param table table, or its entry
        @param indexFirst the index objects of the entry (of the augmented entry for an
               AUGMENTS entry) first, in INDEX order, so that the i-th object belongs to the
               i-th index value, then the other columns
        @param augments also the columns of entries that AUGMENT the table's entry
        @return vector of MIBObjectType, the columns in oid order
    */
    public Vector getColumnarObjectsOfTable(MIBObjectType table, boolean indexFirst,
                                           boolean augments) {
        Vector r = new Vector();
        MIBObject entry = table;
        if (!table.isEntry()) {
            Vector v = getChildren(table);
            if (v.size() == 0) {
                return r;
            }
            entry = (MIBObject)v.elementAt(0);
        }
        MIBIndexPart ip = (entry instanceof MIBObjectType) ? ((MIBObjectType)entry).getIndexPart() : null;
        MIBObject o = ((ip != null) && ip.isAugment()) ? getObject(ip.getIndexPart()[0]) : null;
        if (o instanceof MIBObjectType) {
            ip = ((MIBObjectType)o).getIndexPart();
        }
        String[] index = (ip == null) ? new String[0] : ip.getIndexPart();
        for (int i=0; indexFirst && (i<index.length); i++) {
            o = getObject(index[i]);
            if (o instanceof MIBObjectType) {
                r.addElement(o);
            }
        }
        addColumns(r, entry);
        for (int i=0; augments && (i<objects.size()); i++) {
            if (objects.elementAt(i) instanceof MIBObjectType) {
                MIBIndexPart aug = ((MIBObjectType)objects.elementAt(i)).getIndexPart();
                if ((aug != null) && aug.isAugment() &&
                    entry.getName().equals(aug.getIndexPart()[0])) {
                    addColumns(r, (MIBObject)objects.elementAt(i));
                }
            }
        }
        return r;
    }

    private void addColumns(Vector r, MIBObject entry) {
        Vector v = getChildren(entry);
        for (int i=0; i<v.size(); i++) {
            if ((v.elementAt(i) instanceof MIBObjectType) && !r.contains(v.elementAt(i))) {
                r.addElement(v.elementAt(i));
            }
        }
    }

    /**
        Cuts the index part of an instance oid into the values of the index objects. A value of
        fixed length (minLength == maxLength) takes that many sub-identifiers, an IMPLIED one all
        that remain, any other is preceded by its length, which stays part of its result.
        @param suffix index part of an instance oid
        @param indexes index structures of the table entry
        @return one object identifier per index object
        @throws ObjectIDFormatException if the index part is too short or not numeric, or an
                index type is unknown (null)
    */
    public ObjectID[] getIndexObjectIDs(ObjectID suffix, IndexStruct[] indexes)
        throws ObjectIDFormatException
    {
        ObjectID[] r = new ObjectID[indexes.length];
        int pos = 0;
        for (int i=0; i<indexes.length; i++) {
            if (indexes[i] == null) {
                throw new ObjectIDFormatException("Unknown type of index " + (i+1));
            }
            long len;
            if (indexes[i].minLength == indexes[i].maxLength) {
                len = indexes[i].minLength;
            }
            else if (indexes[i].impliedLength) {
                len = suffix.size() - pos;
            }
            else if (pos < suffix.size()) {
                len = suffix.getSubID(pos) + 1;
            }
            else {
                len = 1;
            }
            if (pos + len > suffix.size()) {
                throw new ObjectIDFormatException("Index too short: " + suffix);
            }
            r[i] = suffix.getPrefix(pos + (int)len).getSuffix((int)len);
            pos += len;
        }
        return r;
    }
}
