/*
 * Edits SMI (MIB) source text in a JEditorPane that uses an SmiEditorKit, with a table of parse
 * errors above it. Selecting an error row moves the caret to that error's location. A file is read
 * on a background FileLoader thread, while text passed as a string is inserted directly; both
 * paths detach the undo listener while loading and reset the UndoManager afterwards. Menu and
 * toolbar entries come from the Notepad resource bundle and are bound by name to the Action
 * objects in actionMap, and listeners copy each action's enabled state onto its widgets. Check and
 * import actions hand the text to the MIBImporter and fill the error table from any
 * SMIParseException, and Ctrl+Space reparses the text before the caret to offer the tokens the
 * parser expected there.
 */
package com.taldatec.notepad;

import com.taldatec.common.SearchReplacePanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.TableSorter;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.common.smi.editor.SmiContext;
import com.taldatec.common.smi.editor.SmiDocument;
import com.taldatec.common.smi.editor.SmiEditorKit;
import com.taldatec.common.smi.print.SmiTextPrintable;
import com.taldatec.common.table.FlexListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.mib.MIBModule;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.smiparser.SMIParserConstants;
import com.taldatec.util.ThreadPool;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.ShowHtmlDialog;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

/**
 * An SMI text editor dialog with a syntax error table and code completion.
 */
public class Notepad extends javax.swing.JDialog implements JCSelectListener {

  /**
   * UserConfigFile keys under which the Find and Replace dialogs store their history of search
   * expressions and substitution strings. Both dialogs read this history before showing and write
   * it back after a pattern compiles.
   */
  private static final String SEARCH_EXPRESSION_KEY = "taldatec.notepad.searchExpression";
  private static final String SUBSTITUTION_KEY = "taldatec.notepad.substitution";
  /**
   * Shared by every instance and loaded once by the static initializer. It stays null if the
   * bundle is missing, and every resource lookup reads it.
   */
  private static ResourceBundle resourceBundle;

  // path name
  protected File file = new File("");

  /**
   * The error table and its data source. Each row's label holds the SMIParseException it shows,
   * and setCurrentErrorLocation reads that label back when a row is selected.
   */
  private FlexListTable     errorTable = new FlexListTable();
  private JCVectorDataSource errorTableModel = new JCVectorDataSource();
  private TableSorter       tableSorter;
  private JScrollPane editorScrollPane;


JFrame myFrame;
  String lastSearch = "";

  /**
   * The importer stays null until setImporter is called. While it is null, the import and check
   * actions skip their parse and Ctrl+Space completion does not start.
   */
  private MIBImporter       importer = null;
  private UserConfigFile    userConfig = new UserConfigFile();
  /**
   * One ORO Perl5 matcher and compiler are reused by every search and replace. lastPattern
   * remembers the pattern last passed to searchPattern, which FindNextAction repeats.
   */
  PatternMatcher matcher = new Perl5Matcher();
  PatternCompiler compiler = new Perl5Compiler();
  Pattern lastPattern;
  PatternMatcherInput input;
  MatchResult result;

  /**
   * Code completion state. lookupEnabled gates codeCompletion, lookupModule supplies real names
   * once the background parse is done, and completionDialog is the list popup that is currently
   * open, if any.
   */
  private boolean                lookupEnabled;
  private MIBModule              lookupModule;
  private JDialog                completionDialog;
  /**
   * Created lazily by codeCompletion as a single-thread pool that runs completionLookupUpdater.
   * ExitAction stops the pool and clears this field so the next completion creates a new pool.
   */
  private ThreadPool             completionThreadPool;
  private CompletionLookupUpdater completionLookupUpdater;
  /**
   * Every PropertyChangeListener created for a menu item or toolbar button, so that dispose can
   * detach them all from the actions.
   */
  private LinkedList             actionChangeListeners = new LinkedList();

  /**
   * Column headers of the error table. COL_NR, COL_ERROR and COL_TEXT are their indexes, in the
   * same order in which addRow fills each row vector.
   */
  static final String[] COLUMN_NAMES = {
    "Number",
    "Error",
    "Description",
  };
  static final int COL_NR = 0;
  static final int COL_ERROR = 1;
  static final int COL_TEXT = 2;



  static {
    // A missing bundle prints a message and leaves resourceBundle null.
    try {
      resourceBundle =
          ResourceBundle.getBundle("com.taldatec.notepad.Notepad", Locale.getDefault());
    } catch (MissingResourceException mre) {
      System.err.println("Notepad.properties not found");
    }
  }

