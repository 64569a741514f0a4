package com.taldatec.mib;

import com.taldatec.smi.ext.SMINotificationType;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
    An object of this class represents a notification type definition.
*/

public class MIBNotifyType extends MIBObject implements Serializable, SMINotificationType {

    public final static long serialVersionUID = 1000L;

	/** Enterprise to which this object belongs.  Only used by v1 notifiactions */
	protected String	enterprise;

	/** Variables contained in this object. */
	protected Vector	variables = null;

	public static final int ID                     = SMI.NOTIFICATION_TYPE;

	/**
	 * SMI.TRAP_TYPE marks a V1 trap and SMI.NOTIFICATION_TYPE a notification type. The value also indexes SMI.ENTRY_TYPES in
	 * getTypeString, so setTrapType must be given one of these.
	 */
	protected int trapType = ID;

	/**
	    Constructs an empty notification type with no name and no enterprise.
		This notification will be treated as a V2 Notification.
	
		@see #MIBNotifyType(int)
	
	*/
	public MIBNotifyType() {
        // Delegates so the type is normalized in one place.
        this(SMI.NOTIFICATION_TYPE);
 	}

	/**
	    Constructs an empty Notification with no name and no enterprise.
		type - SMI.TRAP_TYPE for a V1 trap, any other value for a notification type
	*/
	public MIBNotifyType(int type) {
        super();
		
		// Any type other than SMI.TRAP_TYPE becomes SMI.NOTIFICATION_TYPE, so the stored value always selects one of the two
		// notification entries.
		this.trapType = (type == SMI.TRAP_TYPE) ? SMI.TRAP_TYPE : SMI.NOTIFICATION_TYPE;

		enterprise = null;
    }

	/**
	    Constructs a notification type with the specified oid and name.
	    @param oid  oid of the notify type
		@param name name of the notification type
		@param moduleID ID for the module to which this object belongs
		@param type SMI.TRAP_TYPE for a V1 trap, any other value for a notification type
	*/
	public MIBNotifyType(ObjectID oid, String name, Integer moduleID, int type) {
		super(oid, name, moduleID);
		trapType = (type == SMI.TRAP_TYPE) ? SMI.TRAP_TYPE : SMI.NOTIFICATION_TYPE;
    }


    /**
        Constructs a notification type as a clone of another notification 
		type.
    */
    public MIBNotifyType(MIBNotifyType source) {
        super(source);
        enterprise = source.enterprise;
        // Variables are re-added one by one, so an empty source vector leaves the clone with null
        // variables. hasVariables treats both cases alike.
        if (source.hasVariables()) {
            Enumeration en = source.variables.elements();
            while (en.hasMoreElements()) {
                addVariable((String)en.nextElement());
            }
        }
		trapType = source.trapType;
    }

    /**
        Returns a clone (deep copy) of this notification type.
        @return deep copy
    */
    public MIBObject getClone() {
        return new MIBNotifyType(this);
    }

	/**
	 Get the type string for this notification.
	 @return Type string.
	 */
	final public String getTypeString()
	{
		return SMI.ENTRY_TYPES[trapType];
	}

	/**
	 Returns the type of this notification type
	 @return SMI.TRAP_TYPE for a V1 trap or SMI.NOTIFICATION_TYPE for a notification type
	 */
	final public int getType(){return trapType;}

	/**
	 Returns true if this is a v1 notification
	 @return  true if it is, else false.
	 */
	final public boolean isV1Trap(){return (trapType == SMI.TRAP_TYPE);}

	/**
	    Returns the trap type of this notification type.
		@return trap type.
	*/
	final public int getTrapType()
	{
		return trapType;
	}

	/**
	 Helper method to set the type of notification.
	 @param type SMI.TRAP_TYPE for a V1 trap or SMI.NOTIFICATION_TYPE for a notification type.
	 */
	final public void setTrapType(int type){trapType = type;}

	public boolean hasVariables() {
		// An empty vector counts as having no variables, here and in the SMI output.
		return (variables != null && variables.size() > 0);
	}

	/**
	 Set the variables for this notify type.
	 @param objects array of object names as strings
	 */
	public void setVariables(String objects[]) {
		variables = MIBRepository.buildVector(objects);
	}

	public void addVariable(String variable) {
		if (variables == null) {
			variables = new Vector(5);
		}
		variables.addElement(variable);
	}

	/**
	 Returns the list of variables for this nofication type.
	 @return String[] representing the variables.
	 */
	public String[] getVariables()
	{
		if (variables == null)
		{
			return null;
		}
		String s[] = new String[variables.size()];
		variables.copyInto(s);
		return s;
	}

	public final void setVariablesVector(Vector v) {
		variables = v;
	}

	public final Vector getVariablesVector() {
		return variables;
	}

	/**
	 Returns the enterprise to which this notification type belongs.
	 @return Enterprise identifier.
	 */
	public final String getEnterprise()
	{
		return enterprise;
	}

	/**
	 Provided to satisfy interface requirement, set an enterprise field
	 for a notification type.
	 @param enterprise enterprise for this notification
	 */
	public final void setEnterprise(String enterprise)
	{
		this.enterprise = enterprise;
	}

