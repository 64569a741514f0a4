/*
 * Builds MIBRepository contents by hand and checks what the model derives from them. It covers SMI
 * text of groups and notifications, OID resolution across modules, the splitting of instance OIDs,
 * and the cutting of index values. The helpers add objects one at a time. Each test calls
 * structureChanged before querying the repository, and the OID-based assertions depend on that
 * call.
 */
package com.taldatec.mib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import com.objectspace.jgl.Pair;
import com.taldatec.smiparser.SMI;

import org.junit.Test;

public class MIBModelTest {

    /**
     * Two module IDs as separate Integer objects. They let objects of the same name in different
     * modules be told apart.
     */
    private static final Integer M1 = new Integer(1);
    private static final Integer M2 = new Integer(2);

    /**
     * Registers a plain named node; its OID may start with a symbolic parent that is resolved
     * later.
     */
    private static MIBObject node(MIBRepository rep, String name, String oid, Integer module) {
        MIBObject o = new MIBObject(new ObjectID(oid), name, module);
        rep.addObject(o);
        return o;
    }

    private static MIBObjectType column(MIBRepository rep, String name, String oid,
                                        MIBSyntax syntax) {
        MIBObjectType o = new MIBObjectType();
        o.setOid(new ObjectID(oid));
        o.setName(name);
        o.setSyntax(syntax);
        rep.addObject(o);
        return o;
    }

    /**
     * Marks the single range as a SIZE constraint rather than a value range.
     */
    private static MIBSyntax sized(String type, String lower, String upper) {
        MIBSyntax s = new MIBSyntax(type);
        s.setSizeConstraint(true);
        s.addRange(new MIBSyntax.Range(lower, upper));
        return s;
    }

    /** A table tEntry indexed by a TC of Integer32, an IpAddress and a sized TC of OCTET STRING. */
    private static MIBRepository table(boolean implied) {
        // Layout: test is 1.3.6.1.4.1.99, tTable is test.1, tEntry is tTable.1 with columns 1 to
        // 3, and xEntry is test.2.1, which AUGMENTS tEntry.
        MIBRepository rep = new MIBRepository();
        node(rep, "test", "iso.3.6.1.4.1.99", M1);
        MIBTextualConvention idx = new MIBTextualConvention();
        idx.setName("Idx");
        MIBSyntax i32 = new MIBSyntax("Integer32");
        i32.addRange(new MIBSyntax.Range("1", "2147483647"));
        idx.setSyntax(i32);
        rep.addObject(idx);
        MIBTextualConvention str = new MIBTextualConvention();
        str.setName("AdminString");
        str.setDisplayHint("255t");
        str.setSyntax(sized("OCTET STRING", "0", "255"));
        rep.addObject(str);
        column(rep, "tTable", "test.1", new MIBSyntax("SEQUENCE OF TEntry"));
        MIBObjectType entry = column(rep, "tEntry", "tTable.1", new MIBSyntax("TEntry"));
        MIBIndexPart ip = new MIBIndexPart(MIBIndexPart.INDEX);
        // With implied set, tName becomes the only INDEX part and is IMPLIED. The other columns
        // stay in the entry but are no longer index objects.
        if (!implied) {
            ip.addIndexPart("tIndex");
            ip.addIndexPart("tAddr");
        }
        ip.addIndexPart("tName");
        ip.setImplied(implied);
        entry.setIndexPart(ip);
        column(rep, "tIndex", "tEntry.1", new MIBSyntax("Idx"));
        column(rep, "tAddr", "tEntry.2", new MIBSyntax("IpAddress"));
        column(rep, "tName", "tEntry.3", sized("AdminString", "1", "32"));
        MIBObjectType aug = column(rep, "xEntry", "test.2.1", new MIBSyntax("XEntry"));
        aug.setIndexPart(new MIBIndexPart(MIBIndexPart.AUGMENT));
        aug.getIndexPart().addIndexPart("tEntry");
        // Resolves the symbolic OIDs added above; the later lookups by OID rely on this.
        rep.structureChanged();
        return rep;
    }

