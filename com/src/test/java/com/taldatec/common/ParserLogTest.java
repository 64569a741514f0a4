package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.klg.jclass.datasource.DataTableModel;
import com.klg.jclass.higrid.RowNode;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.util.UserConfigFile;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parser log of the MIB compiler window. Grid row 0 is the header of the file table; file row
 * i is grid row i + 1 while the files above it are collapsed.
 */
public class ParserLogTest {

    static final String USER_MIB = "USER-MIB DEFINITIONS ::= BEGIN\n" +
        "IMPORTS base FROM BASE-MIB;\n" +
        "user OBJECT IDENTIFIER ::= { base 1 }\n" +
        "END\n";
    static final String BASE_MIB = "BASE-MIB DEFINITIONS ::= BEGIN\n" +
        "base OBJECT IDENTIFIER ::= { iso 3 }\n" +
        "END\n";
    static final String BAD_MIB = "BAD-MIB DEFINITIONS ::= BEGIN\n" +
        "bad OBJECT IDENTIFIER ::= { iso 3\n" +
        "worse OBJECT IDENTIFIER ::= { bad 1 }\n" +
        "END\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MIBCompiler compiler;
    private ParserLog log;

    @Before
    public void setUp() throws Exception {
        System.setProperty(UserConfigFile.FILE_PROPERTY, tmp.newFile().getPath());
        DefaultRepositoryManager repMan = new DefaultRepositoryManager();
        repMan.verbose = false;
        repMan.open(tmp.newFolder());
        compiler = new MIBCompiler(repMan);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                log = new ParserLog(new UserConfigFile(), frame, compiler);
                frame.getContentPane().add(log);
                frame.pack();
            }
        });
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** Compiles the paths as MIBCompiler.main does and shows the rows. */
    private void compile(final File[] paths) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    Vector sources = new Vector();
                    for (int i = 0; i < paths.length; i++) {
                        MIBCompiler.addSources(sources, paths[i]);
                    }
                    MIBCompiler.compile(log, compiler, sources);
                    log.refresh();
                }
                catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });
    }

    private RowNode row(int i) {
        return log.hiGrid.getRowNode(i);
    }

    private Object value(RowNode rn, String column) throws Exception {
        return rn.getDataTableModel().getResultData(rn.getBookmark(), column);
    }

    /** Runs the action on the event thread, then closes the editor it opened. */
    private void edit(final Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window[] w = Window.getWindows();
                for (int i = 0; i < w.length; i++) {
                    if (w[i].isShowing()) {
                        w[i].dispose();
                    }
                }
            }
        });
    }

    @Test
    public void compileGivesFileRowsWithModuleAndErrorRows() throws Exception {
        // USER-MIB imports from BASE-MIB, which comes after it: it is compiled in a second round
        compile(new File[] {write("user.mib", USER_MIB), write("base.mib", BASE_MIB),
                            write("bad.mib", BAD_MIB)});
        assertEquals("user.mib", value(row(1), "Name"));
        assertEquals("base.mib", value(row(2), "Name"));
        assertEquals(new File(tmp.getRoot(), "bad.mib"), value(row(3), "File"));
        assertEquals(new Integer(0), value(row(1), "Errors"));
        assertEquals(new Integer(1), value(row(3), "Errors"));
        assertNull(row(4));

        log.hiGrid.expandFolder(row(3));
        RowNode error = row(5);
        DataTableModel errors = error.getDataTableModel();
        SMIParseException ex = (SMIParseException) ((List) errors.getUserData("errors")).get(0);
        assertEquals(new Integer(3), value(error, "Line"));
        assertEquals(ex.getMessage(), value(error, "Error"));
        assertEquals(((Object[]) errors.getUserData("file"))[3], value(row(3), "File"));

        // the current error row's text is shown below the grid
        log.hiGrid.toggleRowSelection(error, false, true);
        log.selectCurrentRow();
        assertEquals(DefaultRepositoryManager.getErrorText(ex), log.errorText.getText());

        log.hiGrid.expandFolder(row(1));
        assertEquals("USER-MIB", value(row(3), "Module"));
        assertNull(row(3).getDataTableModel().getUserData("errors"));
    }

    @Test
    public void editingAZipEntryWritesItToATemporaryFile() throws Exception {
        File zip = tmp.newFile("mibs.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("mibs/BAD-MIB"));
        out.write(BAD_MIB.getBytes("ISO-8859-1"));
        out.close();
        compile(new File[] {zip});
        final Object[] entry = (Object[]) log.data.getFiles().get(0);
        assertTrue(entry[3] instanceof MIBCompiler.ZipReference);
        // sorting by File: a File and a zip entry compare by their names in either order
        assertTrue(new ParserLog.CellValueComparator().compare(new File("/"), entry[3]) < 0);
        assertEquals("BAD-MIB", value(row(1), "Name"));

        // Edit... on the error row extracts the entry and keeps the temp file in the entry
        log.hiGrid.expandFolder(row(1));
        log.hiGrid.toggleRowSelection(row(3), false, true);
        edit(new Runnable() {
            public void run() {
                ((JMenuItem) log.hiGrid.getEditPopupMenu().getComponent(2)).doClick();
            }
        });
        File temp = (File) entry[3];
        temp.deleteOnExit();
        assertTrue(temp.getName().startsWith("MIB_BAD-MIB"));
        assertEquals(BAD_MIB, new String(Files.readAllBytes(temp.toPath()), "ISO-8859-1"));

        // a double click on the file row opens its first error in the same temp file
        edit(new Runnable() {
            public void run() {
                log.hiGrid.dispatchEvent(new MouseEvent(log.hiGrid, MouseEvent.MOUSE_PRESSED, 0, 0,
                                                        40, 25, 2, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(row(1), log.hiGrid.getCellPositionFromPoint(new Point(40, 25)).getRowNode());
        assertTrue(temp == entry[3]);
    }

    @Test
    public void importMIBReplacesTheFileRowsChildren() throws Exception {
        final File bad = write("bad.mib", BAD_MIB);
        compile(new File[] {write("base.mib", BASE_MIB), bad});

        // still broken: new error rows, the file row is expanded and selected
        write("bad.mib", BAD_MIB.replace("iso 3\n", "iso 3 }\n").replace("bad 1", "unknown 1"));
        try {
            log.importMIB(null, bad, 1);
            fail();
        }
        catch (SMIParseException ex) {
            assertEquals(ex.getErrorList(), row(3).getDataTableModel().getUserData("errors"));
        }
        assertTrue(row(2).isSelected());
        assertTrue(((String) value(row(4), "Error")).startsWith("unknown"));

        // fixed: as after a double click on an error, the error row is selected; the import
        // replaces the error rows with module rows and selects the file row
        log.hiGrid.toggleRowSelection(row(4), false);
        write("bad.mib", BASE_MIB.replace("BASE", "FIXED").replace("base", "fixed"));
        assertEquals("FIXED-MIB", log.importMIB(null, bad, 1)[0].moduleName);
        assertTrue(row(2).isSelected());
        assertFalse(row(1).isSelected());
        assertEquals("FIXED-MIB", value(row(4), "Module"));
        assertEquals(new Integer(0), value(row(2), "Errors"));

        // with base.mib's rows expanded above it, bad.mib's row (grid row 4) becomes current
        log.hiGrid.expandFolder(row(1));
        log.importMIB(null, bad, 1);
        assertEquals(row(4), log.hiGrid.getCurrentRowNode());
    }
}
