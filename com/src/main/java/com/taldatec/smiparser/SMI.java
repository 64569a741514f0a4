package com.taldatec.smiparser;

/**
    The kinds of SMI definitions. Each kind constant is the index of its keyword in
    ENTRY_TYPES.
*/

public class SMI {

    /** SMI keyword of each kind, indexed by the kind constants below. */
    public static final String[] ENTRY_TYPES = {
        "OBJECT IDENTIFIER",
        "OBJECT-TYPE",
        "TRAP-TYPE",
        "NOTIFICATION-TYPE",
        "TEXTUAL-CONVENTION",
        "MODULE-IDENTITY",
        "OBJECT-GROUP",
        "NOTIFICATION-GROUP",
        "OBJECT-IDENTITY",
        "MODULE-COMPLIANCE",
        "AGENT-CAPABILITIES",
        "MACRO",
        "TYPE",
        "MODULE"
    };

    /** Value assignment <code>x OBJECT IDENTIFIER ::= { p n }</code>. */
    public static final int OID_VALUE          = 0;
    public static final int OBJECT_TYPE        = 1;
    public static final int TRAP_TYPE          = 2;
    public static final int NOTIFICATION_TYPE  = 3;
    public static final int TEXTUAL_CONVENTION = 4;
    public static final int MODULE_IDENTITY    = 5;
    public static final int OBJECT_GROUP       = 6;
    public static final int NOTIFICATION_GROUP = 7;
    public static final int OBJECT_IDENTITY    = 8;
    public static final int MODULE_COMPLIANCE  = 9;
    public static final int AGENT_CAPABILITIES = 10;
    public static final int MACRO              = 11;
    /** Plain type assignment <code>Name ::= syntax</code>. */
    public static final int TYPE_ASSIGNMENT    = 12;
    public static final int MODULE             = 13;
}
