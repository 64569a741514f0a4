/*
 * Drives a Notepad, the SMI editor, through its actions against a repository in a temporary
 * folder, with a MIBCompiler as importer. Each test opens text or a file, calls an action on the
 * event thread, and lets the timer fill in and confirm any modal dialog from the answers set just
 * before. The tests cover opening at a position, regex find and replace, importing, saving, error
 * lists and code completion. The user config file is redirected to a temporary file so that stored
 * search expressions can be read back.
 */
package com.taldatec.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldatec.common.MIBCompiler;
import com.taldatec.common.SearchReplacePanel;
import com.taldatec.common.table.FlexListTable;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.UserConfigFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SMI editor with a MIBCompiler as its importer. Its modal dialogs are answered by a timer:
 * it types the answers into the combo boxes of a search dialog and presses "Yes to All" or "OK",
 * or closes a confirmation while closeConfirmation is set.
 */
public class NotepadTest {

    static final String MIB = "TEST-MIB DEFINITIONS ::= BEGIN\n" +
        "test OBJECT IDENTIFIER ::= { iso 3 }\n" +
        "a OBJECT IDENTIFIER ::= { test 1 }\n" +
        "b OBJECT IDENTIFIER ::= { test 2 }\n" +
        "END\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DefaultRepositoryManager repMan;
    private MIBImporter importer;
    /**
     * Read by the timer on each tick, so it must be set before the action that raises the
     * confirmation.
     */
    private boolean closeConfirmation;
    private Notepad notepad;
    /**
     * Filled into the dialog's combo boxes in component order, for example the search and then the
     * replacement expression.
     */
    private String[] answers = new String[0];
    /**
     * A Swing Timer fires on the event thread, so it keeps running while a modal dialog started by
     * invokeAndWait is waiting.
     */
    private Timer answerer = new Timer(100, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Window[] w = Window.getWindows();
            for (int i = 0; i < w.length; i++) {
                // Skips the Notepad itself and handles the first showing JDialog it finds.
                if (w[i].isShowing() && w[i] != notepad && w[i] instanceof JDialog) {
                    if (closeConfirmation &&
                        "Confirm Substitution".equals(((JDialog)w[i]).getTitle())) {
                        // A WINDOW_CLOSING event acts like the title-bar close button, which is
                        // the path the last replace test checks.
                        w[i].dispatchEvent(new WindowEvent(w[i], WindowEvent.WINDOW_CLOSING));
                        return;
                    }
                    Vector boxes = find(w[i], JComboBox.class, new Vector());
                    // Only as many boxes as there are answers are filled; any others keep their
                    // current text.
                    for (int k = 0; k < Math.min(boxes.size(), answers.length); k++) {
                        ((JComboBox)boxes.get(k)).getEditor().setItem(answers[k]);
                    }
                    Vector buttons = find(w[i], AbstractButton.class, new Vector());
                    for (int k = 0; k < buttons.size(); k++) {
                        AbstractButton b = (AbstractButton)buttons.get(k);
                        // The first button with either text is pressed and the tick ends, so a
                        // following dialog is handled on a later tick.
                        if ("Yes to All".equals(b.getText()) || "OK".equals(b.getText())) {
                            b.doClick();
                            return;
                        }
                    }
                }
            }
        }
    });

    @Before
    public void setUp() throws Exception {
        // Points UserConfigFile at an empty temporary file so that nothing outside the test is
        // read or written.
        System.setProperty(UserConfigFile.FILE_PROPERTY, tmp.newFile().getPath());
        repMan = new DefaultRepositoryManager();
        repMan.open(tmp.newFolder());
        importer = new MIBCompiler(repMan);
        answerer.start();
    }

    @After
    public void tearDown() throws Exception {
        answerer.stop();
        // Disposing on the event thread keeps window teardown out of the test thread.
        onEdt(new Runnable() {
            public void run() {
                notepad.dispose();
            }
        });
    }

    /**
     * Walks the component tree depth-first and collects every component of the type, the root
     * included, in tree order.
     */
    static Vector find(Component c, Class type, Vector found) {
        if (type.isInstance(c)) {
            found.add(c);
        }
        if (c instanceof Container) {
            Component[] children = ((Container)c).getComponents();
            for (int i = 0; i < children.length; i++) {
                find(children[i], type, found);
            }
        }
        return found;
    }

    static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until the runnable ends, which includes any modal dialog it opens;
        // the timer closes that dialog.
        SwingUtilities.invokeAndWait(r);
    }

    private void open(String text) {
        // Opens with the given text instead of a file; every test except the first uses this path.
        notepad = new Notepad(null, text, 1, 1, 0);
        notepad.setImporter(importer);
    }

    private void perform(final String action, String[] answers) throws Exception {
        // The answers must be set before the action runs, because its dialog reads them while
        // invokeAndWait is still blocked.
        this.answers = answers;
        onEdt(new Runnable() {
            public void run() {
                notepad.getAction(action).actionPerformed(null);
            }
        });
    }

    @Test
    public void opensFileAtLineAndColumn() throws Exception {
        File f = tmp.newFile("TEST-MIB.txt");
        FileWriter out = new FileWriter(f);
        out.write(MIB.replaceFirst("\na ", "\na\t"));
        out.close();
        notepad = new Notepad(null, f, 3, 9, 6);
        // Empty runnables flush the event queue until loading has finished and the notepad is
        // enabled again.
        while (!notepad.isEnabled()) {
            onEdt(new Runnable() {
                public void run() {
                }
            });
        }
        // the tab after "a" became 7 spaces, so column 9 is the start of OBJECT
        assertEquals(MIB.replaceFirst("\na ", "\na       "), notepad.getText());
        assertEquals("OBJECT", notepad.getEditor().getSelectedText());
    }

    @Test
    public void findsByRegexAndReplacesAll() throws Exception {
        open(MIB);
        // The pattern matches "{ test 1", the first { followed by a word starting with t and a
        // digit.
        perform("Find", new String[] { "\\{ t\\w+ \\d" });
        assertEquals("{ test 1", notepad.getEditor().getSelectedText());

        notepad.setCaretPosition(0);
        // the Replace shortcut is not taken by an editor key binding
        assertNull(notepad.getEditor().getInputMap().get(
            notepad.getMenuItem("Replace").getAccelerator()));
        // The timer presses "Yes to All" in the confirmation, so every match is replaced, and $1
        // carries the digit over.
        perform("Replace", new String[] { "test (\\d)", "base $1" });
        assertEquals(MIB.replaceAll("test (\\d)", "base $1"), notepad.getText());
        // The last search expression used is stored first in the user config file.
        assertEquals("test (\\d)",
            new UserConfigFile().getArray("taldatec.notepad.searchExpression").get(0));

        // a confirmation closed by its window's close button cancels
        String replaced = notepad.getText();
        notepad.setCaretPosition(0);
        closeConfirmation = true;
        // With closeConfirmation set, the timer closes "Confirm Substitution" before looking for
        // buttons, so the text stays as it was.
        perform("Replace", new String[] { "base", "test" });
        assertEquals(replaced, notepad.getText());
    }

    @Test
    public void importsAndSavesTextWithoutFile() throws Exception {
        open("-" + MIB);
        // removing at offset 0 leaves the document gap before the text
        notepad.getEditor().getDocument().remove(0, 1);
        // Both import actions run on the same text, yet the repository holds a single module name
        // afterwards.
        perform("ImportLenient", new String[0]);
        perform("ImportAccurate", new String[0]);
        assertEquals("[TEST-MIB]", Arrays.asList(repMan.getModuleNames()).toString());

        // Save asks for a file
        final File saved = new File(tmp.getRoot(), "saved.mib");
        // Overriding show sets the chosen file without opening a real dialog, so saving continues
        // at once.
        notepad.fileDialog = new FileDialog((Frame)null) {
            public void show() {
                setDirectory(saved.getParent());
                setFile(saved.getName());
            }
        };
        perform("save", new String[0]);
        assertEquals(MIB, new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void checkListsErrorsAndSelectsThem() throws Exception {
        // Two errors: "]" in place of an arc, and a value without "::=" before "{ test 3".
        String broken = MIB.replace("{ test 1 }", "{ test ] }")
            .replace("END", "c OBJECT IDENTIFIER { test 3 }\nEND");
        open(broken);
        perform("CheckAccurate", new String[0]);

        FlexListTable errors = (FlexListTable)find(notepad, FlexListTable.class, new Vector()).get(0);
        final JTable table = errors.getTable();
        assertEquals(2, table.getRowCount());
        // the first error is selected at once
        assertEquals("]", notepad.getEditor().getSelectedText());
        onEdt(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(1, 1);
            }
        });
        // Choosing row 1 moves the selection to the "{" found where "::=" was expected.
        assertEquals(broken.indexOf("{ test 3"), notepad.getEditor().getSelectionStart());
        assertEquals("{", notepad.getEditor().getSelectedText());
    }

    @Test
    public void completesWithExpectedTokens() throws Exception {
        final String text = MIB.replace("{ test 1 }", "{ te 1 }");
        open(text);
        notepad.setLookupEnabled(true);
        notepad.setVisible(true);
        // The caret sits after "te" in "{ te 1 }"; completion there offers several choices in a
        // popup owned by the notepad.
        notepad.setCaretPosition(text.indexOf("te 1") + 2);
        onEdt(new Runnable() {
            public void run() {
                notepad.codeCompletion();
            }
        });
        // a number or a lower-case name of the module: a list to choose from
        Window[] owned = notepad.getOwnedWindows();
        // The popup is taken to be the last window the notepad owns.
        JList list = (JList)find(owned[owned.length - 1], JList.class, new Vector()).get(0);
        assertEquals("1", list.getModel().getElementAt(0));
        assertTrue(list.getModel().getSize() > 2);

        // only "::=" fits: it replaces the word at once
        final String missing = MIB.replace("b OBJECT IDENTIFIER ::=", "b OBJECT IDENTIFIER x");
        onEdt(new Runnable() {
            public void run() {
                notepad.loadString(missing, 1, 1, 0);
                notepad.setCaretPosition(missing.indexOf(" x ") + 2);
                // Only "::=" fits after "b OBJECT IDENTIFIER", so the word x is replaced without a
                // list, and the text becomes MIB again.
                notepad.codeCompletion();
            }
        });
        assertEquals(MIB, notepad.getText());
    }
}
