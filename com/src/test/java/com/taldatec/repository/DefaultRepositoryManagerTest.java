/*
 * Runs DefaultRepositoryManager over small MIB texts: TEST-SMI defines the OID tree, a macro and a
 * TC; TEST-MIB imports from it; ORPHAN-MIB imports from a module that is nowhere defined. The
 * tests compile into a repository directory and reopen it, parse sorted files through an
 * ImportModuleListener, read modules from a zip through a RepositoryListener, and check without
 * storing. They also cover removing, emptying and error texts. Every repository lives in a
 * TemporaryFolder, so each test starts empty.
 */
package com.taldatec.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.smi.IModule;
import com.taldatec.smi.IModuleInfo;
import com.taldatec.smi.IModuleInfoSorter;
import com.taldatec.smi.SMIRepository;
import com.taldatec.smi.event.ImportModuleEvent;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;
import com.taldatec.smiparser.SMIParseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The work of the three examples behind the licence check: compiling into a repository
 * directory, parsing through an ImportModuleListener, reading from a zipped repository.
 */
public class DefaultRepositoryManagerTest {

    /**
     * The root of every other module here: org, dod, internet and mib-2 build 1.3.6.1.2.1, and
     * DisplayString is a sized OCTET STRING.
     */
    static final String ROOT =
        "TEST-SMI DEFINITIONS ::= BEGIN\n"
        + "org      OBJECT IDENTIFIER ::= { iso 3 }\n"
        + "dod      OBJECT IDENTIFIER ::= { org 6 }\n"
        + "internet OBJECT IDENTIFIER ::= { dod 1 }\n"
        + "mib-2    OBJECT IDENTIFIER ::= { internet 2 1 }\n"
        + "OBJECT-TYPE MACRO ::= BEGIN TYPE NOTATION ::= \"SYNTAX\" type END\n"
        + "DisplayString ::= OCTET STRING (SIZE (0..255))\n"
        + "END\n";

    /**
     * sysDescr sits at mib-2.1.1, that is 1.3.6.1.2.1.1.1, once TEST-SMI is resolved.
     */
    static final String MIB =
        "TEST-MIB DEFINITIONS ::= BEGIN\n"
        + "IMPORTS mib-2, OBJECT-TYPE, DisplayString FROM TEST-SMI;\n"
        + "system OBJECT IDENTIFIER ::= { mib-2 1 }\n"
        + "sysDescr OBJECT-TYPE\n"
        + "    SYNTAX DisplayString\n"
        + "    ACCESS read-only\n"
        + "    STATUS mandatory\n"
        + "    DESCRIPTION \"The entity.\"\n"
        + "    ::= { system 1 }\n"
        + "END\n";

