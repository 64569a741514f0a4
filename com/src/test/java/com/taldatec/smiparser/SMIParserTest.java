/*
 * Parses SMIv2 and SMIv1 module texts through SMIParser.parseModules and checks the resulting
 * MIBModule objects: names, start offsets, imports, OIDs, syntaxes, index parts and the SMI text
 * each object writes back with toSMI. Written notifications and traps are wrapped in small modules
 * and parsed again, so output that does not parse fails the test with the thrown
 * SMIParseException. Failing texts go through the errors helper, which requires a thrown exception
 * and returns its error list. Each entry of that list carries the error type, the offending names
 * and the location kept in fileError.
 */
package com.taldatec.smiparser;

import static org.junit.Assert.*;

import com.taldatec.mib.MIBGroup;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBNotifyType;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SMIParserTest {

    /**
     * SMIv2 module preceded by a comment line, with a table whose entry has an IMPLIED index, an
     * enumeration whose label current is also a STATUS keyword, a notification under { testMIB 0 3
     * } and an object group; the tests read these definitions back by name.
     */
    private static final String V2 =
        "-- leading comment\n" +
        "TEST-MIB DEFINITIONS ::= BEGIN\n" +
        "IMPORTS\n" +
        "    MODULE-IDENTITY, OBJECT-TYPE, NOTIFICATION-TYPE, Integer32, enterprises\n" +
        "        FROM SNMPv2-SMI\n" +
        "    TEXTUAL-CONVENTION FROM SNMPv2-TC\n" +
        "    OBJECT-GROUP FROM SNMPv2-CONF;\n" +
        "testMIB MODULE-IDENTITY\n" +
        "    LAST-UPDATED \"200001010000Z\" ORGANIZATION \"o\" CONTACT-INFO \"c\"\n" +
        "    DESCRIPTION \"The test module.\"\n" +
        "    ::= { enterprises 4711 }\n" +
        "Name ::= TEXTUAL-CONVENTION\n" +
        "    DISPLAY-HINT \"255a\" STATUS current DESCRIPTION \"A name.\"\n" +
        "    SYNTAX OCTET STRING (SIZE (0..32))\n" +
        "testTable OBJECT-TYPE\n" +
        "    SYNTAX SEQUENCE OF TestEntry MAX-ACCESS not-accessible STATUS current\n" +
        "    DESCRIPTION \"A table.\" ::= { testMIB 1 }\n" +
        "testEntry OBJECT-TYPE\n" +
        "    SYNTAX TestEntry MAX-ACCESS not-accessible STATUS current DESCRIPTION \"A row.\"\n" +
        "    INDEX { testIndex, IMPLIED testName } ::= { testTable 1 }\n" +
        "TestEntry ::= SEQUENCE { testIndex Integer32, testName Name }\n" +
        "testIndex OBJECT-TYPE\n" +
        "    SYNTAX Integer32 (1..10 | 20) MAX-ACCESS not-accessible STATUS current\n" +
        "    DESCRIPTION \"Index.\" ::= { testEntry 1 }\n" +
        "testName OBJECT-TYPE\n" +
        "    SYNTAX Name UNITS \"chars\" MAX-ACCESS read-create STATUS current\n" +
        "    DESCRIPTION \"Name.\" DEFVAL { \"x\" } ::= { testEntry 2 }\n" +
        "testState OBJECT-TYPE\n" +
        "    SYNTAX INTEGER { up(1), current(2) } MAX-ACCESS read-write STATUS current\n" +
        "    DESCRIPTION \"State.\" DEFVAL { current } ::= { testMIB 2 }\n" +
        "testEvent NOTIFICATION-TYPE\n" +
        "    OBJECTS { testState } STATUS current DESCRIPTION \"Event.\" ::= { testMIB 0 3 }\n" +
        "testGroup OBJECT-GROUP\n" +
        "    OBJECTS { testName, testState } STATUS current DESCRIPTION \"Group.\"\n" +
        "    ::= { testMIB 4 }\n" +
        "END\n";

    /**
     * SMIv1 module with a tagged type assignment, a MACRO definition, a plain OBJECT IDENTIFIER, a
     * table and a TRAP-TYPE numbered 3; it has nine definitions, and the IMPORTS clause is not one
     * of them.
     */
    private static final String V1 =
        "OLD-MIB DEFINITIONS ::= BEGIN\n" +
        "IMPORTS enterprises, OBJECT-TYPE FROM RFC1155-SMI\n" +
        "        TRAP-TYPE FROM RFC-1215;\n" +
        "Counter ::= [APPLICATION 1] IMPLICIT INTEGER (0..4294967295)\n" +
        "MY-MACRO MACRO ::= BEGIN TYPE NOTATION ::= \"X\" | empty END\n" +
        "old OBJECT IDENTIFIER ::= { enterprises 9 }\n" +
        "oldTable OBJECT-TYPE SYNTAX SEQUENCE OF OldEntry ACCESS not-accessible\n" +
        "    STATUS mandatory ::= { old 1 }\n" +
        "oldEntry OBJECT-TYPE SYNTAX OldEntry ACCESS not-accessible STATUS mandatory\n" +
        "    INDEX { oldIndex } ::= { oldTable 1 }\n" +
        "OldEntry ::= SEQUENCE { oldIndex INTEGER, oldCount Counter }\n" +
        "oldIndex OBJECT-TYPE SYNTAX INTEGER ACCESS read-only STATUS mandatory\n" +
        "    ::= { oldEntry 1 }\n" +
        "oldCount OBJECT-TYPE SYNTAX Counter ACCESS read-only STATUS mandatory\n" +
        "    DESCRIPTION \"Count.\" ::= { oldEntry 2 }\n" +
        "oldTrap TRAP-TYPE ENTERPRISE old VARIABLES { oldCount }\n" +
        "    DESCRIPTION \"Trap.\" ::= 3\n" +
        "END\n";

    /**
     * Parses with the given flags and an error limit of 100; any parse error fails the calling
     * test through the thrown exception.
     */
    private static MIBModule[] parse(String text, int flags) throws SMIParseException {
        return SMIParser.parseModules(new StringReader(text), flags, 100);
    }

    /**
     * Returns the error list of the exception a failing text must throw; the exception itself must
     * be the list's first entry, so index 0 is always the thrown error.
     */
    private static List errors(String text, int flags, int maxErrors) {
        try {
            SMIParser.parseModules(new StringReader(text), flags, maxErrors);
        }
        catch (SMIParseException ex) {
            assertSame(ex, ex.getErrorList().get(0));
            return ex.getErrorList();
        }
        // Reached only when parsing succeeded; fail throws, so the return below is never executed.
        fail("parse error expected");
        return null;
    }

    private static SMIParseException error(List errors, int i) {
        return (SMIParseException)errors.get(i);
    }

    @Test
    public void testSMIv2Module() throws Exception {
        // V2 and V1 concatenated in one reader yield two modules, in text order.
        MIBModule[] modules = parse(V2 + V1, 1);
        assertEquals(2, modules.length);
        MIBModule m = modules[0];
        assertEquals("TEST-MIB", m.getModuleName());
        assertEquals(2, m.getSMIVersion());
        // The leading comment "-- leading comment" is 18 characters plus its newline, so TEST-MIB
        // starts at offset 19; the second module starts right after V2, at V2.length().
        assertEquals(19, m.getStartPosition());
        assertEquals(V2.length(), modules[1].getStartPosition());
        assertEquals(Arrays.asList(new String[] { "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF" }),
                     Arrays.asList(m.getImportedModuleNames()));
        // The lower-case and upper-case name sets hold imported names, such as enterprises and
        // OBJECT-TYPE, as well as names the module defines.
        assertTrue(m.getLowerCaseNames().containsAll(
            Arrays.asList(new String[] { "enterprises", "testMIB", "testGroup" })));
        assertTrue(m.getUpperCaseNames().containsAll(
            Arrays.asList(new String[] { "OBJECT-TYPE", "Integer32", "Name", "TestEntry" })));

        // The OID is written relative to its parent's name, not as numbers.
        assertEquals("enterprises.4711", m.getObject("testMIB").getOid().toString());
        MIBTextualConvention tc = (MIBTextualConvention)m.getObject("Name");
        assertTrue(tc.toSMI(1, 2, null, "\n").startsWith("Name ::= TEXTUAL-CONVENTION\n"));
        assertTrue(tc.getSyntax().isSizeConstraint());
        // SIZE (0..32) is stored as a range with the size flag set; its upper bound is 32.
        assertEquals(32, tc.getSyntax().getRanges()[0].getUpper().intValue());
        // A SEQUENCE type is written back one member per line, with a tab before the name and
        // another between name and type.
        assertEquals("TestEntry ::= SEQUENCE {\n\ttestIndex\tInteger32,\n\ttestName\tName\n}\n",
                     m.getObject("TestEntry").toSMI(1, 2, null, "\n"));

        MIBObjectType table = (MIBObjectType)m.getObject("testTable");
        assertTrue(table.isTable());
        assertEquals("SEQUENCE OF TestEntry", table.getSyntax().getSyntax());
        MIBObjectType entry = (MIBObjectType)m.getObject("testEntry");
        assertEquals("testTable.1", entry.getOid().toString());
        // The index list holds plain names; the IMPLIED keyword before testName is kept only as
        // the isImplied flag.
        assertEquals(Arrays.asList(new String[] { "testIndex", "testName" }),
                     Arrays.asList(entry.getIndexPart().getIndexPart()));
        assertTrue(entry.getIndexPart().isImplied());
        // (1..10 | 20) gives two ranges; the single value 20 becomes a range whose lower bound is
        // 20.
        MIBSyntax.Range[] ranges = ((MIBObjectType)m.getObject("testIndex")).getSyntax().getRanges();
        assertEquals(2, ranges.length);
        assertEquals(20, ranges[1].getLower().intValue());
        MIBObjectType state = (MIBObjectType)m.getObject("testState");
        // Named numbers keep their declared order, so index 1 is current(2); DEFVAL { current } is
        // written back as the label.
        assertEquals(2, state.getSyntax().getNamedNumbers()[1].getValue());
        assertEquals("current", state.getSyntax().getNamedNumbers()[1].getName());
        assertTrue(state.toSMI(1, 2, null, "\n").indexOf("\tDEFVAL { current }\n") > 0);
        MIBNotifyType event = (MIBNotifyType)m.getObject("testEvent");
        assertEquals(SMI.NOTIFICATION_TYPE, event.getType());
        // The OBJECTS clause is returned as text.
        assertEquals("testState", event.getVariableList());
        // The written notification is wrapped in a module importing TRAP-TYPE and the names it
        // references; parse throws if that text does not parse.
        parse("R DEFINITIONS ::= BEGIN IMPORTS TRAP-TYPE FROM RFC-1215 testMIB, testState FROM TEST-MIB;"
              + event.toSMI(16, 2, null, "\n") + "END\n", 1);
        MIBGroup group = (MIBGroup)m.getObject("testGroup");
        assertTrue(group.isObjectGroup());
        assertTrue(group.contains("testState"));

        // parseModuleInfos reads the same text but yields only module names and imported module
        // names; the imports of OLD-MIB come out in the order of their FROM clauses.
        ModuleInfo[] infos = SMIParser.parseModuleInfos(new StringReader(V2 + V1));
        assertEquals("OLD-MIB", infos[1].getModuleName());
        assertEquals(Arrays.asList(new String[] { "RFC1155-SMI", "RFC-1215" }),
                     Arrays.asList(infos[1].getImportedModules()));
    }

    @Test
    public void testSMIv1Module() throws Exception {
        MIBModule m = parse(V1, 1)[0];
        assertEquals(1, m.getSMIVersion());
        // Nine definitions: Counter, MY-MACRO, old, oldTable, oldEntry, OldEntry, oldIndex,
        // oldCount and oldTrap.
        assertEquals(9, m.size());
        assertTrue(m.getObject("MY-MACRO").toSMI(1, 1, null, "\n").startsWith("MY-MACRO MACRO ::=\n"));
        // The tagged syntax with IMPLICIT and its range is written back unchanged.
        assertEquals("[APPLICATION 1] IMPLICIT INTEGER (0..4294967295)",
                     ((MIBTextualConvention)m.getObject("Counter")).getSyntax().toSMI());
        MIBObjectType table = (MIBObjectType)m.getObject("oldTable");
        assertTrue(table.isTable());
        assertTrue(((MIBObjectType)m.getObject("oldEntry")).isEntry());

        MIBNotifyType trap = (MIBNotifyType)m.getObject("oldTrap");
        assertTrue(trap.isV1Trap());
        // A trap's OID is its enterprise, then 0, then the trap number: old.0.3.
        assertEquals("old.0.3", trap.getOid().toString());
        String smi = trap.toSMI(1, 1, null, "\n");
        // The written trap keeps the TRAP-TYPE form and its trap number; smi is the assertion
        // message, so a failure shows the text.
        assertTrue(smi, smi.indexOf("TRAP-TYPE") > 0);
        assertTrue(smi, smi.trim().endsWith("::= 3"));
        // Written with 2 as second argument, the trap must parse inside a module that imports
        // NOTIFICATION-TYPE and the names it references.
        parse("R DEFINITIONS ::= BEGIN IMPORTS NOTIFICATION-TYPE FROM SNMPv2-SMI old, oldCount FROM OLD-MIB;"
              + trap.toSMI(8, 2, null, "\n") + "END\n", 1);
    }

    @Test
    public void testErrorsAndRecovery() {
        // Four faults: b lacks STATUS, c has an unfinished range, a is defined twice, and its
        // second definition names the undefined parent unknown.
        String text =
            "BAD-MIB DEFINITIONS ::= BEGIN\n" +
            "IMPORTS OBJECT-TYPE, Integer32 FROM SNMPv2-SMI;\n" +
            "a OBJECT IDENTIFIER ::= { iso 3 }\n" +
            "b OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only\n" +
            "    DESCRIPTION \"no status\" ::= { a 1 }\n" +
            "c OBJECT-TYPE SYNTAX Integer32 (1.. MAX-ACCESS read-only STATUS current\n" +
            "    DESCRIPTION \"bad range\" ::= { a 2 }\n" +
            "a OBJECT IDENTIFIER ::= { unknown 4 }\n" +
            "END\n";
        List errors = errors(text, 1, 100);
        // Parsing goes on past both syntax errors, so all four are reported, with the two name
        // errors after them.
        assertEquals(4, errors.size());
        SMIParseException e = error(errors, 0);
        assertEquals(SMIParseException.SYNTAX_ERROR, e.errorType);
        assertTrue(e.hasLocationInfo());
        assertEquals(5, e.fileError.getLine());
        assertEquals(5, e.fileError.getColumn());
        assertEquals("DESCRIPTION", e.fileError.getFoundTokenImage());
        assertEquals(text.indexOf("DESCRIPTION") + 11, e.fileError.getLastEndPosition());
        assertEquals(Arrays.asList(new String[] { "\"STATUS\"" }),
                     Arrays.asList(e.fileError.getLastExpectedImages()));
        e = error(errors, 1);
        assertEquals(6, e.fileError.getLine());
        assertEquals(37, e.fileError.getColumn());
        assertTrue(Arrays.asList(e.fileError.getLastExpectedImages()).contains("<NUMBER>"));
        e = error(errors, 2);
        assertEquals(SMIParseException.DUPLICATE_NAME, e.errorType);
        assertEquals("a", e.objects.firstElement());
        assertEquals(8, e.fileError.getLine());
        e = error(errors, 3);
        assertEquals(SMIParseException.UNDEFINED_NAME, e.errorType);
        assertEquals("unknown", e.objects.firstElement());

        // A limit of 2 caps the list at the first two errors.
        assertEquals(2, errors(text, 1, 2).size());
        // a missing END before the next module, and the expected tokens at the end of the text
        text = "A DEFINITIONS ::= BEGIN\nB DEFINITIONS ::= BEGIN\nEND\n" +
            "C DEFINITIONS ::= BEGIN\nIMPORTS OBJECT-TYPE FROM D;\nc OBJECT-TYPE SYNTAX";
        errors = errors(text, 1, 100);
        assertEquals(2, errors.size());
        assertEquals(2, error(errors, 0).fileError.getLine());
        e = error(errors, 1);
        assertEquals("", e.fileError.getFoundTokenImage());
        assertEquals(6, e.fileError.getLine());
        assertEquals(21, e.fileError.getColumn());
        assertEquals(text.length(), e.fileError.getLastEndPosition());
        List expected = Arrays.asList(e.fileError.getLastExpectedImages());
        // After SYNTAX any type may start, so the expected set holds keywords such as OBJECT
        // IDENTIFIER, OCTET STRING and INTEGER as well as an upper-case name.
        assertTrue(expected.contains(SMIParserConstants.tokenImage[SMIParserConstants.OBJECT_IDENTIFIER]));
        assertTrue(expected.contains(SMIParserConstants.tokenImage[SMIParserConstants.OCTET_STRING]));
        assertTrue(expected.contains(SMIParserConstants.tokenImage[SMIParserConstants.UC_NAME]));
        assertTrue(expected.contains("\"INTEGER\""));
    }

    @Test
    public void testLenientDeviations() throws Exception {
        // dev_value has an underscore, uses the SMIv1 ACCESS and mandatory in an SMIv2 module and
        // lacks DESCRIPTION; devText's description has doubled quotes.
        String text =
            "DEV-MIB DEFINITIONS ::= BEGIN\n" +
            "IMPORTS OBJECT-TYPE, Integer32, enterprises FROM SNMPv2-SMI;\n" +
            "dev_value OBJECT-TYPE\n" +
            "    SYNTAX Integer32 ACCESS read-only STATUS mandatory\n" +
            "    ::= { enterprises 1 }\n" +
            "devText OBJECT-TYPE\n" +
            "    SYNTAX Integer32 MAX-ACCESS read-only STATUS current\n" +
            "    DESCRIPTION \"a \"\"quoted\"\" word\" ::= { enterprises 2 }\n" +
            "END\n";
        List errors = errors(text, 1, 100);
        int[] types = new int[errors.size()];
        for (int i=0; i<types.length; i++) {
            types[i] = error(errors, i).errorType;
        }
        // With flag 1 each deviation is an error: two version mismatches, the missing clause, the
        // invalid name and the invalid string, in this order.
        assertArrayEquals(new int[] {
            SMIParseException.SMI_VERSION_MISMATCH, SMIParseException.SMI_VERSION_MISMATCH,
            SMIParseException.MISSING_CLAUSE, SMIParseException.INVALID_NAME,
            SMIParseException.INVALID_STRING }, types);
        assertEquals(Arrays.asList(new String[] { "\"DESCRIPTION\"" }),
                     Arrays.asList(error(errors, 2).fileError.getLastExpectedImages()));

        // With flag 2 the same text parses without an exception; the SMIv1 access is kept as
        // read-only, and each doubled quote is written back as one quote character.
        MIBModule m = parse(text, 2)[0];
        assertEquals("read-only", ((MIBObjectType)m.getObject("dev_value")).getAccess());
        String smi = m.getObject("devText").toSMI(1, 2, null, "\n");
        assertTrue(smi, smi.indexOf("\tDESCRIPTION\n\t\t\"a \"quoted\" word\"\n") > 0);
    }
}