	/**
	 To satisfy interface requirement, get the list of
	 variables as a comma separated sttring.  Each of the elements in the
	 string representation refer to a MIBObjectType or other specifically named
	 identifier
	 @return A String of comma separated list of variables.
	 */
	public String getVariableList()
	{
		// Returns an empty string, never null, when there are no variables.
		if (!hasVariables()) return "";
		StringBuffer buf = new StringBuffer();
		Enumeration en = variables.elements();
		while (en.hasMoreElements())
		{
			buf.append(en.nextElement().toString());
			if (en.hasMoreElements())
			{
				buf.append(", ");
			}
		}
		return buf.toString();
	}

    /**
        Gets the SMI definition for this notification type that conforms with SMI
        requirements or in a suitable format for display.
        @param mode output mode of the SMI definition
    */
    public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator) {
        MIBNotifyType c = (MIBNotifyType)comparable(mode);
        // Output starts with a line separator, giving a blank line before the definition.
        StringBuffer buf = new StringBuffer(lineSeparator);
        addNavigationLinks(this, mode, buf, rep, lineSeparator);
        if (hasComment()) {
            addComment(mode, buf, asn1Comment, lineSeparator);
            buf.append(lineSeparator);
        }
        addObjectRef(null, mode, buf, name, c == null ? null : c.name);

	   // Mode 16 forces the TRAP-TYPE form for any notification, and mode 8 turns it off for V1
	   // traps. The same test below picks the matching ending.
	   if ((isV1Trap() && (mode != 8)) ||
		   (mode == 16))
	   {

			addKeyWord(mode, buf, " TRAP-TYPE");
			buf.append( lineSeparator + "\t");
			addKeyWord(mode, buf, "ENTERPRISE ");
			addString(mode, buf, enterprise, c == null ? null : c.enterprise);
			buf.append(lineSeparator);
			if (hasVariables())
			{
				buf.append('\t');
				addKeyWord(mode, buf, "VARIABLES");
				buf.append(" {" + lineSeparator);
				// cs stays null only when there is no counterpart. A counterpart without variables
				// is compared against an empty string.
				String cs = null;
				if (c != null) {
					if (c.hasVariables()) {
						cs = formatObjectRefs(mode, "\t\t", c.getVariablesVector().elements(), lineSeparator);
					}
					else {
						cs = "";
					}
				}
				addString(mode, buf, formatObjectRefs(mode, "\t\t",
				          getVariablesVector().elements(), lineSeparator), cs);
				buf.append("}");
				buf.append(lineSeparator);
			}
			// The TRAP-TYPE form writes its own DESCRIPTION. getSMIDefBegin is used only in the
			// NOTIFICATION-TYPE form.
			if (descr != null) {
				buf.append('\t');
				addKeyWord(mode, buf, "DESCRIPTION ");
				buf.append(lineSeparator);
				String cs = null;
				if (c != null) {
					if (c.descr != null) {
						cs = formatLines("\t\t", c.descr);
					}
					else {
						cs = "";
					}
				}
				addText(lineSeparator, mode, buf, formatLines("\t\t", descr), cs);
				buf.append(lineSeparator);
		   }

	   } else {
			addKeyWord( mode, buf, " NOTIFICATION-TYPE" );
			buf.append( lineSeparator );
			if (hasVariables())
			{
				buf.append('\t');
				addKeyWord(mode, buf, "OBJECTS");
				buf.append(" {");
				buf.append(lineSeparator);
				String cs = null;
				if (c != null) {
					if (c.hasVariables()) {
						cs = formatObjectRefs(mode, "\t\t", c.getVariablesVector().elements(), lineSeparator);
					}
					else {
						cs = "";
					}
				}
				addString(mode, buf, formatObjectRefs(mode, "\t\t",
				          getVariablesVector().elements(), lineSeparator), cs);
				buf.append("}");
				buf.append(lineSeparator);
			}
			buf.append(getSMIDefBegin(mode, lineSeparator));
    	}

		// Must match the test above so each form gets its own ending.
		if ((isV1Trap() && (mode != 8)) ||
			(mode == 16))
		{
        	try {
            	buf.append(" ::= ");
	            // The TRAP-TYPE value is the last sub-identifier of the oid, not the full value
	            // that getSMIDefEnd writes.
	            buf.append(oid.getLastSubID());
    	        buf.append(lineSeparator);
        	}
	        catch (ObjectIDFormatException oex) {
	            // a last part that is no number is written as it is
	            buf.append(oid.getPart(oid.size() - 1));
	            buf.append(lineSeparator);
		    }
		}
		else
		{
        	buf.append(getSMIDefEnd(mode, rep, lineSeparator));
		}
        return buf.toString();
    }

    /**
        Returns true, if it is structural.
        @return always false
    */
    public boolean isStructural() {
        return false;
    }

    /**
        Compares this notification type for equality with the specified object.
        @param obj object to compare for equality
        @return true, if obj is a notification type and all attributes of both
                notification types are equal, false otherwise
    */
    public boolean equals(Object obj) {
        if (obj instanceof MIBNotifyType) {
            if (super.equals(obj)) {
                MIBNotifyType o = (MIBNotifyType)obj;
                // trapType is compared as well, so a V1 trap and a notification type with
                // otherwise equal fields differ.
                return saveCompare(variables, o.variables) &&
                    saveCompare(enterprise, o.enterprise) &&
					(trapType == o.trapType);
            }
        }
        return false;
    }

}