    /**
     * Joins baseType, impliedLength and the min..max length so that one string compares all four
     * fields.
     */
    private static String is(IndexStruct s) {
        return s.baseType + " " + s.impliedLength + " " + s.minLength
            + ".." + s.maxLength;
    }

    private static String names(java.util.Vector v) {
        java.util.Vector n = new java.util.Vector();
        for (int i=0; i<v.size(); i++) {
            n.addElement(((MIBObject)v.elementAt(i)).getName());
        }
        return n.toString();
    }

    @Test
    public void objectGroupToSMI() {
        MIBGroup g = new MIBGroup(new ObjectID("ifGroups.1"), "ifGeneralGroup", M1, SMI.OBJECT_GROUP);
        g.addObject("ifDescr");
        g.addObject("ifType");
        g.setStatus("current");
        g.setDescription("General interface\n            information.");
        // The continuation line's leading spaces in the description are replaced by two tabs, and
        // the OID is written as parent name plus last arc.
        assertEquals("ifGeneralGroup OBJECT-GROUP\n"
                     + "\tOBJECTS {\n\t\tifDescr,\n\t\tifType }\n"
                     + "\tSTATUS current\n"
                     + "\tDESCRIPTION\n\t\t\"General interface\n\t\tinformation.\"\n"
                     + " ::= { ifGroups 1 }\n",
                     g.toSMI(1, 2, null, "\n"));
    }

    @Test
    public void notificationToSMIInModes1And16() {
        MIBRepository rep = new MIBRepository();
        node(rep, "snmpTraps", "1.3.6.1.6.3.1.1.5", M1);
        MIBNotifyType n = new MIBNotifyType(new ObjectID("snmpTraps.3"), "linkDown", M1, SMI.NOTIFICATION_TYPE);
        rep.addObject(n);
        rep.structureChanged();
        n.addVariable("ifIndex");
        n.addVariable("ifAdminStatus");
        n.setEnterprise("snmp");
        n.setStatus("current");
        n.setDescription("A linkDown trap.");
        // Both modes list the same variables in the same layout; only the keyword in front of them
        // differs.
        String vars = " {\r\n\t\tifIndex,\r\n\t\tifAdminStatus}\r\n";
        // Mode 1 writes NOTIFICATION-TYPE with OBJECTS and STATUS, and the text starts with the
        // line separator.
        assertEquals("\r\nlinkDown NOTIFICATION-TYPE\r\n\tOBJECTS" + vars
                     + "\tSTATUS current\r\n"
                     + "\tDESCRIPTION\r\n\t\t\"A linkDown trap.\"\r\n"
                     + " ::= { snmpTraps 3 }\r\n",
                     n.toSMI(1, 2, rep, "\r\n"));
        // Mode 16 writes TRAP-TYPE with ENTERPRISE and VARIABLES and no STATUS. Its value is only
        // the last arc, 3, of snmpTraps.3.
        assertEquals("\r\nlinkDown TRAP-TYPE\r\n\tENTERPRISE snmp\r\n\tVARIABLES" + vars
                     + "\tDESCRIPTION \r\n\t\t\"A linkDown trap.\"\r\n"
                     + " ::= 3\r\n",
                     n.toSMI(16, 2, rep, "\r\n"));
    }