  /**
   * The base constructor that every other constructor calls first. Closing the window disposes the
   * dialog. An exception thrown while building the UI is printed, not rethrown, so the dialog may
   * be left partly built.
   */
  public Notepad(JFrame frame) {
    super(frame);
    super.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
myFrame = frame;
    try {
      initialize();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Replaces the config used for find history and print options, and applies its syntax
   * highlighting flag and styles to the style context held by the editor's SmiEditorKit. The
   * editor must already exist, so call this only after construction.
   */
  public void setConfig(UserConfigFile config) {
    userConfig = config;
    SmiContext context = ((SmiEditorKit)getEditor().getEditorKit()).getStylePreferences();
    Vector styles = SmiContext.getStyles(config);
    context.setSyntaxHighlighting(SmiContext.loadSyntaxHighlighting(config));
    context.setStyles(styles);
  }

  /**
   * When this is false, codeCompletion returns at once even if an importer is set.
   */
  public void setLookupEnabled(boolean lookupEnabled) {
    this.lookupEnabled = lookupEnabled;
  }

  /**
   * The order of steps matters: the editor must exist before getActions, which merges its actions,
   * and actionMap must be filled before the menubar and toolbar are built, because both look
   * actions up by name in it.
   */
  private void initialize() {
    createErrorTable();

    getContentPane().setLayout(new BorderLayout());


    // The undo handler is attached to this first document; loadFile, loadString and NewAction
    // detach and reattach it whenever the text is replaced.
    editor = createEditor();
    editor.setFont(new Font("monospaced", Font.PLAIN, 12));
    editor.getDocument().addUndoableEditListener(undoHandler);

    // Maps each action's NAME to the action. Entries from defaultActions come after the editor's
    // own actions in the merged array, so they win on a name clash.
    actionMap = new Hashtable();

      Action[] actions = getActions();
      for (int i = 0; i < actions.length; i++) {
          Action a = actions[i];
          actionMap.put(a.getValue(Action.NAME), a);
      }


      // BLIT_SCROLL_MODE scrolls by copying the pixels already shown and repainting only the part
      // that newly comes into view.
      editorScrollPane = new JScrollPane();
      JViewport vp = editorScrollPane.getViewport();
      vp.add(editor);
      vp.setScrollMode(JViewport.BLIT_SCROLL_MODE);

      // menuItemMap has to exist before createMenubar, because createMenuItem registers each item
      // in it.
      menuItemMap = new Hashtable();
      menubar = createMenubar();
      getContentPane().add("North", menubar);

      // The error table goes in the top pane and the editor in the bottom pane, with the toolbar
      // above the split.
      JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.add("North", createToolbar());
      panel.add("Center", splitPane);


      splitPane.setBottomComponent(editorScrollPane);
      splitPane.setTopComponent(errorTable);
      splitPane.setOneTouchExpandable(true);
      getContentPane().add("Center", panel);
      // The status bar also acts as the editor's caret listener, so it shows the caret's line and
      // column after each caret move.
      status = createStatusbar();
      editor.addCaretListener(status);
      getContentPane().add("South", status);

    panel.setPreferredSize(new Dimension(600, 600));
      // pack has to run before the divider is set by proportion, because
      // setDividerLocation(double) works from the pane's current size.
      pack();

      // set splitter location to 20% top and 80% bottom
      splitPane.setDividerLocation(.20);


  }

  public Notepad(JFrame frame, File f) {
    this(frame);
    // open the file
    loadFile(f, 1, 1, 0);
  }

  /**
   * After the background load finishes, searches the text for search as a regular expression and
   * selects the first match instead of placing the caret by line and column.
   */
  public Notepad(JFrame frame, File f, String search) {
    this(frame);
    loadFile(f, search);
  }

  public Notepad(JFrame frame, File f, int line, int col) {
    this(frame);
    loadFile(f, line, col, 0);
  }

  public Notepad(JFrame frame, File f, int line, int col, int selection) {
    this(frame);
    loadFile(f, line, col, selection);
  }


  /**
   * Loads text synchronously with no backing file: file becomes null, so Save asks for a file name
   * and the import actions parse from memory.
   */
  public Notepad(JFrame frame, String text, int line, int col, int selection) {
    this(frame);
    loadString(text, line, col, selection);
  }


  public int getCaretPosition() {
    return getEditor().getCaretPosition();
  }


  public JDialog getDialog() {
    return this;
  }

  /**
   * Searches forward from the caret and asks about each match. Yes replaces only the selected
   * match. No leaves the caret at the end of the match, so the next search starts after it. Yes to
   * All replaces every remaining match from this one to the document end in one substitution, with
   * occurrences -1. Returns false only on Cancel or a closed dialog, and true even if nothing
   * matched.
   */
  public boolean replace(Pattern pattern, String substitution) {
    // search for pattern
    int occurrences = 1;
    Perl5Substitution sub = new Perl5Substitution(substitution);
    int choice = -1;
    int start = -1;
    int end = -1;

    // option indexes: 0 = Yes, 1 = Yes to All, 2 = No, 3 = Cancel
    while ((choice != 1) &&
           (searchPattern(pattern) == true)) {
      // The match that searchPattern has just selected spans start to end in document offsets.
      start = getEditor().getSelectionStart();
      end = getEditor().getSelectionEnd();

      StringBuffer substituteBuff = new StringBuffer();

      String msg[] = { "Replace?" };
      String options[] = { "Yes", "Yes to All", "No", "Cancel" };
      choice = JOptionPane.showOptionDialog(getDialog(), msg,
          "Confirm Substitution",
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          options, options[0]
      );
      // if answer is cancel, or the dialog was closed, then abort
      if ((choice == 3) || (choice == JOptionPane.CLOSED_OPTION)) {
        return false;
      }
      else if (choice == 2) {
        // skip this occurrence
        continue;
      }
      else if (choice == 1) {
        // With Yes to All the range is widened to the end of the document. With occurrences at -1,
        // Util.substitute replaces every match in that range in a single pass.
        end = editor.getDocument().getLength();
        occurrences = -1;
      }

      // Only the text from start to end is copied and matched, so the substitution cannot touch
      // text before the current match.
      SmiDocument theDoc = (SmiDocument)editor.getDocument();
      int rangeLength = end - start;

      Segment docSegment = new Segment();

            try {
              theDoc.getText(start, rangeLength, docSegment);
            } catch (BadLocationException blex) {
              blex.printStackTrace();
            }

      input = new PatternMatcherInput(new String(docSegment.array, docSegment.offset, docSegment.count));
      // substituteBuff receives the whole range, with the first match (or every match, for Yes to
      // All) replaced and the rest of the text copied unchanged.
      Util.substitute(substituteBuff, matcher, pattern, sub, input, occurrences);


      // The range is selected again and replaced as one edit. The caret is then put after the
      // inserted text so that the next searchPattern starts beyond it and does not match the
      // replacement again.
      getEditor().setSelectionStart(start);
      getEditor().setSelectionEnd(end);
      getEditor().replaceSelection(substituteBuff.toString());
      getEditor().setCaretPosition(start + substituteBuff.toString().length());
    }

    // start still holds the position of the last replaced match, so the caret returns there once
    // the search runs out of matches.
    if (choice == 0 || choice == 1) {
    //reset the cursor location
      setCaretPosition(start);
    }

    return true;
  }



  /**
   * Matches from the caret to the end of the document and selects the first match by setting the
   * caret to its start and then moving it to its end. Returns false for a null pattern or when
   * nothing matches, and in the second case writes a message to the status bar.
   */
  public boolean searchPattern(Pattern pattern) {
    if (pattern == null) {
      return false;
    }
    lastPattern = pattern;

    // Offsets inside input are relative to startPos. Starting the search at the caret is what
    // makes repeated calls advance, because a successful match leaves the caret at its end.
    int startPos = 0;

    int docLength;
    if (getEditor().getCaretPosition() > 0) {
      startPos = getEditor().getCaretPosition();
    }

    SmiDocument theDoc = (SmiDocument)editor.getDocument();
    // getEndPosition().getOffset() is taken from the document's end mark, so docLength counts from
    // the caret to that mark.
    docLength = theDoc.getEndPosition().getOffset() - startPos;

    Segment docSegment = new Segment();

          try {
            theDoc.getText(startPos, docLength, docSegment);
          } catch (BadLocationException blex) {
            blex.printStackTrace();
          }

    input = new PatternMatcherInput(new String(docSegment.array, docSegment.offset, docLength));
    if (this.matcher.contains(input, pattern)) {
      // The match offsets are turned back into document offsets. For example, with the caret at
      // 100 and a match at input offsets 5 to 9, the text from 105 to 109 is selected.
      startPos = input.getMatchBeginOffset() + startPos;
      docLength = input.getMatchEndOffset() - input.getMatchBeginOffset();
      // move the selection to the next iteration
      editor.getCaret().setSelectionVisible(true);
      editor.setCaretPosition(startPos);
      // move cursor to bottom of search
      editor.moveCaretPosition(startPos + docLength);

      return true;
    }
    else {
      status.setText("Search complete!");
    }
    return false;
  }


  /**
   * Creates a pattern from the expression and shows a malformed expression
   * dialog, if desired.
   */
  private Pattern compilePattern(String searchExpression, boolean quiet) {
    // Returns null when the expression is malformed. With quiet set, the error dialog is skipped
    // and only the null result reports the failure.
    Pattern pattern = null;
    try {
      pattern = compiler.compile(searchExpression);
    } catch (MalformedPatternException mpe) {
      if (!quiet) {
        JOptionPane.showMessageDialog(getDialog(), mpe.getMessage(),
            "Malformed Expression",
            JOptionPane.ERROR_MESSAGE);
      }
    }
    return pattern;
  }


  /**
   * Compiles searchFor quietly, so a malformed expression simply returns false. Otherwise it
   * searches forward from the caret like searchPattern.
   */
  public boolean searchString(String searchFor) {
    Pattern pattern = compilePattern(searchFor, true);
    if (pattern != null) {
      return searchPattern(pattern);
    }
    else {
      return false;
    }

  }


  /**
   * Moves the cursor to the specified position.
   * @param position The position at which to place the cursor (0 is the first position).
   */
  public void setCaretPosition(int position) {
    getEditor().setCaretPosition(position);
  }

  public boolean setCaretPosition(int startLine, int startCol) {
    try {
      SmiDocument theDoc = (SmiDocument)getEditor().getDocument();
      editor.setCaretPosition(theDoc.getLineStartOffset(startLine -1) + startCol -1);
      return true;
    }
    catch(Exception e) {
      return false;
    }
  }


  /**
   * Extends the selection from the caret by selectionLength characters. If the target lies past
   * the document end, moveCaretPosition throws IllegalArgumentException and the length is reduced
   * by one and tried again. For example, with the caret at 98 in a 100-character document and a
   * length of 5, the tries at 103, 102 and 101 fail, and 100 succeeds with two characters
   * selected.
   */
  public void setSelectionLength(int selectionLength) {
    editor.getCaret().setSelectionVisible(true);
    int count = selectionLength;
    // move cursor to bottom of search
    while (true) {
      try {
        editor.moveCaretPosition(editor.getCaretPosition() + count);
        break;
      }
      catch(IllegalArgumentException e) {
        // Stops once the count reaches zero, so the loop ends even when no positive length fits.
        if (--count <= 0) {
          break;
        }
      }
    }
  }


  /**
   * Sets the file that is currently being edited. This
   * will load the file into the editor, make it the
   * current file for purposes of Save, etc.
   *
   * @param f The file to be edited
   */
  protected void loadFile(File f, int row, int col, int sel) {
    // The dialog stays disabled until FileLoader re-enables it on the event thread once the load
    // is complete.
    setEnabled(false);
    file = f;
    Document doc = getEditor().getDocument();
    if (doc != null) {
      // The undo handler is detached so that clearing the old text and inserting the file are not
      // recorded as undoable edits. FileLoader attaches it again after the load.
      doc.removeUndoableEditListener(undoHandler);
    }
    if (elementTreePanel != null) {
      elementTreePanel.setEditor(null);
    }
    // remove old contents
    try {
      // Clears the current text synchronously, before the loader thread starts appending.
      doc.remove(0, doc.getLength());
    }
    catch (BadLocationException e) {}
    // start loading file...
    FileLoader loader = new FileLoader(file, editor.getDocument());
    loader.row = row;
    loader.col = col;
    loader.selection = sel;
    loader.start();
  }


  protected void loadString(String text, int row, int col, int sel) {
    setEnabled(false);
    // A null file marks text with no file behind it. SaveAction, ImportAction and importInMode all
    // branch on this.
    file = null;
    Document doc = getEditor().getDocument();

    if (doc != null) {
      doc.removeUndoableEditListener(undoHandler);
    }
    if (elementTreePanel != null) {
      elementTreePanel.setEditor(null);
    }
    // remove old contents
    try {
      doc.remove(0, doc.getLength());
    }
    catch (BadLocationException e) {}

    doc = editor.getDocument();

    try {
      // Unlike loadFile, the text is inserted on the calling thread, and the undo listener is
      // reattached and the undo history reset before this method returns.
      doc.insertString(0, text, null);
    }
    catch(BadLocationException bl) {
    }
    try {
      setCaretPosition(row, col);
      setSelectionLength(sel);
    }
    catch(IllegalArgumentException ilex) {}

    if (elementTreeFrame != null) {
      elementTreePanel.setEditor(getEditor());
    }
    // The listener is attached only after the insert, so the loaded text cannot be undone, and
    // resetUndoManager then clears any earlier history.
    doc.addUndoableEditListener(undoHandler);
    status.removeAll();
    status.revalidate();
    resetUndoManager();
    setEnabled(true);
  }


  /**
   * Same as loadFile with a position, except that the loader selects the first regular-expression
   * match of search instead of placing the caret.
   */
  protected void loadFile(File f, String search) {
    setEnabled(false);
    file = f;
    Document doc = getEditor().getDocument();
    if (doc != null) {
      doc.removeUndoableEditListener(undoHandler);
    }
    if (elementTreePanel != null) {
      elementTreePanel.setEditor(null);
    }
    // remove old contents
    try {
      doc.remove(0, doc.getLength());
    }
    catch (BadLocationException e) {}
    // start loading file...
    FileLoader loader = new FileLoader(file, editor.getDocument());
    loader.search = search;
    loader.start();
  }


  /**
   * Fetch the list of actions supported by this
   * editor.  It is implemented to return the list
   * of actions supported by the embedded JTextComponent
   * augmented with the actions defined locally.
   */
  public Action[] getActions() {
      // The editor's built-in text actions come first and defaultActions after them.
      return TextAction.augmentList(editor.getActions(), defaultActions);
  }

  /**
   * Builds an empty three-column table with row labels hidden and row heights sized to their
   * content. Registering this dialog as the select listener makes afterSelect jump to the chosen
   * error.
   */
  protected void createErrorTable() {
    errorTableModel.setNumColumns(COLUMN_NAMES.length);
    errorTableModel.setNumRows(0);
    errorTableModel.setColumnLabels(COLUMN_NAMES);
    // Wraps the table and data source so that the rows can be sorted.
    tableSorter = new TableSorter(errorTable, errorTableModel);
    errorTable.setDataSource(errorTableModel);
    errorTable.setPixelHeight(JCTable.ALL, JCTable.VARIABLE);

    errorTable.setRowLabelDisplay(false);
    for (int i = 0; i < errorTableModel.getNumColumns(); i++) {
      errorTable.setPixelWidth(i, JCTable.VARIABLE);
    }
    errorTable.addSelectListener(this);
  }


  /**
   * Returns null if building the editor throws. initialize calls setFont on the result right away,
   * which replaces the Courier font set here.
   */
  protected JEditorPane createEditor() {
    try {
      final JEditorPane newEditor = new JEditorPane();
      newEditor.setEditorKit(new SmiEditorKit());
      newEditor.setBackground(Color.white);
      newEditor.setFont(new Font("Courier", Font.PLAIN, 12));
      newEditor.setEditable(true);
      newEditor.addKeyListener(new KeyListener() {
        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

        // Ctrl+Space starts completion only while an importer is set and the editor is editable.
        public void keyTyped(KeyEvent e) {
          // check for CTRL-SPACE
          if ((importer != null) && newEditor.isEditable() &&
              ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0)) {
            // keyTyped delivers characters rather than key codes, so the typed character is
            // compared with the SPACE and ESCAPE constants. Escape closes an open completion list.
            if (e.getKeyChar() == KeyEvent.VK_SPACE) {
              codeCompletion();
            }
            else if ((e.getKeyChar() == KeyEvent.VK_ESCAPE) &&
                     (completionDialog != null)) {
              closeCompletionDialog();
            }
          }
        }
      });
      return newEditor;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  protected JEditorPane getEditor() {
    return editor;
  }

  /**
   * Find the hosting frame, for the file-chooser dialog.
   */
  protected Frame getFrame() {
      // Walks up the containers to the first Frame ancestor and returns null when there is none.
      for (Container p = getParent(); p != null; p = p.getParent()) {
          if (p instanceof Frame) {
              return (Frame) p;
          }
      }
      return null;
  }

    /**
     * Make a menu item from the appropriate entry in the
     * resource bundle.
     *  @param cmd   The command to make the menu item from.
     *              This will be both the text for the menu
     *              item, as well as the actionCommand for
     *              the button.
     *  @return     The menu item.
     */
    protected JMenuItem createMenuItem(String cmd) {
      // Every property comes from the resource bundle by suffix: cmd plus Label is the text, plus
      // Image is an optional icon, plus Accelerator is an optional KeyStroke string, and plus
      // Action is the action name, which defaults to cmd itself.
      JMenuItem mi = new JMenuItem(getResourceString(cmd + labelSuffix));
      URL url = getResource(cmd + imageSuffix);
      if (url != null) {
          mi.setHorizontalTextPosition(JButton.RIGHT);
          mi.setIcon(new ImageIcon(url));
      }

      String accelerator = getResourceString(cmd + accelSuffix);
      if (accelerator != null) {
          mi.setAccelerator(KeyStroke.getKeyStroke(accelerator));
      }

      // An item whose action is not in actionMap is created disabled and never enabled. Otherwise
      // a listener keeps the item's text and enabled state in step with the action.
      String actionCommand = getResourceString(cmd + actionSuffix);
      if (actionCommand == null) {
          actionCommand = cmd;
      }
      mi.setActionCommand(actionCommand);
      Action a = getAction(actionCommand);
      if (a != null) {
          mi.addActionListener(a);
          a.addPropertyChangeListener(createActionChangeListener(mi));
          mi.setEnabled(a.isEnabled());
      } else {
          mi.setEnabled(false);
      }

      // Items are registered under cmd, not under the action command, so getMenuItem takes the
      // resource key.
      menuItemMap.put(cmd, mi);

      return mi;
    }

    protected JMenuItem getMenuItem(String cmd) {
        return (JMenuItem) menuItemMap.get(cmd);
    }
    /**
     * Fetch the action that has been registered
     * under the given command.
     *
     * @param cmd   The command to look for.
     */
    protected Action getAction(String cmd) {
      return (Action) actionMap.get(cmd);
    }

    /**
     * Fetch a string from the resource bundle, or null if
     * it is missing.
     */
    protected String getResourceString(String nm) {
        // Returns null instead of throwing when the key is missing. resourceBundle must be
        // non-null, or the call fails.
        String str;
        try {
            str = resourceBundle.getString(nm);
        } catch (MissingResourceException mre) {
            str = null;
        }
        return str;
    }

    /**
     * Try to extract a URL from the resource bundle.
     *
     *  @param  key The name of the resource.
     *
     *  @return  A URL or null if the resource couldn't be found.
     */
    protected URL getResource(String key) {
        // The resource string names a class-path resource, which is resolved relative to this
        // class's package unless it starts with a slash.
        String name = getResourceString(key);
        if (name != null) {
            return this.getClass().getResource(name);
        }
        return null;
    }

    /**
     * Get the toolbar.
     */
    protected Container getToolbar() {
      return toolbar;
    }

    /**
     * Get the menubar for the editor.
     */
    protected JMenuBar getMenubar() {
      return menubar;
    }

    protected StatusBar createStatusbar() {
        status = new StatusBar();
        return status;
    }

    /**
     * Drops all undo history and refreshes the Undo and Redo actions, which are then disabled and
     * get back their plain names.
     */
    protected void resetUndoManager() {
        undo.discardAllEdits();
        undoAction.update();
        redoAction.update();
    }

    /**
     * Create the toolbar.  By default this reads the
     * resource file for the definition of the toolbar.
     */
    private Component createToolbar() {
      // The "toolbar" resource lists tool keys separated by whitespace. A "-" adds a 5-pixel gap,
      // and the glue at the end pushes the buttons to the left.
      toolbar = new JToolBar();
      String[] toolKeys = tokenize(getResourceString("toolbar"));
      for (int i = 0; i < toolKeys.length; i++) {
          if (toolKeys[i].equals("-")) {
              toolbar.add(Box.createHorizontalStrut(5));
          } else {
              toolbar.add(createTool(toolKeys[i]));
          }
      }
      toolbar.add(Box.createHorizontalGlue());
      ToolBarUtils.setMinimumButtonSize(toolbar);
      return toolbar;
    }

    /**
     * Hook through which every tool is created.
     */
    protected Component createTool(String key) {
    return createToolbarButton(key);
    }

    /**
     * Create a button to go inside of the toolbar.  By default this
     * will load an image resource.  The image filename is relative to
     * the classpath (including the '.' directory if its a part of the
     * classpath), and may either be in a JAR file or a separate file.
     *
     * @param key The key in the resource file to serve as the basis
     *  of lookups.
     */
    protected JButton createToolbarButton(String key) {
        URL url = getResource(key + imageSuffix);
        // getAlignmentY is overridden so that the buttons line up on their vertical centre in the
        // toolbar. The image URL comes from key plus Image.
        JButton b = new JButton(new ImageIcon(url)) {
            public float getAlignmentY() { return CENTER_ALIGNMENT; }
        };
        b.setRequestFocusEnabled(false);
        b.setMargin(new Insets(1,1,1,1));

        // The action name defaults to the key. Without a matching action, the button is disabled
        // and stays disabled.
        String actionCommand = getResourceString(key + actionSuffix);
        if (actionCommand == null) {
            actionCommand = key;
        }
        Action a = getAction(actionCommand);
        if (a != null) {
            b.setActionCommand(actionCommand);
            a.addPropertyChangeListener(createActionChangeListener(b));
            b.addActionListener(a);
            b.setEnabled(a.isEnabled());
        } else {
            b.setEnabled(false);
        }

        String tip = getResourceString(key + tipSuffix);
        if (tip != null) {
            b.setToolTipText(tip);
        }

        return b;
    }


    /**
     * take the given string and chop it up into a
     * series of strings on whitespace boundries.  This
     * is useful for trying to get an array of strings
     * out of the resource file.
     */
    protected String[] tokenize(String input) {
      // StringTokenizer splits on spaces, tabs, newlines, carriage returns and form feeds. The
      // input must not be null, so a missing resource key makes this throw.
      Vector v = new Vector();
      StringTokenizer t = new StringTokenizer(input);
      String cmd[];

      while (t.hasMoreTokens())
        v.addElement(t.nextToken());
      cmd = new String[v.size()];
      for (int i = 0; i < cmd.length; i++)
        cmd[i] = (String) v.elementAt(i);

      return cmd;
    }


    /**
     * Create the menubar for the app.  By default this pulls the
     * list of menu keys from the "menubar" entry of the resource file.
     */
    protected JMenuBar createMenubar() {
      // The "menubar" resource lists menu keys. Each key names a resource that lists that menu's
      // item keys, where "-" means a separator.
      JMenuBar mb = new JMenuBar();
      String[] menuKeys = tokenize(getResourceString("menubar"));
      for (int i = 0; i < menuKeys.length; i++) {
        JMenu m = createMenu(menuKeys[i]);
        if (m != null) {
            mb.add(m);
        }
      }
      return mb;
    }

    /**
     * Create a menu for the app.  By default this pulls the
     * definition of the menu from the associated resource file.
     */
    protected JMenu createMenu(String key) {
      String[] itemKeys = tokenize(getResourceString(key));
      JMenu menu = new JMenu(getResourceString(key + labelSuffix));
      for (int i = 0; i < itemKeys.length; i++) {
          if (itemKeys[i].equals("-")) {
              menu.addSeparator();
          } else {
              JMenuItem mi = createMenuItem(itemKeys[i]);
              menu.add(mi);
          }
      }
      return menu;
    }

    /**
     * Each listener is recorded in actionChangeListeners so that dispose can remove it from the
     * actions.
     */
    protected PropertyChangeListener createActionChangeListener(JMenuItem b) {
        PropertyChangeListener pcl = new ActionChangedListener(b);
        actionChangeListeners.add(pcl);
        return pcl;
    }

    protected PropertyChangeListener createActionChangeListener(JButton b) {
        PropertyChangeListener pcl = new ButtonActionChangedListener(b);
        actionChangeListeners.add(pcl);
        return pcl;
    }

 /**
  * Thread to load a file into the text storage model
  */
 class FileLoader extends Thread {

   /**
    * Set by the creator before start: row, col and selection place the caret when search is null;
    * otherwise search is matched after loading.
    */
   public int row = 0;
   public int col = 0;
   public int selection = 0;

   public String search = null;

    FileLoader(File f, Document doc) {
      // Runs one step below normal priority and appends to the given document from this thread.
      setPriority(Thread.NORM_PRIORITY - 1);
      source = f;
      this.doc = doc;
    }

    public void run() {
      try {

        // Swaps the status bar's contents for a progress bar whose maximum is the file length in
        // bytes. The value grows by characters read, so with multi-byte encodings it can end below
        // the maximum.
        status.removeAll();
        JProgressBar prog = new JProgressBar();
        prog.setMinimum(0);
        prog.setMaximum((int)source.length());
        status.add(prog);
        status.revalidate();

        Reader in = new FileReader(source);
        char[] buff = new char[4096];
        int nch;
        // incomplete holds the text after the last newline of the previous chunk.
        String incomplete = "";
        while ((nch = in.read(buff, 0, buff.length)) != -1) {
          String pre;
          String s = new String(buff, 0, nch);

          if (incomplete.length() > 0) {
            int idx = incomplete.indexOf('\n') ;
            if (idx >= 0) {
              pre = incomplete.substring(0,idx);
              s = ShowHtmlDialog.replaceTabs(incomplete + pre) +
                  ShowHtmlDialog.replaceTabs(s.substring(idx));
            }
            else {
              s = ShowHtmlDialog.replaceTabs(s);
            }
          }

          // Each chunk goes through ShowHtmlDialog.replaceTabs before it is appended at the
          // document end. Chunks are at most 4096 characters.
          String complete = ShowHtmlDialog.replaceTabs(s);
          int idx = complete.lastIndexOf('\n');
          if (idx >= 0) {
            incomplete = complete.substring(idx+1);
          }
          else {
            incomplete = "";
          }
          doc.insertString(doc.getLength(), complete, null);
          prog.setValue(prog.getValue() + nch);
        }
        in.close();
      } catch (IOException io) {
          System.err.println(io.toString());
      } catch (BadLocationException ble) {
          System.err.println(ble.getMessage());
      }
      // Reattaching the element tree, enabling the dialog, and setting the caret are all posted to
      // the event thread, because Swing components must be changed there.
      if (elementTreePanel != null) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            elementTreePanel.setEditor(getEditor());
          }
        });
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The undo listener goes back on only after all text is in, and the undo history is then
          // reset, so the loaded content cannot be undone.
          doc.addUndoableEditListener(undoHandler);
          status.removeAll();
          status.revalidate();

          resetUndoManager();
          setEnabled(true);
          editor.setEditable(true);
          // With a search string, the first regular-expression match is selected. Otherwise the
          // caret goes to row and col, and selection characters are selected from there.
          if (search != null) {
            searchString(search);
          }
          else {
            try {
              setCaretPosition(row, col);
              setSelectionLength(selection);
            }
            catch(IllegalArgumentException ilex) {}
          }
        }
      });
    }
    Document doc;
    File source;
  }


  /**
   * Suffixes added to a resource key to find a menu item's or toolbar button's label, icon, action
   * name, accelerator or tooltip.
   */
  public static final String imageSuffix = "Image";
  public static final String labelSuffix = "Label";
  public static final String actionSuffix = "Action";
  public static final String accelSuffix = "Accelerator";
  public static final String tipSuffix = "Tooltip";

  class PrintAction extends AbstractAction {
    PrintAction() {
      super(printAction);
    }
    public void actionPerformed(ActionEvent ae) {
        print();
    }
  }

  /**
   * Action names, which are the keys of actionMap and the values that menu and toolbar resources
   * refer to.
   */
  public static final String openAction = "open";
  public static final String newAction = "new";
  public static final String saveAction = "save";
  public static final String saveAsAction = "saveAs";
  public static final String exitAction = "exit";
  public static final String printAction = "print";
  public static final String findAction = "find";
  public static final String importAction = "import";
  public static final String replaceAction = "replace";
  public static final String showElementTreeAction = "showElementTree";
  /**
   * These three fields are declared before defaultActions, so they are already set when its
   * initializer puts them into the array. UndoHandler and the actions refer to them directly.
   */
  private UndoAction undoAction = new UndoAction();
  private RedoAction redoAction = new RedoAction();
  private ImportAction importMibAction = new ImportAction();


  class NewAction extends AbstractAction {
    NewAction() {
      super(newAction);
    }

    NewAction(String nm) {
      super(nm);
    }

    /**
     * Installs a fresh empty SmiDocument and moves the undo listener onto it, then clears the undo
     * history. The file field is left unchanged.
     */
    public void actionPerformed(ActionEvent ae) {
      Document doc = getEditor().getDocument();
      if (doc != null) {
        doc.removeUndoableEditListener(undoHandler);
      }

      getEditor().setDocument(new SmiDocument());
      getEditor().getDocument().addUndoableEditListener(undoHandler);
      resetUndoManager();
    }
  }

  /**
   * Opens a file chosen in a file dialog
   */
  class OpenAction extends NewAction {
    OpenAction() {
      super(openAction);
    }

    /**
     * Show open file dialog and then open selected file
     */
    public void actionPerformed(ActionEvent ae) {

        // The FileDialog is created once and shared with SaveAsAction, which switches its mode
        // each time.
        Frame frame = getFrame();

        if (fileDialog == null) {
            fileDialog = new FileDialog(frame);
        }
        fileDialog.setMode(FileDialog.LOAD);
        fileDialog.show();

        // A null file name means the dialog was cancelled. A chosen path that does not exist is
        // ignored without any message.
        String filename = fileDialog.getFile();
        if (filename == null) {
            return;
        }
        String directory = fileDialog.getDirectory();
        File f = new File(directory, filename);
        if (f.exists()) {
          setTitle(filename);
          loadFile(f, 0, 0, 0);
        }
    }
  }

  class ExitAction extends AbstractAction  {

  ExitAction() {
    super(exitAction);
  }

  /**
   * Stops the completion thread pool and hides the dialog without disposing it. Clearing the field
   * makes the next codeCompletion create a new pool.
   */
  public void actionPerformed(ActionEvent ev) {
      if (completionThreadPool != null) {
        completionThreadPool.stop();
        completionThreadPool = null;
      }
      setVisible(false);
    }
  }

  /**
   * Replace text
   */
  class ReplaceAction extends AbstractAction {
    ReplaceAction() {
      super("Replace");
    }

    /**
     * Both history lists are loaded from the user config. The dialog is shown again for as long as
     * the user presses OK with an expression that does not compile, and the error dialog from
     * compilePattern explains why each time.
     */
    public void actionPerformed(ActionEvent ae) {
        SearchReplacePanel panel = new SearchReplacePanel();
        panel.setReplaceEnabled(true);
        panel.setSearchExpressions(userConfig.getArray(SEARCH_EXPRESSION_KEY));
        panel.setSubstitutionStrings(userConfig.getArray(SUBSTITUTION_KEY));

        int result;
        StandardDialog dialog = new StandardDialog(myFrame, "Replace", true, true);
        dialog.setCenterPanel(panel);
        dialog.setLocationRelativeTo(myFrame);
        Pattern pattern;

        do {
          panel.selectAll();
          dialog.show();
          result = dialog.getResult();
          if (result == JOptionPane.OK_OPTION) {
            // Only a pattern that compiles is stored in the history, and only then does the
            // confirm-each-match replace run.
            pattern = compilePattern(panel.getSearchExpression(), false);
            if (pattern != null) {
              // save settings
              userConfig.putArray(SEARCH_EXPRESSION_KEY, panel.getSearchExpressions());
              userConfig.putArray(SUBSTITUTION_KEY, panel.getSubstitutionStrings());
              replace(pattern, panel.getSubstitutionString());
              return;
            }
          }
        } while (result == JOptionPane.OK_OPTION);
        return;
    }
  }

  /**
   * Search text
   */
  class FindAction extends AbstractAction  {

  FindAction() {
    super("Find");
  }

  /**
   * Returns the editor's current selection, or null when there is none.
   */
  private String selectedText() {
    if (getEditor().getSelectedText() != null) {
      return getEditor().getSelectedText();
    }
    return null;
  }

  public void actionPerformed(ActionEvent ev) {
        SearchReplacePanel panel = new SearchReplacePanel();
        panel.setReplaceEnabled(false);
        Vector searchItems = userConfig.getArray(SEARCH_EXPRESSION_KEY);
        // The selected text is inserted at index 0 of the vector that getArray returned, so it
        // shows as the first search suggestion.
        if (selectedText() != null) {
          searchItems.insertElementAt(selectedText(), 0);
        }
        panel.setSearchExpressions(searchItems);

        int result;
        StandardDialog dialog = new StandardDialog(myFrame, "Find", true, true);
        dialog.setCenterPanel(panel);
        dialog.setLocationRelativeTo(myFrame);
        Pattern pattern;

        // Works like the loop in ReplaceAction, but a valid pattern selects the next match forward
        // from the caret and the substitution history is not touched.
        do {
          panel.selectAll();
          dialog.show();
          result = dialog.getResult();
          if (result == JOptionPane.OK_OPTION) {
            pattern = compilePattern(panel.getSearchExpression(), false);
            if (pattern != null) {
              // save settings
              userConfig.putArray(SEARCH_EXPRESSION_KEY, panel.getSearchExpressions());
              searchPattern(pattern);
              return;
            }
          }
        } while (result == JOptionPane.OK_OPTION);
        return;
    }
  }

  /**
   * Find next (same) search
   */
  class FindNextAction extends AbstractAction  {

  FindNextAction() {
    super("FindNext");
  }

  /**
   * Repeats the last pattern passed to searchPattern from the current caret. With no earlier
   * search it returns at once, because searchPattern rejects null.
   */
  public void actionPerformed(ActionEvent ev) {
      searchPattern(lastPattern);
    }
  }



  /**
   * Import text pane text
   */
  class ImportAction extends AbstractAction  {

  ImportAction() {
    this("Import");
  }

  ImportAction(String actionName) {
    super(actionName);
  }

  /**
   * Enabled only while there is an edit to undo. In this class it is called from UndoAction.undo
   * and RedoAction.redo.
   */
  public void update() {
    if (undo.canUndo()) {
      setEnabled(true);
    }
    else {
      setEnabled(false);
    }
  }

  public void actionPerformed(ActionEvent ev) {

    // With no backing file, the text is parsed from an in-memory stream in the mode set by
    // setParserMode. On success the dialog is hidden and the error table cleared; a parse error
    // fills the table instead.
    if (file == null) {
        if (importer == null) {
            return;
        }
        // no file: import the editor contents from an in-memory stream
        ByteArrayInputStream editorIn = new ByteArrayInputStream(getDocumentBytes());
        try {
            importer.importMIB(Notepad.this, editorIn, "", parserMode);
            editorIn.close();
            setVisible(false);
            clearErrors();
        }
        catch (IOException iox) {
            iox.printStackTrace();
        }
        catch(SMIParseException sex) {
            setError(sex);
        }
    }

    else {

      // With a backing file, the text is written over the file first and then imported from it. If
      // the write fails, only a status message appears and no import runs.
      try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(getDocumentBytes());
            out.close();

            // Without an importer the file is still saved, but nothing is imported.
            if (importer != null) {
            try {
                importer.importMIB(Notepad.this, file, parserMode);
                setVisible(false);
                clearErrors();
              }
              catch(IOException iox) {
                iox.printStackTrace();
                }
              catch(SMIParseException sex) {
                setError(sex);
            }
       }
          }
          catch(IOException iox) {
            status.setText("Could not save file '" + file.getPath() + "'");
          }
    }
    }
  }


  /**
   * Writes the text to its file, if any, and imports it in the given parser mode: from the file,
   * or from memory when there is none, as after loadString. Errors are cleared before the import,
   * while ImportAction clears them only after success.
   */
  private void importInMode(int mode) {
    try {
      if (file != null) {
        FileOutputStream out = new FileOutputStream(file);
        out.write(getDocumentBytes());
        out.close();
      }

      if (importer != null) {
        try {
          // Clears the old errors before parsing, so after a failure the table shows only the new
          // errors.
          clearErrors();
          if (file == null) {
            importer.importMIB(this,
                new ByteArrayInputStream(getDocumentBytes()), "", mode);
          }
          else {
            importer.importMIB(this, file, mode);
          }
          setVisible(false);
        }
        catch(IOException iox) {
          iox.printStackTrace();
        }
        catch(SMIParseException sex) {
          setError(sex);
        }
      }
    }
    catch(IOException iox) {
      status.setText("Could not save file '" + file.getPath() + "'");
    }
  }

  /**
   * Import text pane text leniently
   */
  class ImportLenientAction extends AbstractAction  {

  ImportLenientAction() {
    this("ImportLenient");
  }

  ImportLenientAction(String actionName) {
    super(actionName);
  }

  /**
   * Saves the text to its file, if any, and imports it in lenient mode.
   */
  public void actionPerformed(ActionEvent ev) {
            importInMode(DefaultRepositoryManager.LENIENT);
        }
    }

  /**
   * Import text pane text accurately
   */
  class ImportAccurateAction extends AbstractAction  {

  ImportAccurateAction() {
    this("ImportAccurate");
  }

  ImportAccurateAction(String actionName) {
    super(actionName);
  }

  /**
   * Saves the text to its file, if any, and imports it in accurate mode.
   */
  public void actionPerformed(ActionEvent ev) {
            importInMode(DefaultRepositoryManager.ACCURATE);
        }
    }


  /**
   * Check text pane text accurately
   */
  class CheckAccurateAction extends AbstractAction  {

  CheckAccurateAction() {
    this("CheckAccurate");
  }

  CheckAccurateAction(String actionName) {
    super(actionName);
  }

  /**
   * Checks the current text in accurate mode from memory without saving or importing it, and
   * reports the outcome in a message dialog.
   */
  public void actionPerformed(ActionEvent ev) {
            if (importer != null) {
                try {
                   clearErrors();
                   ByteArrayInputStream in = new ByteArrayInputStream(getDocumentBytes());
                   importer.checkMIB(Notepad.this, in, DefaultRepositoryManager.ACCURATE);
                   in.close();
                    String msg = "The MIB file passed the SMI standard syntax check successfully.";
                    JOptionPane.showMessageDialog(Notepad.this, msg,
                    "SMI Syntax Check OK",
                    JOptionPane.INFORMATION_MESSAGE);
                }
                catch(IOException iox) {
                    iox.printStackTrace();
                }
                catch(SMIParseException sex) {
                    setError(sex);
                    // Reports the size of the error list when it has entries and 1 otherwise,
                    // since an exception without a list stands for one error.
                    String msg = "The MIB file contains " +
                        ((sex.getErrorList() != null) && sex.getErrorList().size() > 0 ? sex.getErrorList().size() : 1) +
                        " syntax errors!";

                    JOptionPane.showMessageDialog(Notepad.this, msg,
                    "Syntax Check Failed",
                    JOptionPane.ERROR_MESSAGE);
               }
            }
        }
    }


  /**
   * Check text pane text lenient
   */
  class CheckLenientAction extends AbstractAction  {

  CheckLenientAction() {
    this("CheckLenient");
  }

  CheckLenientAction(String actionName) {
    super(actionName);
  }

  /**
   * The same as CheckAccurateAction, but in lenient mode.
   */
  public void actionPerformed(ActionEvent ev) {
            if (importer != null) {
                try {
                   clearErrors();
                   ByteArrayInputStream in = new ByteArrayInputStream(getDocumentBytes());
                   importer.checkMIB(Notepad.this, in, DefaultRepositoryManager.LENIENT);
                   in.close();
                   String msg = "The MIB file passed the lenient SMI syntax check successfully.";
                    JOptionPane.showMessageDialog(Notepad.this, msg,
                    "Lenient SMI Syntax Check OK",
                    JOptionPane.INFORMATION_MESSAGE);
                }
                catch(IOException iox) {
                    iox.printStackTrace();
                }
                catch(SMIParseException sex) {
                    setError(sex);
                    String msg = "The MIB file contains " +
                        ((sex.getErrorList() != null) && sex.getErrorList().size() > 0 ? sex.getErrorList().size() : 1) +
                        " syntax errors!";
                    JOptionPane.showMessageDialog(Notepad.this, msg,
                    "Syntax Check Failed",
                    JOptionPane.ERROR_MESSAGE);
               }
            }
        }
    }

  /**
   * Show 'Save-as' dialog and then save to selected file
   */
  class SaveAsAction extends AbstractAction {
    SaveAsAction() {
      super(saveAsAction);
    }

    public void actionPerformed(ActionEvent ae) {
        Frame frame = getFrame();

        if (fileDialog == null) {
            fileDialog = new FileDialog(frame);
        }
        fileDialog.setMode(FileDialog.SAVE);
        // When a file is already set, the dialog opens on its folder and name.
        if (file != null) {
            fileDialog.setDirectory(file.getParent());
            fileDialog.setFile(file.getName());
        }
        fileDialog.show();
        String filename = fileDialog.getFile();
        if (filename == null) {
            return;
        }
        String directory = fileDialog.getDirectory();
        // The chosen file becomes the current file before the write, so it stays current even if
        // the write fails.
        file = new File(directory, filename);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(getDocumentBytes());
            out.close();
            status.setText("Saved '" + file.getPath() + "'");
            setTitle(file.getName());
        }
        catch(IOException iox) {
            status.setText("Could not save file '" + file.getPath() + "'");
        }
    }
  }

  /**
   * Write content of text pane to already opened file
   */
  class SaveAction extends AbstractAction {
    SaveAction() {
      super(saveAction);
    }

    /**
     * When file is set, the text is written straight to it with no dialog, and the result appears
     * in the status bar.
     */
    public void actionPerformed(ActionEvent ae) {
        // text not loaded from a file is saved where the Save-as dialog says
        if (file == null) {
            getAction(saveAsAction).actionPerformed(ae);
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(getDocumentBytes());
            out.close();
            status.setText("Saved '" + file.getPath() + "'");
        }
        catch(IOException iox) {
            status.setText("Could not save file '" + file.getPath() + "'");
        }
    }
  }


  class ShowElementTreeAction extends AbstractAction {
    ShowElementTreeAction() {
      super(showElementTreeAction);
    }

    ShowElementTreeAction(String nm) {
      super(nm);
    }

    public void actionPerformed(ActionEvent ae) {
        // The frame and panel are created once and then reused. Closing the frame only hides it,
        // and the loaders later point elementTreePanel at the editor again.
        if (elementTreeFrame == null) {
            try {
                String title = resourceBundle.getString("ElementTreeFrameTitle");
                elementTreeFrame = new JFrame(title);
            }
            catch (MissingResourceException mre) {
                elementTreeFrame = new JFrame();
            }
            elementTreeFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    elementTreeFrame.setVisible(false);
                }
            });
            Container contentPane = elementTreeFrame.getContentPane();
            contentPane.setLayout(new BorderLayout());
            elementTreePanel = new ElementTreePanel(getEditor());
            contentPane.add(elementTreePanel);
            elementTreeFrame.pack();
            // APPLICATION_EXCLUDE keeps this frame from being blocked by application-modal
            // dialogs, so the tree stays usable while such a dialog is open.
            elementTreeFrame.setModalExclusionType(
                java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        }
        elementTreeFrame.show();
    }
  }

  class UndoHandler implements UndoableEditListener {

    /**
     * Messaged when the Document has created an edit, the edit is
     * added to <code>undo</code>, an instance of UndoManager.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        // Records each document edit and refreshes Undo and Redo, so their enabled state and names
        // follow the history.
        undo.addEdit(e.getEdit());
        undoAction.update();
        redoAction.update();
    }
  }

  class UndoAction extends AbstractAction {

    public UndoAction() {
        super("Undo");
        setEnabled(false);
    }

    /**
     * Undoes one edit; a CannotUndoException is printed. Both actions are then refreshed, because
     * an undo makes a redo possible.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            undo.undo();
        } catch (CannotUndoException ex) {
            System.out.println("Unable to undo: " + ex);
            ex.printStackTrace();
        }
        update();
        redoAction.update();
    }

    /**
     * While an undo is possible, the action's NAME becomes the manager's presentation name, and
     * ActionChangedListener copies it onto the menu item.
     */
    protected void update() {
        if(undo.canUndo()) {
            setEnabled(true);
            putValue(Action.NAME, undo.getUndoPresentationName());
        }
        else {
            setEnabled(false);
            putValue(Action.NAME, "Undo");
        }
    }

    /**
     * Like actionPerformed, but it checks canUndo first and also refreshes the import action.
     */
    public void undo() {
    if(undo.canUndo()) {
          try {
            undo.undo();
          } catch (CannotUndoException ex) {
            System.out.println("Unable to undo: " + ex);
            ex.printStackTrace();
          }
        }
        update();
        redoAction.update();
        importMibAction.update();
    }
  }

  class RedoAction extends AbstractAction {

    public RedoAction() {
        super("Redo");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        try {
        undo.redo();
        } catch (CannotRedoException ex) {
            System.out.println("Unable to redo: " + ex);
            ex.printStackTrace();
        }
        update();
        undoAction.update();
    }

    public void redo() {
            if(undo.canRedo()) {
                try {
                    undo.redo();
                } catch (CannotRedoException ex) {
                    System.out.println("Unable to redo: " + ex);
                    ex.printStackTrace();
                }
            }
            update();
            undoAction.update();
            importMibAction.update();
        }

    /**
     * Mirrors UndoAction.update for redo.
     */
    protected void update() {
        if(undo.canRedo()) {
            setEnabled(true);
            putValue(Action.NAME, undo.getRedoPresentationName());
        }
        else {
            setEnabled(false);
            putValue(Action.NAME, "Redo");
        }
    }
  }

  // The following classes are used to monitor the
  // caret position in the editor component and
  // update a status bar in the window.

  class StatusBar extends JLabel implements CaretListener {
    public StatusBar() {
      super(" ");
      // A BoxLayout lets FileLoader put a progress bar inside the label while loading; removeAll
      // takes it out again.
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    }

    /**
     * Shows the caret as a 1-based line and column. For example, offset 45 on line index 2
     * starting at offset 40 shows "3:6".
     */
    public void caretUpdate(CaretEvent e) {
        int dot = e.getDot();

        SmiDocument doc = (SmiDocument)getEditor().getDocument();
        int line = doc.getLineOfOffset(dot) + 1;
        int column = dot - doc.getLineStartOffset(doc.getLineOfOffset(dot)) + 1;
        setText(Integer.toString(line) + ":" + Integer.toString(column));
        setToolTipText("Cursor is located at row " + Integer.toString(line) +
            ", column " + Integer.toString(column));
    }

    public void paint(Graphics g) {
      super.paint(g);
    }
  }

  protected final static class AppCloser extends WindowAdapter {

    public void windowClosing(WindowEvent we) {
    }
  }

  protected byte[] getDocumentBytes() {
        Segment segment = new Segment();
        SmiDocument doc = (SmiDocument)editor.getDocument();
        try {
          doc.getText(0, doc.getLength(), segment);
        } catch (BadLocationException blex) {
          blex.printStackTrace();
        }
        // Encodes with the platform default charset. The text starts at the segment's offset.
        return String.valueOf(segment.array, segment.offset, segment.count).getBytes();
  }


  /** Show "Page Setup" dialog; prints on "OK" */
  public void print() {
    // Printing uses its own context with syntax highlighting on and the default styles, not the
    // editor's style context.
    SmiContext sc = new SmiContext();
    sc.setSyntaxHighlighting(true);
    sc.setStyles(SmiContext.getDefaultStyles());
    // The header is the window title when print.header is true, and the footer is print.footerText
    // when print.footer is true. Both are null when their option is off.
    SmiTextPrintable printable =    new SmiTextPrintable(
            (SmiDocument)getEditor().getDocument(),
            new java.awt.Font("SansSerif", Font.PLAIN, 10),
            userConfig.getBoolean("print.header", true) ? getTitle() : null,
            userConfig.getBoolean("print.footer", true) ? userConfig.get("print.footerText", "{0} -- page {1}") : null,
            userConfig.getBoolean("print.colored", false),
            userConfig.getBoolean("print.lineNumbers", true),
        sc,
        getTabSize()
    );

        PrinterJob job = PrinterJob.getPrinterJob();
            job.setJobName(getTitle());
        PageFormat pf = new PageFormat();
            // pageDialog returns the page format the user chose, or the one it was given on
            // cancel, so the print dialog follows either way. Printing runs only if the print
            // dialog returns true.
            pf = job.pageDialog(pf);
        job.setPrintable(printable, pf);
        try {
          if (job.printDialog()) {
            job.print();
          }
        } catch (PrinterException pe) {
          System.out.println(pe);
        }


  }

  /**
   * Created on first use by OpenAction or SaveAsAction and then reused.
   */
  protected FileDialog    fileDialog;

  protected UndoableEditListener undoHandler = new UndoHandler();

  /**
   * The single undo history for the document. UndoHandler adds every edit to it, and
   * resetUndoManager clears it after each load.
   */
  protected UndoManager undo = new UndoManager();


  /**
   * The element tree window and its panel are both created by ShowElementTreeAction and remain
   * null until it first runs.
   */
  private JFrame elementTreeFrame;
  protected ElementTreePanel elementTreePanel;
  private JEditorPane editor;
  /**
   * actionMap maps action names to actions, and menuItemMap maps resource keys to menu items. Both
   * are filled during initialize.
   */
  private Hashtable actionMap;
  private Hashtable menuItemMap;
  private JMenuBar menubar;
  private JToolBar toolbar;
  protected StatusBar status;

  /**
   * The actions provided by this editor.
   */
  private Action[] defaultActions= {
      new NewAction(),
      new OpenAction(),
      new SaveAction(),
      new SaveAsAction(),
      new ExitAction(),
      new FindAction(),
      new ReplaceAction(),
      importMibAction,
      new ImportAccurateAction(),
      new ImportLenientAction(),
      new CheckAccurateAction(),
      new CheckLenientAction(),
      new FindNextAction(),
      new PrintAction(),
      undoAction,
      redoAction,
      new ShowElementTreeAction()
  };

