package com.taldatec.mib;

import com.taldatec.smi.ext.SMIGroup;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
    An object of this class represents an object group or a notification group.
*/

public class MIBGroup extends MIBObject implements Serializable, SMIGroup {

    public final static long serialVersionUID = 1000L;

	/**
	 * Member names as strings. getObjectsVector and setObjectsVector hand out and take this vector
	 * directly, so contains and toSMI need it to be non-null.
	 */
	protected Vector objects = new Vector();

	public static final int ID                     = SMI.OBJECT_GROUP;


	/**
	 Type of this group: SMI.OBJECT_GROUP or SMI.NOTIFICATION_GROUP.
	 */
	protected int groupType = ID;


	/**
	    Constructs an empty object group with no name and no instances assigned.  
		This group will default to an Object Group.
	*/
	public MIBGroup() {
		super();
		objects   = new Vector();
		groupType = ID;
	}

	/**
	 Constructor that defines this group as a notifiaction group or a
	 object group based on the passed type.
	 @param type - SMI.OBJECT_GROUP for an object group, any other value for a notification group
	 */
	public MIBGroup(int type) {
		super();

		objects   = new Vector();
		// Any type other than SMI.OBJECT_GROUP is stored as SMI.NOTIFICATION_GROUP, so the value always selects one of the two group
		// entries in SMI.ENTRY_TYPES.
		groupType = (type == SMI.OBJECT_GROUP) ? SMI.OBJECT_GROUP : SMI.NOTIFICATION_GROUP;
	}

	/**
	    Constructs an object group with the specified oid and name. 
		This represents an object group if type == SMI.OBJECT_GROUP,
		otherwise it is a notification group.
	    @param oid  oid of the object group
		@param name name of the object group
		@param moduleID ID for the module to which this object belongs
		@param type SMI.OBJECT_GROUP for an object group, any other value for a notification group
	*/
	public MIBGroup(ObjectID oid, String name, Integer moduleID, int type) {
		super(oid, name, moduleID);
		objects  = new Vector();

		groupType = (type == SMI.OBJECT_GROUP) ? SMI.OBJECT_GROUP : SMI.NOTIFICATION_GROUP;
	}

    /**
        Constructs an object group as a clone of the specified object group.
        @param source object group from which the new object group is constructed
    */
    public MIBGroup(MIBGroup source) {
        super(source);
		// The field initializer has already set an empty vector, so a source with null objects
		// gives an empty list here, not null. The names are copied by reference into a new vector.
		groupType = source.groupType;
        if (source.objects != null) {
            objects = new Vector();
            Enumeration en = source.objects.elements();
            while (en.hasMoreElements()) {
                objects.addElement(en.nextElement());
            }
        }
    }

    /**
        Returns a clone (deep copy) of this object group.
        @return deep copy
    */
    public MIBObject getClone() {
        return new MIBGroup(this);
    }

	/**
	 Returns the type string for the group.
	 @return type string for the group.
	 */
	final public String getTypeString()
	{
		// groupType is used directly as an index. setType stores its argument unchanged, so it
		// must be given SMI.OBJECT_GROUP or SMI.NOTIFICATION_GROUP for this lookup to hold.
		return SMI.ENTRY_TYPES[groupType];
	}

	/**
	 Return true if this is a object group.
	 @return true for object group, false otherwise.
	 */
	final public boolean isObjectGroup()
	{
		return (groupType == SMI.OBJECT_GROUP);
	}

	/**
	 Return true if this is notification group.
	 @return true for notification group, false otherwise.
	 */
	final public boolean isNotificationGroup()
	{
		// Any value other than SMI.OBJECT_GROUP, not only SMI.NOTIFICATION_GROUP, reads as a notification group.
		return (groupType != SMI.OBJECT_GROUP);
	}

	/**
	    Return true if the specified object is a member of the object group.
	*/
	final public boolean contains(String object) {return objects.contains(object);}

	/**
	 Gets the type of the group
	 @return Type of the group notification or default.
	 */
	final public int getType(){return groupType;}

	/**
	 Sets the type of this group.
	 @param type SMI.OBJECT_GROUP for an object group or SMI.NOTIFICATION_GROUP for a notification group
	 */
	final public void setType(int type){groupType = type;}

    /**
        Sets the objects of this object group.
        @param objects array of objects of this object group
    */
    final public void setObjects(String[] objects) {
        this.objects = MIBRepository.buildVector(objects);
    }

    /**
        Adds an object to this object group.
        @param object object to add
    */
    public void addObject(String object) {
        if (objects == null) {
            objects = new Vector(5);
        }
        objects.addElement(object);
    }

    /**
        Gets an array with all objects of this object group.
        @return array with all objects of this object group
    */
    public String[] getObjects() {
        if (objects == null) {
            return null;
        }
        String s[] = new String[objects.size()];
        objects.copyInto(s);
        return s;
    }

    /**
     * Returns the live vector, so changes made through it alter this group.
     */
    public Vector getObjectsVector() {
        return objects;
    }

    /**
     * Stores the given vector itself, so later changes by the caller show up in this group.
     */
    public void setObjectsVector(Vector v) {
        objects = v;
    }

    /**
        Gets the SMI definition for this object group that conforms with SMI
        requirements or in a suitable format for display.
        @param mode SMI_COMPARE, SMI_CONFORM or SMI_DISPLAY
        @return SMI definition string
    */
    public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator) {
        // c is the counterpart to compare against in this mode, or null when there is none. Its
        // members are formatted the same way so addString can set both side by side.
        MIBGroup c = (MIBGroup)comparable(mode);
	    StringBuffer buf = new StringBuffer();
        addNavigationLinks(this, mode, buf, rep, lineSeparator);
        if (hasComment()) {
            addComment(mode, buf, asn1Comment, lineSeparator);
            buf.append(lineSeparator);
        }
        addObjectRef(null, mode, buf, name);
        buf.append(' ');
        addKeyWord(mode, buf, SMI.ENTRY_TYPES[groupType]);
        buf.append(lineSeparator);
		if (groupType == SMI.NOTIFICATION_GROUP)
		{
	        buf.append('\t');
    	    addKeyWord(mode, buf, "NOTIFICATIONS");
        	buf.append(" {");
	        buf.append(lineSeparator);
		}
		else
		{
	        buf.append('\t');
    	    addKeyWord(mode, buf, "OBJECTS");
        	buf.append(" {");
	        buf.append(lineSeparator);
		}
        addString(mode, buf, formatObjectRefs(mode, "\t\t",
            objects.elements(), lineSeparator), c == null ? null :
            formatObjectRefs(mode, "\t\t", c.objects.elements(), lineSeparator));
        // With no members the brace would start the line, so it is indented with a tab. Otherwise
        // it follows the formatted references after a space.
        if (objects.size() == 0) {
            buf.append("\t}");
        }
        else {
            buf.append(" }");
        }
        buf.append(lineSeparator);
        buf.append(getSMIDefBegin(mode, lineSeparator));
        buf.append(getSMIDefEnd(mode, rep, lineSeparator));
        return buf.toString();
    }

    /**
        Compares this object group for equality with the specified object.
        @param obj object to compare for equality
        @return true, if obj is an object group and all attributes of both
                object groups are equal, false otherwise
    */
    public boolean equals(Object obj) {
        if (obj instanceof MIBGroup) {
            if (super.equals(obj)) {
                MIBGroup o = (MIBGroup)obj;
				// The type is compared too, so an object group and a notification group with the
				// same members are never equal.
				return ((groupType == o.groupType)
                		&&
                        saveCompare(objects, o.objects));
            }
        }
        return false;
    }
}