    @Test
    public void indexStructOfTableAndAugmentingEntry() {
        MIBRepository rep = table(false);
        MIBObjectType entry = (MIBObjectType)rep.getObject("tEntry");
        IndexStruct[] s = entry.getIndexPart().getIndexStruct(rep);
        // One struct per INDEX part, in order tIndex, tAddr, tName. Idx resolves through the TC to
        // a 1..1 length, and IpAddress gives 4..4.
        assertEquals(3, s.length);
        assertEquals("0 false 1..1", is(s[0]));
        assertEquals("5 false 4..4", is(s[1]));
        // the object's own SIZE (1..32) wins over the TC's (0..255)
        assertEquals("1 false 1..32", is(s[2]));
        IndexStruct[] a = ((MIBObjectType)rep.getObject("xEntry")).getIndexPart()
            .getIndexStruct(rep);
        assertEquals(3, a.length);
        // The AUGMENTS entry borrows tEntry's index, so its last struct matches tEntry's tName
        // struct.
        assertEquals(is(s[2]), is(a[2]));
        MIBTextualConvention tc = rep.getEffectiveSyntax(
            ((MIBObjectType)rep.getObject("tName")).getSyntax());
        // The effective syntax follows AdminString down to OCTET STRING. It keeps the column's own
        // SIZE and takes the display hint from the TC.
        assertEquals("OCTET STRING (SIZE (1..32))", tc.getSyntax().toSMI());
        assertEquals("255t", tc.getDisplayHint());
    }

    @Test
    public void oidTreeResolution() {
        MIBRepository rep = new MIBRepository();
        // children before parents, and module 2's "interfaces" added first
        MIBObject descr = node(rep, "ifDescr", "ifEntry.2", M1);
        MIBObject index = node(rep, "ifIndex", "ifEntry.1", M1);
        MIBObject entry = node(rep, "ifEntry", "ifTable.1", M1);
        node(rep, "ifTable", "interfaces.2", M1);
        MIBObject other = node(rep, "interfaces", "mib-2.99", M2);
        MIBObject own = node(rep, "interfaces", "mib-2.2", M1);
        MIBObject otherChild = node(rep, "otherTable", "interfaces.5", M2);
        node(rep, "mib-2", "mgmt.1", M1);
        node(rep, "mgmt", "internet.2", M1);
        node(rep, "internet", "iso.3.6.1", M1);
        MIBObject lost = node(rep, "lost", "nowhere.1", M1);
        rep.structureChanged();
        assertEquals("1.3.6.1.2.1.2.2.1.2", descr.getPrintableOid());
        // otherTable is in module 2, so its parent is that module's interfaces at mib-2.99, not
        // module 1's.
        assertEquals("1.3.6.1.2.1.99.5", otherChild.getPrintableOid());
        // An unresolvable parent leaves the OID in its symbolic form.
        assertEquals("nowhere.1", lost.getPrintableOid());
        assertSame(entry, rep.getParent(descr));
        assertSame(own, rep.getObject(new ObjectID("1.3.6.1.2.1.2")));
        assertSame(other, rep.getObject(new ObjectID("1.3.6.1.2.1.99")));
        assertEquals(2, rep.getObjectsByName("interfaces").length);
        // Children come back in OID order, even though ifDescr was added before ifIndex.
        assertArrayEquals(new Object[] { index, descr }, rep.getChildren(entry).toArray());
        // A known name with numeric arcs resolves with those arcs appended. An unknown name gives
        // null, and so does a non-numeric arc.
        assertEquals("1.3.6.1.2.1.2.2.1.2.3", rep.resolveOID(new ObjectID("ifDescr.3")).toString());
        assertNull(rep.resolveOID(new ObjectID("nosuch.3")));
        assertNull(rep.resolveOID(new ObjectID("ifDescr.x")));
        // 4294967296 is 2^32, one above the largest unsigned 32-bit arc, so the conversion to an
        // int array throws.
        assertThrows(ObjectIDFormatException.class, () -> new ObjectID("1.4294967296").asIntArray());
        assertEquals(" ::= { ifEntry 2 }\n", descr.getSMIDefEnd(1, rep, "\n"));
        // An OID whose parent is several arcs up keeps all the remaining arcs in the ::= clause.
        assertEquals(" ::= { iso 3 6 1 }\n", rep.getObject("internet").getSMIDefEnd(1, rep, "\n"));
    }