/**
 * The parser mode passed to ImportAction's importMIB calls. It is 0 until setParserMode is called.
 */
private int parserMode;
private boolean dirty;


  /**
  * Set the MIB importer.
   */
  public void setImporter(MIBImporter importer) {
    this.importer = importer;
  }

  /**
   * Returns the MIB importer.
   */
  public MIBImporter getImporter() {
    return importer;
  }

  /**
   * Sets the parser mode used by the import action.
   */
  public void setParserMode(int mode) {
    this.parserMode = mode;
  }

  /**
   * Returns the current parser mode.
   */
  public int getParserMode() {
    return parserMode;
  }


  /**
   * Removes every row from the error table.
   */
  public void clearErrors() {
    errorTableModel.setNumRows(0);
  }


  /**
   * Replaces all rows with the exception's error list, or with the exception alone if the list is
   * null or empty, and selects the row of the exception itself. That row is 0 when the exception
   * is not in its own list.
   */
  public void setError(SMIParseException sex) {
    errorTableModel.setNumRows(0);
    int errorRow = 0;
    int rowNr = 0;
    if ((sex.getErrorList() != null) && (sex.getErrorList().size() > 0)) {
      Iterator it = sex.getErrorList().iterator();
        while(it.hasNext()) {
          SMIParseException ex = (SMIParseException)it.next();
          // Compared by reference, so only the thrown exception's own entry in the list counts as
          // the main error.
          if (ex == sex) {
            errorRow = rowNr;
          }
          addRow(ex);
          rowNr++;
        }
    }
    else {
      addRow(sex);
    }
    errorTable.setRowSelection(errorRow, errorRow);
  }


  /**
   * The end column is inclusive. For example, with the caret at 10 and an end at line start 8,
   * column 5, the end offset is 12 and the length is 12 - 10 + 1 = 3, which selects offsets 10 to
   * 12. Any exception returns false.
   */
  public boolean setSelectionEnd(int endLine, int endCol) {
    try {
      SmiDocument theDoc = (SmiDocument)getEditor().getDocument();
      int selectionLength = theDoc.getLineStartOffset(endLine -1) +
          endCol -1 - editor.getCaret().getDot() + 1;
      setSelectionLength(selectionLength);
      return true;
    }
    catch(Exception e) {
      return false;
    }
  }

  /**
   * Row labels are the exceptions stored by addRow. With location info, the range from start to
   * end is selected. Otherwise the first named object, or else the first word of the message split
   * on commas and spaces, is searched from the document start, and the caret goes back to where it
   * was if nothing matches.
   */
  protected void setCurrentErrorLocation(int rowNr) {
    SMIParseException ex = (SMIParseException)errorTableModel.getTableRowLabel(rowNr);
    if (ex.hasLocationInfo()) {
      setCaretPosition(ex.fileError.getLine(),
          ex.fileError.getColumn());

      setSelectionEnd(
          ex.fileError.getEndLine(),
          ex.fileError.getEndColumn());

    }
    else if (ex.objects != null) {
      int oldCaret = getCaretPosition();
      setCaretPosition(0);
      if (!searchString(ex.objects.firstElement().toString())) {
        setCaretPosition(oldCaret);
      }
    }
    else {
      StringTokenizer st = new StringTokenizer(ex.getMessage(), ", ");
      int oldCaret = getCaretPosition();
      setCaretPosition(0);
      if (st.hasMoreTokens() && !searchString(st.nextToken())) {
        setCaretPosition(oldCaret);
      }
    }
  }

  public void setTabSize(int tabSize) {
    this.tabSize = tabSize;
  }

  public int getTabSize() {
    return tabSize;
  }

  /**
   * The tab width handed to SmiTextPrintable when printing.
   */
  private int tabSize = 8;



  /**
   * Returns the whole text, or null if it cannot be read.
   */
  public String getText() {
    SmiDocument theDoc = (SmiDocument)getEditor().getDocument();
    try {
      return theDoc.getText(0, theDoc.getLength());
    } catch (BadLocationException blex) {
    }
    return null;
  }

  /**
   * The row number is the row count plus one, so rows are numbered from 1 in the order they are
   * added. Carriage returns in the description become spaces, and the exception itself is stored
   * as the row label.
   */
  protected void addRow(SMIParseException ex) {
    Vector v = new Vector(COLUMN_NAMES.length);
    v.add(new Integer(errorTableModel.getNumRows()+1));
    v.add(new Integer(ex.errorType));
    v.add(DefaultRepositoryManager.getErrorText(ex, false).replace('\r', ' '));
    errorTableModel.addRow(Integer.MAX_VALUE, ex, v);
  }

  public void beforeSelect(JCSelectEvent jcSelectEvent) {
  }

  public void select(JCSelectEvent jcSelectEvent) {
  }

  /**
   * Only the first selected row is used. A result below 0 means nothing is selected and is
   * ignored.
   */
  public void afterSelect(JCSelectEvent jcSelectEvent) {
    int row = TableUtils.getFirstSelectedRow(errorTable);
    if (row >= 0) {
      setCurrentErrorLocation(row);
    }
  }

  /**
   * Each recorded listener is removed from every action in actionMap before the dialog is
   * disposed.
   */
  public void dispose() {
    Iterator it = actionChangeListeners.iterator();
    while (it.hasNext()) {
      PropertyChangeListener pcl = (PropertyChangeListener)it.next();
      Iterator ait = actionMap.values().iterator();
      while (ait.hasNext()) {
        ((Action)ait.next()).removePropertyChangeListener(pcl);
      }
    }
    actionChangeListeners.clear();
    super.dispose();
  }

  private class ActionChangedListener implements PropertyChangeListener {
    JMenuItem menuItem;

    ActionChangedListener(JMenuItem menuItem) {
      this.menuItem = menuItem;
    }

    /**
     * Both the label and the enabled state are copied, so Undo and Redo menu items show the
     * current presentation name.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      String propertyName = evt.getPropertyName();
      if (evt.getPropertyName().equals(Action.NAME)) {
        String text = (String)evt.getNewValue();
        menuItem.setText(text);
      }
      else if (propertyName.equals("enabled")) {
        Boolean enabledState = (Boolean)evt.getNewValue();
        menuItem.setEnabled(enabledState.booleanValue());
      }
    }
  }

  /**
   * Buttons copy only the enabled state, because they show an icon instead of text.
   */
  private class ButtonActionChangedListener implements PropertyChangeListener {
  JButton button;

    ButtonActionChangedListener(JButton button) {
      this.button = button;
    }

    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("enabled")) {
        Boolean enabledState = (Boolean)evt.getNewValue();
        button.setEnabled(enabledState.booleanValue());
      }
    }
  }


  public void setLookupModule(MIBModule lookupModule) {
    this.lookupModule = lookupModule;
  }

  /**
   * A separator is any whitespace or a comma. Completion uses this to find the edges of the word
   * at the caret.
   */
  private static boolean isSeparator(char c) {
    return Character.isWhitespace(c) || (c == ',');
  }

  /**
   * Parses only the text up to the smaller of offset and the caret, cut back to just after the
   * last character that is not whitespace. It returns the parse error, or null when that prefix
   * passes. For example, with "abc def" and the caret at 4, the loop stops at 'c' and "abc" is
   * parsed.
   */
  private SMIParseException checkSyntax(String content, int offset) {
    try {
      int minPos = Math.min(offset, getCaretPosition());
      for (int i=minPos-1; i>=0; i--) {
        if (!Character.isWhitespace(content.charAt(i))) {
          minPos = i + 1;
          break;
        }
      }
      // The importer must be non-null here; codeCompletion is reached only from Ctrl+Space, which
      // checks that first.
      ByteArrayInputStream in = new ByteArrayInputStream(content.substring(0,minPos).getBytes());
      importer.checkMIB(Notepad.this, in, DefaultRepositoryManager.ACCURATE);
    }
    catch (IOException iox) {
      // should not occur...
    }
    catch (SMIParseException ex) {
      return ex;
    }
    return null;
  }

  /**
   * Callers have to make sure completionDialog is non-null. The field is cleared so that later
   * checks see no open list.
   */
  private void closeCompletionDialog() {
    completionDialog.setVisible(false);
    completionDialog.dispose();
    completionDialog = null;
  }


  /**
   * Refreshes the lookup module on the worker thread, moves the caret to the start of the word
   * being typed, and parses the text before it. The tokens the parser expected at the furthest
   * error become the completions: one is inserted directly, several are offered in a list.
   */
  public void codeCompletion() {
    if (!lookupEnabled) {
      return;
    }
    if (completionThreadPool == null) {
      completionThreadPool = ThreadPool.create("SMIEditorCodeCompletion", 1);
      completionLookupUpdater = new CompletionLookupUpdater();
    }
    // run holds this monitor until it ends, so once it has started the waiting thread cannot
    // return from wait before the parse finishes. If run has not started within 1000 ms,
    // completion goes on with whatever lookupModule and isDone show then.
    synchronized(completionLookupUpdater) {
      completionThreadPool.execute(completionLookupUpdater);
      try {
        completionLookupUpdater.wait(1000);
      } catch (InterruptedException iox) {
      }
    }

    String content = getText();
    int offset = getCaretPosition();
    // Scans back from the character before the caret to index 1 and places the caret after the
    // first separator found. If there is none, the caret goes to offset 1. For example, in "abc
    // def" with the caret at 7, the space at 3 puts the caret at 4.
    for (int i=offset-1; i >= 1; i--) {
      if (isSeparator(content.charAt(i))) {
        editor.setCaretPosition(i + 1);
        break;
      }
      else if (i == 1) {
        editor.setCaretPosition(1);
        break;
      }
    }
    // Because offset is the document length here, checkSyntax parses up to the new caret, so the
    // text before the current word is checked.
    SMIParseException sex = checkSyntax(content, editor.getDocument().getLength());
    LinkedList realErrors = new LinkedList();
    if (sex != null) {
      // Keeps only errors with location info that reach the largest end position. On a tie, an
      // error is added only if its found token image is longer than that of the last error kept.
      int maxEndOffset = 0;
      if ((sex.getErrorList() != null) && (sex.getErrorList().size() > 0)) {
        Iterator it = sex.getErrorList().iterator();
        while (it.hasNext()) {
          SMIParseException ex = (SMIParseException)it.next();
          if (ex.hasLocationInfo()) {
            if (ex.fileError.getLastEndPosition() > maxEndOffset) {
              realErrors.clear();
              realErrors.add(ex);
              maxEndOffset = ex.fileError.getLastEndPosition();
            }
            else if (ex.fileError.getLastEndPosition() == maxEndOffset) {
              if (ex.fileError.getFoundTokenImage().length() >
                  ((SMIParseException)realErrors.getLast()).fileError.getFoundTokenImage().length()) {
                realErrors.add(ex);
              }
            }
          }
        }
      }
      // With no located error, or, further down, with no parse error at all, completion ends and
      // the caret stays at the word start.
      if (realErrors.size() == 0) {
        return;
      }
      // Selects from the word start to the first separator at or after the old caret, so the
      // completion replaces the whole word. If no separator follows, nothing is selected and the
      // completion is inserted at the word start.
      for (int i=offset; i<content.length(); i++) {
        if (isSeparator(content.charAt(i))) {
          editor.moveCaretPosition(i);
          break;
        }
      }
    }
    else {
      return;
    }
    Set completionSet = new HashSet();
    Iterator expectedIt = realErrors.iterator();
    while (expectedIt.hasNext()) {
      SMIParseException ex = (SMIParseException)expectedIt.next();
      String[] images = ex.fileError.getLastExpectedImages();
      for (int i=0; i<images.length; i++) {
        String image = images[i];
        // Splits the image with its quote marks returned as tokens. lastQuote is set to true only
        // after the continue, so every quote is dropped: the image "BEGIN" in quotes becomes
        // BEGIN.
        StringTokenizer st = new StringTokenizer(image, "\"", true);
        boolean lastQuote = false;
        StringBuffer compString = new StringBuffer(image.length());
        while (st.hasMoreTokens()) {
          String t = st.nextToken();
          if ("\"".equals(t)) {
            if (!lastQuote) {
              continue; // omit this token
            }
            lastQuote = true;
          }
          else {
            lastQuote = false;
          }
          compString.append(t);
        }
        addCompletions(compString.toString(), completionSet);
      }
    }
    // Any earlier completion list is closed before the new one is built.
    if (completionDialog != null) {
      completionDialog.setVisible(false);
      completionDialog.dispose();
    }
    if (completionSet.isEmpty()) {
      return;
    }
    // A single completion is inserted in place of the selection with no list shown.
    if (completionSet.size() == 1) {
      insertCompletion((String)completionSet.iterator().next(), false);
      return;
    }
    completionDialog = new JDialog(Notepad.this);
    completionDialog.setTitle("SMI Completion");
    // The list is sorted in natural string order, so upper case comes before lower case.
    Vector completionVector = new Vector(completionSet);
    Collections.sort(completionVector);
    completionDialog.getContentPane().setLayout(new BorderLayout(5,5));
    JScrollPane completionPanel = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // setSelectedIndex also scrolls the chosen entry into view.
    JList completionList = new JList(completionVector) {
      public void setSelectedIndex(int i) {
        super.setSelectedIndex(i);
        super.ensureIndexIsVisible(i);
      }
    };
    completionList.setSelectedIndex(0);
    CodeCompletionListener listener = new CodeCompletionListener(sex, completionDialog, completionList, false);
    completionList.addMouseListener(listener);
    completionList.addKeyListener(listener);
    completionPanel.getViewport().add(completionList);
    completionDialog.getContentPane().add(completionPanel, BorderLayout.CENTER);
    Point menuPosition = null;
    try {
      // modelToView gives the caret rectangle relative to the editor. Adding the editor's screen
      // position and 12 pixels opens the list just below the caret.
      menuPosition = editor.modelToView(getCaretPosition()).getLocation();
      menuPosition.translate(editor.getLocationOnScreen().x, editor.getLocationOnScreen().y + 12);
      completionDialog.setLocation(menuPosition);
    }
    catch (BadLocationException blockx) {
      blockx.printStackTrace();
    }
    completionDialog.pack();
    completionDialog.show();
  }

  /**
   * Replaces the current selection, or inserts at the caret when nothing is selected, adding a
   * single space in front when leadingSpace is set.
   */
  private void insertCompletion(String s, boolean leadingSpace) {
    String leadingWhite = leadingSpace ? " " : "";
    String insertString = leadingWhite + s;
    editor.replaceSelection(insertString);
  }

  /**
   * Checks whether the expected image starts with the parser's image string for tokenType.
   */
  private static boolean startsWithToken(String image, int tokenType) {
    return image.startsWith(SMIParserConstants.tokenImage[tokenType]);
  }

  // token kinds are indexes into SMIParserConstants.tokenImage
  private void addCompletions(String nextImage, Set completionSet) {
    if (nextImage.trim().length() == 0) {
      return;
    }
    // Real names from the lookup module are used only after a background parse has finished and
    // chosen a module. Otherwise the placeholders lowerCaseName and UpperCaseName are used. Images
    // for other token kinds fall through to the checks below in both cases.
    if ((completionLookupUpdater != null) && (completionLookupUpdater.isDone()) && (lookupModule != null)) {
      if (startsWithToken(nextImage, SMIParserConstants.LC_NAME)) {
        completionSet.addAll(lookupModule.getLowerCaseNames());
        return;
      }
      else if (startsWithToken(nextImage, SMIParserConstants.UC_NAME)) {
        completionSet.addAll(lookupModule.getUpperCaseNames());
        return;
      }
    }
    else {
      if (startsWithToken(nextImage, SMIParserConstants.LC_NAME)) {
        completionSet.add("lowerCaseName");
        return;
      }
      else if (startsWithToken(nextImage, SMIParserConstants.UC_NAME)) {
        completionSet.add("UpperCaseName");
        return;
      }
    }
    // Known literal token kinds are turned into a sample text of that kind, and any other image is
    // offered as written.
    if (startsWithToken(nextImage, SMIParserConstants.OBJECT_IDENTIFIER)) {
      completionSet.add("OBJECT IDENTIFIER");
    }
    else if (startsWithToken(nextImage, SMIParserConstants.OCTET_STRING)) {
      completionSet.add("OCTET STRING");
    }
    else if (startsWithToken(nextImage, SMIParserConstants.HEX_STRING)) {
      completionSet.add("''h");
    }
    else if (startsWithToken(nextImage, SMIParserConstants.BINARY_STRING)) {
      completionSet.add("''b");
    }
    else if (startsWithToken(nextImage, SMIParserConstants.NEGATIVE_NUMBER)) {
      completionSet.add("-1");
    }
    else if (startsWithToken(nextImage, SMIParserConstants.NUMBER)) {
      completionSet.add("1");
    }
    else if (startsWithToken(nextImage, SMIParserConstants.DOUBLED_QUOTE_STRING)) {
      completionSet.add("\"\"");
    }
    else if (startsWithToken(nextImage, SMIParserConstants.QUOTED_STRING)) {
      completionSet.add("\"\"");
    }
    else {
      completionSet.add(nextImage);
    }
  }

  /**
   * Parses the whole text leniently and stores in lookupModule the module that codeCompletion
   * should draw names from. A parse error sets lookupModule to null.
   */
  class CompletionLookupUpdater implements Runnable {
    /**
     * Becomes true after the first run and is never reset, so isDone stays true for later
     * completions.
     */
    private volatile boolean done = false;

    public synchronized void run() {
      // The first notify wakes codeCompletion's wait. Because run keeps the monitor, the caller
      // can continue only after run returns or before it starts.
      notify();
      try {
        if (importer != null) {
          ByteArrayInputStream in = new ByteArrayInputStream(getDocumentBytes());
          try {
            MIBModule[] mibs = importer.parseMIBs(Notepad.this, in, "", DefaultRepositoryManager.LENIENT);
            MIBModule maxStartPosModule = null;
            // A single module is taken whatever its start position is.
            if (mibs.length == 1) {
              maxStartPosModule = mibs[0];
            }
            else {
              // With several modules, picks the one with the largest start position that is still
              // at or before the caret. Because startPos must exceed maxStartPos, which starts at 0, a
              // module starting at offset 0 is chosen only when it is the only module.
              for (int i=0, maxStartPos = 0; i<mibs.length; i++) {
                int startPos = mibs[i].getStartPosition();
                if ((startPos > maxStartPos) && (startPos <= getCaretPosition())) {
                  maxStartPosModule = mibs[i];
                  maxStartPos = startPos;
                }
              }
            }
            lookupModule = maxStartPosModule;
          } catch (IOException iox) {
            iox.printStackTrace();
          } catch (SMIParseException sex) {
            // An IOException leaves the previous lookupModule in place, but a parse error clears
            // it.
            lookupModule = null;
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      done = true;
      notify();
    }

    public synchronized boolean isDone() {
      return done;
    }
  }

  /**
   * Accepts the selected entry on a double-click or Enter, and closes the list on Escape without
   * inserting anything.
   */
  private class CodeCompletionListener implements MouseListener, KeyListener {
    private SMIParseException syntaxError;
    private JDialog dialog;
    private JList completionList;
    private boolean leadingSpace;

    public CodeCompletionListener(SMIParseException syntaxError, JDialog dialog, JList completionList, boolean leadingSpace) {
      this.syntaxError = syntaxError;
      this.dialog = dialog;
      this.completionList = completionList;
      this.leadingSpace = leadingSpace;
    }

    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2) {
        accept();
      }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        accept();
      }
      else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Inserts the selected entry in place of the editor's selection and then closes the list. With
     * nothing selected, it does nothing and the list stays open.
     */
    private void accept() {
      String completion = (String)completionList.getSelectedValue();
      if (completion == null) {
        return;
      }
      insertCompletion(completion, leadingSpace);
      dialog.setVisible(false);
      dialog.dispose();
    }
  }



}