    /**
     * enterprises comes from MISSING-MIB, which no text defines, so parsing this module must fail.
     */
    static final String ORPHAN =
        "ORPHAN-MIB DEFINITIONS ::= BEGIN\n"
        + "IMPORTS mib-2 FROM TEST-SMI enterprises FROM MISSING-MIB;\n"
        + "orphan OBJECT IDENTIFIER ::= { enterprises 9 }\n"
        + "END\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        FileWriter out = new FileWriter(f);
        out.write(text);
        out.close();
        return f;
    }

    private DefaultRepositoryManager open(File dir) throws IOException {
        DefaultRepositoryManager repMan = new DefaultRepositoryManager();
        // Turns off verbose output from the manager during tests.
        repMan.verbose = false;
        repMan.open(dir);
        return repMan;
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    private static String[] names(IModuleInfo[] infos) {
        String[] names = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            names[i] = infos[i].getModuleName();
        }
        return names;
    }

    /** CompileMIB: a file of two modules, the first importing from the second. */
    @Test
    public void compileIntoDirectoryAndReadBack() throws Exception {
        File dir = new File(tmp.getRoot(), "rep");
        // TEST-MIB comes first in the file yet imports from TEST-SMI behind it. The returned infos
        // keep the order of the text.
        IModuleInfo[] infos = open(dir).addModules(write("test.mib", MIB + ROOT));
        assertArrayEquals(new String[] { "TEST-MIB", "TEST-SMI" }, names(infos));

        // the next run
        DefaultRepositoryManager repMan = open(dir);
        assertArrayEquals(new String[] { "TEST-MIB", "TEST-SMI" }, repMan.getModuleNames());
        MIBModule m = repMan.getModule("TEST-MIB", true);
        assertEquals("1.3.6.1.2.1.1.1", m.getObject("sysDescr").getPrintableOid());
        // Module IDs follow the order in the file, TEST-MIB 1 and TEST-SMI 2, so the next ID
        // handed out is 3.
        assertEquals(Integer.valueOf(1), m.getObject("sysDescr").getModuleID());
        assertEquals(Integer.valueOf(3), repMan.createModuleID());

        MIBObject[] objects = repMan.getObjects("TEST-MIB");
        // The first object of a module is the module itself.
        assertEquals(m.getModuleName(), objects[0].getName());
        MIBObject[] imported = repMan.getImportedObjects("TEST-MIB");
        // The three imported names are mib-2, OBJECT-TYPE and DisplayString. Each keeps its OID
        // and the ID of the module that defines it.
        assertEquals(3, imported.length);
        assertEquals("mib-2", imported[0].getName());
        assertEquals("1.3.6.1.2.1", imported[0].getPrintableOid());
        assertEquals(Integer.valueOf(2), imported[0].getModuleID());
        Hashtable ids = new Hashtable();
        // A table from module name to ID overrides the stored ID, here 7 for TEST-SMI.
        ids.put("TEST-SMI", Integer.valueOf(7));
        assertEquals(Integer.valueOf(7), repMan.getImportedObjects(ids, "TEST-MIB")[0].getModuleID());
    }

    /** DumpObjectNames.run: infos, sort, parse with an ImportModuleListener, resolve. */
    @Test
    public void parseSortedFilesThroughImportListener() throws Exception {
        // The files are listed with dependants first, so order only comes from sorting the infos.
        File[] files = { write("orphan.mib", ORPHAN), write("test.mib", MIB), write("root.mib", ROOT) };
        final DefaultRepositoryManager repMan = new DefaultRepositoryManager();
        Vector infos = new Vector();
        for (int i = 0; i < files.length; i++) {
            infos.addAll(java.util.Arrays.asList(repMan.getModuleInfo(files[i])));
        }
        IModuleInfo[] list = new IModuleInfo[infos.size()];
        infos.copyInto(list);
        IModuleInfoSorter sorter = new IModuleInfoSorter(list);
        // ORPHAN-MIB is not in the sorted list, and TEST-SMI comes before TEST-MIB, which imports
        // from it.
        assertFalse(sorter.sort());
        assertArrayEquals(new String[] { "TEST-SMI", "TEST-MIB" }, names(sorter.getSortedList()));

        final Hashtable parsed = new Hashtable();
        final Vector freed = new Vector();
        ImportModuleListener listener = new ImportModuleListener() {
            // Hands out IDs 1, 2, and so on in the order modules are parsed, and records the name
            // of each module whose ID is freed.
            int id = 1;
            public Integer createModuleID(String moduleName) {
                return Integer.valueOf(id++);
            }
            public void freeModuleID(Integer i, String moduleName) {
                freed.addElement(moduleName);
            }
            public void importModule(ImportModuleEvent e) {
                // Supplies the objects of a module parsed earlier; a module not yet parsed is left
                // without objects.
                MIBModule m = (MIBModule)parsed.get(e.getModuleName());
                if (m != null) {
                    e.setObjects(m.getObjects());
                }
            }
        };
        SMIRepository repository = new SMIRepository();
        // i runs 2 then 1: root.mib, then test.mib. TEST-SMI gets ID 1 and TEST-MIB ID 2, as
        // checked below.
        for (int i = 2; i > 0; i--) {
            MIBRepository rep = repMan.createRepository(new FileInputStream(files[i]), listener);
            for (Iterator it = rep.modulesIterator(); it.hasNext(); ) {
                MIBModule m = (MIBModule)it.next();
                parsed.put(m.getModuleName(), m);
                repository.addObject(m);
                for (Enumeration en = m.objects(); en.hasMoreElements(); ) {
                    repository.addObject((MIBObject)en.nextElement());
                }
            }
            // Called after each file so that the next file's objects resolve against the ones
            // before.
            repository.structureChanged();
        }
        // Splits sysDescr.0 into the class OID 1.3.6.1.2.1.1.1 and the instance suffix 0.
        Vector v = repository.getObjectClassOID("sysDescr.0");
        assertEquals("1.3.6.1.2.1.1.1", v.elementAt(0).toString());
        assertEquals("0", v.elementAt(1).toString());
        assertEquals(Integer.valueOf(2), ((MIBModule)parsed.get("TEST-MIB")).getModuleID());

        try {
            // ORPHAN-MIB imports from MISSING-MIB, which the listener cannot supply. This gives a
            // single IMPORT_MODULE_NOT_FOUND error, and the module's ID is freed.
            repMan.createRepository(new FileInputStream(files[0]), listener);
            fail();
        }
        catch (SMIParseException ex) {
            assertEquals(DefaultRepositoryManager.IMPORT_MODULE_NOT_FOUND, ex.errorType);
            assertEquals("MISSING-MIB", ex.objects.firstElement());
            assertEquals(1, ex.getErrorList().size());
            assertEquals("ORPHAN-MIB", freed.firstElement());
        }
    }

    /** DumpObjectTypes: modules read from a zip of the repository directory. */
    @Test
    public void readModuleFromZippedRepository() throws Exception {
        File dir = new File(tmp.getRoot(), "rep");
        DefaultRepositoryManager compiler = open(dir);
        compiler.addModules(write("root.mib", ROOT));
        compiler.addModules(write("test.mib", MIB));
        final File zip = new File(tmp.getRoot(), "rep.zip");
        // Entries are named after the files alone, so a module name maps straight to its zip
        // entry.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            out.putNextEntry(new ZipEntry(files[i].getName()));
            out.write(java.nio.file.Files.readAllBytes(files[i].toPath()));
        }
        out.close();

        DefaultRepositoryManager repMan = new DefaultRepositoryManager();
        repMan.addRepositoryListener(new RepositoryListener() {
            public void writeModule(RepositoryEvent e) {
            }
            public void deleteModule(RepositoryEvent e) {
            }
            public void readModule(RepositoryEvent e) {
                try {
                    ZipFile rep = new ZipFile(zip);
                    // An unknown name leaves the input stream unset; getModule then throws an
                    // IOException naming the module.
                    ZipEntry entry = rep.getEntry(e.getModuleName());
                    if (entry != null) {
                        e.setInputStream(rep.getInputStream(entry));
                    }
                }
                catch (IOException ex) {
                    fail(ex.getMessage());
                }
            }
            public String[] listModuleNames() {
                // Also lists ".moduleid" and a directory entry, neither of which shows up in
                // getModuleNames below.
                return new String[] { ".moduleid", "TEST-SMI", "TEST-MIB", "rep/" };
            }
        });
        MIBModule m = repMan.getModule("TEST-MIB", true);
        // Ordered by OID, sysDescr comes last after the module and system.
        MIBObjectType sysDescr = (MIBObjectType)m.objectsByOid().lastElement();
        assertEquals("1.3.6.1.2.1.1.1", sysDescr.getPrintableOid());
        assertEquals("read-only", sysDescr.getAccess());
        assertArrayEquals(new String[] { "TEST-MIB", "TEST-SMI" }, repMan.getModuleNames());
        // A repository reached only through the listener cannot remove the module.
        assertFalse(repMan.removeModule("TEST-MIB"));
        try {
            repMan.getModule("OTHER-MIB", true);
            fail();
        }
        catch (IOException ex) {
            assertTrue(ex.getMessage().indexOf("OTHER-MIB") >= 0);
        }
    }

    /** Checking without storing, import errors, removing, emptying, and error texts. */
    @Test
    public void checkRemoveAndErrorText() throws Exception {
        DefaultRepositoryManager repMan = open(new File(tmp.getRoot(), "rep"));
        repMan.addModules(write("root.mib", ROOT));
        // Checking returns the info for TEST-MIB but stores nothing; only TEST-SMI stays in the
        // repository.
        assertArrayEquals(new String[] { "TEST-MIB" }, names(repMan.checkModules(stream(MIB))));
        assertArrayEquals(new String[] { "TEST-SMI" }, repMan.getModuleNames());

        String bad = MIB.replaceFirst("DisplayString FROM", "DisplayString, noSuch FROM");
        try {
            // With false the undefined import noSuch throws. With true the same text yields one
            // info instead.
            repMan.checkModules(stream(bad), false);
            fail();
        }
        catch (SMIParseException ex) {
            assertEquals(DefaultRepositoryManager.IMPORTED_NAME_UNDEFINED, ex.errorType);
            assertEquals("noSuch", ex.objects.firstElement());
            assertEquals("Error 102: TEST-MIB imports noSuch from TEST-SMI, which does not "
                         + "define them", DefaultRepositoryManager.getErrorText(ex));
        }
        assertEquals(1, repMan.checkModules(stream(bad), true).length);

        try {
            repMan.addModules(write("broken.mib", MIB.replaceFirst("::= \\{ mib-2", "{ mib-2")));
            fail();
        }
        catch (SMIParseException ex) {
            assertTrue(DefaultRepositoryManager.getErrorText(ex).startsWith(
                           "Error " + SMIParseException.SYNTAX_ERROR + ": "));
            assertTrue(DefaultRepositoryManager.getErrorText(ex).indexOf("line 3, column 26") > 0);
        }
        try {
            repMan.checkModules(stream(MIB.replaceFirst("system 1 }", "sys 1 }")), false);
            fail();
        }
        catch (SMIParseException ex) {
            String text = DefaultRepositoryManager.getErrorText(ex);
            assertTrue(text, text.endsWith(" at line 9, column 11"));
            // Passing false leaves the line and column out of the text.
            assertFalse(DefaultRepositoryManager.getErrorText(ex, false).indexOf("line") >= 0);
        }
        // Failed adds and checks store nothing.
        assertArrayEquals(new String[] { "TEST-SMI" }, repMan.getModuleNames());

        assertTrue(repMan.removeModule("TEST-SMI"));
        // Removing the same module twice fails the second time.
        assertFalse(repMan.removeModule("TEST-SMI"));
        repMan.addModules(write("root.mib", ROOT));
        // initialize empties the repository and starts module IDs from 1 again.
        repMan.initialize();
        assertEquals(0, repMan.getModuleNames().length);
        assertEquals(Integer.valueOf(1), repMan.createModuleID());
    }

    /** Two modules of one text that import from the same stored module are both resolved. */
    @Test
    public void modulesOfOneTextImportFromOneStoredModule() throws Exception {
        DefaultRepositoryManager repMan = open(new File(tmp.getRoot(), "rep"));
        repMan.addModules(write("root.mib", ROOT));
        repMan.addModules(write("two.mib",
            "A-MIB DEFINITIONS ::= BEGIN IMPORTS mib-2 FROM TEST-SMI;\n"
            + "a OBJECT IDENTIFIER ::= { mib-2 7 } END\n"
            + "B-MIB DEFINITIONS ::= BEGIN IMPORTS internet FROM TEST-SMI;\n"
            + "b OBJECT IDENTIFIER ::= { internet 8 } END\n"));
        assertEquals("1.3.6.1.8", repMan.getModule("B-MIB", false).getObject("b").getPrintableOid());
    }

    /** A module handed in as an IModule other than a MIBModule is stored with a module ID. */
    @Test
    public void moduleHandedInGetsModuleID() throws Exception {
        File dir = new File(tmp.getRoot(), "rep");
        DefaultRepositoryManager repMan = open(dir);
        // An anonymous IModule with no objects, wrapped in a MIBModule before saving.
        repMan.saveModule(new MIBModule(new IModule() {
            public String getModuleName() { return "OUTSIDE-MIB"; }
            public String getName() { return getModuleName(); }
            public String getPrintableOid() { return null; }
            public Enumeration objects() { return new Vector().elements(); }
            public Vector objectsByOid() { return new Vector(); }
            public Vector getObjectsVector() { return new Vector(); }
            public int size() { return 0; }
        }));
        // Even with the ID file gone, the next module added gets 2, after the stored module's 1.
        new File(dir, ".moduleid").delete();
        repMan = open(dir);
        repMan.addModules(write("root.mib", ROOT));
        assertEquals(Integer.valueOf(1), repMan.getModule("OUTSIDE-MIB", false).getModuleID());
        assertEquals(Integer.valueOf(2), repMan.getModule("TEST-SMI", false).getModuleID());
    }
}