    @Test
    public void splittingAnInstanceOID() {
        MIBRepository rep = table(false);
        ObjectID instance = new ObjectID("1.3.6.1.4.1.99.1.1.3.7");
        // 1.3.6.1.4.1.99.1.1.3 is tName, so the instance splits into the column OID and the suffix
        // 7.
        Pair p = rep.getSplittedObjectID(instance);
        assertEquals("1.3.6.1.4.1.99.1.1.3", p.first.toString());
        assertEquals("7", p.second.toString());
        assertEquals("tName.7", rep.getPathSuffix(instance));
        assertSame(rep.getObject("tName"), rep.getObjectType(instance));
        // The column OID itself has no instance part, so second is null.
        p = rep.getSplittedObjectID(new ObjectID("1.3.6.1.4.1.99.1.1.3"));
        assertNull(p.second);
        // An OID under no registered object gives a null first part, and getPathSuffix then
        // returns it unchanged.
        p = rep.getSplittedObjectID(new ObjectID("1.3.7"));
        assertNull(p.first);
        assertEquals("1.3.7", rep.getPathSuffix(new ObjectID("1.3.7")));
        // test.5 is not registered, so no object type is found for it.
        assertNull(rep.getObjectType(new ObjectID("1.3.6.1.4.1.99.5")));
        // the columns, from the table or from its entry (the parent of a column)
        assertEquals(3, rep.getColumnarObjectsOfTable((MIBObjectType)rep.getObject("tTable"),
                                                      true, false).size());
        // The entry is found as the parent of a column; it gives the same three columns as the
        // table.
        MIBObjectType entry = (MIBObjectType)rep.getParent(rep.getObject("tName"));
        assertEquals("[tIndex, tAddr, tName]", names(rep.getColumnarObjectsOfTable(entry, true, false)));
        // the index objects come first, in INDEX order, also for an AUGMENTS entry
        rep = table(true);
        // With tName as the only INDEX part, it moves ahead of the other columns.
        assertEquals("[tName, tIndex, tAddr]", names(rep.getColumnarObjectsOfTable(
            (MIBObjectType)rep.getObject("tEntry"), true, false)));
        // xEntry has no columns of its own, so only the index objects taken from tEntry remain.
        assertEquals("[tName]", names(rep.getColumnarObjectsOfTable(
            (MIBObjectType)rep.getObject("xEntry"), true, false)));
    }

    @Test
    public void cuttingIndexWithLengthPrefixAndImplied() throws Exception {
        MIBRepository rep = table(false);
        MIBObjectType entry = (MIBObjectType)rep.getObject("tEntry");
        IndexStruct[] s = entry.getIndexPart().getIndexStruct(rep);
        // Traced: tIndex takes one arc, 7. tAddr takes four, 10.0.0.1. tName is length-prefixed,
        // so 2 takes the next two arcs, 65 and 66.
        ObjectID[] ids = rep.getIndexObjectIDs(new ObjectID("7.10.0.0.1.2.65.66"), s);
        assertEquals("7", ids[0].toString());
        assertEquals("10.0.0.1", ids[1].toString());
        assertEquals("2.65.66", ids[2].toString());
        try {
            // A prefix of 3 asks for three arcs where only two remain, which must raise
            // ObjectIDFormatException.
            rep.getIndexObjectIDs(new ObjectID("7.10.0.0.1.3.65.66"), s);
            fail("length prefix beyond the end");
        }
        catch (ObjectIDFormatException ex) {
            // expected
        }

        rep = table(true);
        entry = (MIBObjectType)rep.getObject("tEntry");
        s = entry.getIndexPart().getIndexStruct(rep);
        // IMPLIED drops the length prefix, so tName takes all the remaining arcs: 65.66.67.
        assertEquals("1 true 1..32", is(s[0]));
        ids = rep.getIndexObjectIDs(new ObjectID("65.66.67"), s);
        assertEquals("65.66.67", ids[0].toString());
    }
}
