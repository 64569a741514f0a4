/*
 * Shows the results of MIB parsing as an expandable grid, with file rows that expand into their
 * error rows, above a read-only text area that describes the error in the current row. Results
 * come in through addResult into a ParserLogTree model, and refresh should follow each finished
 * import. Traversal and expansion events call selectCurrentRow to keep the text area in step with
 * the current row. A double-click or the Edit... popup entry opens the file at the error in a
 * modal Notepad whose importer is this panel. Imports started from that editor therefore come back
 * through importMIB, which passes them to the wrapped importer and then replaces the module or
 * error rows of every file entry that matches.
 */
package com.taldatec.common;

import com.taldatec.mib.MIBModule;
import com.taldatec.notepad.MIBImporter;
import com.taldatec.notepad.Notepad;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.datasource.DataModelException;
import com.klg.jclass.datasource.DataTableModel;
import com.klg.jclass.datasource.TreeIterator;
import com.klg.jclass.higrid.CellFormat;
import com.klg.jclass.higrid.CellPosition;
import com.klg.jclass.higrid.FormatNode;
import com.klg.jclass.higrid.FormatTree;
import com.klg.jclass.higrid.GridScrollbarCallback;
import com.klg.jclass.higrid.HeaderFormat;
import com.klg.jclass.higrid.HiGrid;
import com.klg.jclass.higrid.HiGridErrorEvent;
import com.klg.jclass.higrid.HiGridErrorListener;
import com.klg.jclass.higrid.HiGridExpansionAdapter;
import com.klg.jclass.higrid.HiGridExpansionEvent;
import com.klg.jclass.higrid.HiGridFormatNodeAdapter;
import com.klg.jclass.higrid.HiGridFormatNodeEvent;
import com.klg.jclass.higrid.HiGridFormatNodeListener;
import com.klg.jclass.higrid.HiGridTraverseAdapter;
import com.klg.jclass.higrid.HiGridTraverseEvent;
import com.klg.jclass.higrid.HiGridTraverseListener;
import com.klg.jclass.higrid.HiGridUpdateAdapter;
import com.klg.jclass.higrid.HiGridUpdateEvent;
import com.klg.jclass.higrid.KeyActionInitiator;
import com.klg.jclass.higrid.RecordFormat;
import com.klg.jclass.higrid.RowFormat;
import com.klg.jclass.higrid.RowNode;
import com.klg.jclass.higrid.SortLabelCellRenderer;
import com.klg.jclass.higrid.TableNodeRenderer;
import com.klg.jclass.higrid.Walkable;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Each interface is served here: grid errors go to processError, the vertical scrollbar asks
 * setRowtipText and positionRowtip for its rowtip, and the MIBImporter calls go to the importer
 * given to the three-argument constructor.
 */
public class ParserLog extends JPanel implements HiGridErrorListener,
    GridScrollbarCallback, HiGridTraverseListener, MIBImporter {

    class EditAction extends AbstractAction {
        public EditAction(String name) {
            super(name);
        }
        /**
         * Acts on the grid's current row and takes the same path as a double-click, so a null
         * current row does nothing.
         */
        public void actionPerformed(ActionEvent e) {
            editRowError(hiGrid.getCurrentRowNode());
        }
    }


    class CollapseAllAction extends AbstractAction {
        public CollapseAllAction(String name) {
            super(name);
        }
        /**
         * Runs the popup's Collapse All entry by requerying the whole data model, with the change
         * reported through the grid's data model listener; a failed requery is only printed.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                data.requeryAll(hiGrid.getDataModelListener());
            } catch (DataModelException ex) {
                ex.printStackTrace();
            }
        }

    }


    class ExpandAllAction extends AbstractAction {
        public ExpandAllAction(String name) {
            super(name);
        }
        public void actionPerformed(ActionEvent e) {
            expandAllRows();
        }
    }

    class ListModeHiGridTraverseListener extends HiGridTraverseAdapter {

        ListModeHiGridTraverseListener() {
        }

        /**
         * Keyboard and mouse traversal change the current row, so the error text is refreshed
         * after each move.
         */
        public void afterTraverse(HiGridTraverseEvent e) {
            selectCurrentRow();
        }

    }

    class ListModeHiGridExpansionListener extends HiGridExpansionAdapter {

        ListModeHiGridExpansionListener() {
        }

        /**
         * Expanding or collapsing can move the current row, so the row selection and error text
         * are updated here as well.
         */
        public void afterExpandRow(HiGridExpansionEvent e) {
            selectCurrentRow();
        }



        public void afterCollapseRow(HiGridExpansionEvent e) {
            selectCurrentRow();
        }

    }


    BorderLayout panelLayout = new BorderLayout();
    BorderLayout errorPanelLayout = new BorderLayout();
    private final static Color HIGHLIGHT_COLOR = new Color( 200, 215, 250 );

    /**
     * Handed to every Notepad opened by showFile; it stays null when the no-argument constructor
     * is used.
     */
    private UserConfigFile userConfig;

    JPanel toolBarPanel = new JPanel();
    JPanel errorPanel = new JPanel();
    /**
     * Holds the description of the current row's error and is filled only by selectCurrentRow.
     */
    JTextArea errorText = new JTextArea();
    HiGrid hiGrid = new HiGrid();
    JScrollPane scrollPane = new JScrollPane();
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    /**
     * Sets the record cell background to white before the contents of each format node are
     * created.
     */
    HiGridFormatNodeListener fNodeListener = new BaseExampleHiGridFormatNodeListener();

    /**
     * The grid's data model; its file list holds Object[] entries whose element 3 is either a File
     * or a MIBCompiler.ZipReference.
     */
    ParserLogTree data;
    private JFrame parentFrame;
    /**
     * Receives every MIBImporter call except the stream-based importMIB, which throws.
     */
    private MIBImporter importer;
    /**
     * Read only when showFile opens an editor, so a change affects only editors opened afterwards.
     */
    private boolean lookupEnabled;

    /**
     * The grid is set up before the layout because buildLayout places hiGrid in the split pane; a
     * layout exception is printed, not rethrown.
     */
    public ParserLog() {
        initGrid();

        try {
            buildLayout();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    public ParserLog(UserConfigFile userConfig, JFrame parentFrame,
                     MIBImporter importer) {
        // Runs the no-argument constructor first, which builds the grid while these three fields
        // are still null; initGrid does not use them.
        this();
        this.userConfig = userConfig;
        this.parentFrame = parentFrame;
        this.importer = importer;
    }

    /**
     * The toolbar goes north and the split pane takes the center, with the grid on top and the
     * scrolled error text below.
     */
    private void buildLayout() throws Exception {
        this.setLayout(panelLayout);
        this.add(toolBarPanel, BorderLayout.NORTH);
        this.add(splitPane, BorderLayout.CENTER);
        splitPane.setTopComponent(hiGrid);
        splitPane.setBottomComponent(errorPanel);
        errorPanel.setLayout(errorPanelLayout);
        errorPanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().add(errorText);
        errorText.setEditable(false);
        splitPane.setOneTouchExpandable(true);

        errorText.setToolTipText("Displays error description of the " +
                                 "selected error");

    }

    /**
     * Takes a fraction of the split pane's size given to the grid; refresh uses 0.75, which gives
     * the grid three quarters.
     */
    public void setDividerLocation(double location) {
        splitPane.setDividerLocation(location);
    }


    /**
     * The grid stays batched while listeners, the popup menu and the data model are attached, and
     * batching is switched off only after the model and grid are linked in both directions.
     */
    private void initGrid() {

        data = new ParserLogTree();

        hiGrid.getLookupTable().setNodeRenderer(new TableNodeRenderer());

        hiGrid.getHorizontalScrollbar().setDisplay(0);
        hiGrid.addHiGridFormatNodeListener(fNodeListener);
        hiGrid.addHiGridUpdateListener(new AutoColumnSizeHiGridUpdateListener());
        hiGrid.setBatched(true);

        hiGrid.setRowtipVisible(true);

        // drop the first seven default entries of the edit popup menu
        hiGrid.getEditPopupMenu().setDefaultMenuList(0);
        hiGrid.getEditPopupMenu().remove(0);
        hiGrid.getEditPopupMenu().remove(0);
        hiGrid.getEditPopupMenu().remove(0);
        hiGrid.getEditPopupMenu().remove(0);
        hiGrid.getEditPopupMenu().remove(0);
        hiGrid.getEditPopupMenu().remove(0);
        hiGrid.getEditPopupMenu().remove(0);
        // After the removals the three custom entries are inserted at positions 0, 1 and 2, so
        // they head the popup menu.
        hiGrid.getEditPopupMenu().add(
            new JMenuItem(new ExpandAllAction("Expand All")), 0);
        hiGrid.getEditPopupMenu().add(
            new JMenuItem(new CollapseAllAction("Collapse All")), 1);
        hiGrid.getEditPopupMenu().add(
            new JMenuItem(new EditAction("Edit...")), 2);

        hiGrid.setDataModel(data);
        hiGrid.setToolTipText("Double click on file or error to edit it");

        // Lets ParserLogTree report its own changes to the grid, so rows added by addResult or
        // importMIB show up.
        data.setDataModelListener(hiGrid.getDataModelListener());
        hiGrid.setBatched(false);

        // Binds Ctrl+C to the grid's copy action.
        KeyActionInitiator ki = new KeyActionInitiator(KeyEvent.VK_C, Event.CTRL_MASK);
        hiGrid.getController().addAction(ki, HiGrid.COPY);


        // The grid is read-only, and its built-in error dialog is turned off so that grid errors
        // reach processError instead.
        hiGrid.setEditorHidden(true);
        hiGrid.addHiGridExpansionListener(new ListModeHiGridExpansionListener());
        hiGrid.addHiGridTraverseListener(new ListModeHiGridTraverseListener());
        hiGrid.getErrorHandler().setShowErrorDialog(false);
        hiGrid.addHiGridErrorListener(this);
        hiGrid.setLevelIndented(true);

        hiGrid.setEditable(false);
        // This panel provides the vertical scrollbar's rowtip text and position.
        hiGrid.getVerticalScrollbar().setRowtipCallback(this);

        // Use the sort arrow icons of SortLabelRenderer
        SortLabelCellRenderer.setAscendingImage(
                        SortLabelRenderer.ascendingIcon.getImage());

        SortLabelCellRenderer.setDescendingImage(
                        SortLabelRenderer.descendingIcon.getImage());

        // Formats must exist before the border style is applied to them; the mouse wheel listener
        // is optional and is skipped silently when it cannot be installed.
        createFormats();
        applyBorderStyle(new Integer(0));
        installMouseWheelListener();
        // Sorting uses CellValueComparator, so file columns that mix File and ZipReference values
        // can be ordered.
        hiGrid.setSortable(new CellValueComparator());


        // Registered in addition to ListModeHiGridTraverseListener, but its own afterTraverse does
        // nothing.
        hiGrid.addHiGridTraverseListener(this);
        hiGrid.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    CellPosition pos =
                        hiGrid.getCellPositionFromPoint(e.getPoint());
                    // A press outside any cell gives a null position, and editRowError ignores the
                    // resulting null row node.
                    RowNode rn = (pos == null) ? null : pos.getRowNode();
                    editRowError(rn);
                }
            }
        });

    }

    /**
     * Two kinds of row table are handled. A file-level table carries a "files" list, and the first
     * error of that file's error table is opened. An error-level table carries "errors" and
     * "file", and the error in the clicked row is opened. An editor opens only when both an error
     * and a file are found, and it receives the whole error list.
     */
    private void editRowError(RowNode rn) {
        // no row was clicked or is current
        if (rn == null) {
            return;
        }
        List errors = null;
        DataTableModel dtm = rn.getDataTableModel();
        List files = (List) dtm.getUserData("files");
        SMIParseException error = null;
        File f = null;
        if (files != null) {
            // The bookmark is turned into the model's row index, which can differ from the grid
            // position once rows are sorted or expanded; for example, model row 2 selects
            // files.get(2).
            long bm = rn.getBookmark();
            int rowNum = dtm.getRowIndex(bm);
            if (rowNum >= 0 && rowNum < files.size()) {
                Object[] fileEntry = (Object[]) files.get(rowNum);
                if (fileEntry == null) {
                    return;
                }
                // The child table of errors for this file row is asked for by the errors metadata;
                // when the model returns none, ParserLogTree's getErrorTable is asked for it by
                // the same bookmark.
                DataTableModel dt = dtm.getTable(bm,
                                                 data.getErrorsListMetaData());
                if (dt == null) {
                    dt = data.getErrorTable(bm);
                }
                if (dt != null) {
                    errors = (List)dt.getUserData("errors");
                    if (errors != null && errors.size() > 0) {
                        error = (SMIParseException) errors.get(0);

                        Object fileRef = fileEntry[3];
                        if (fileRef instanceof MIBCompiler.ZipReference) {
                            f = writeZipEntryToTemp((MIBCompiler.ZipReference)fileRef);
                            // The extracted File is written back into the shared entry, so a later
                            // edit skips extraction and importMIB's equals test on element 3
                            // matches the File the editor imports.
                            fileEntry[3] = f;
                        }
                        else {
                            f = (File) fileRef;
                        }
                    }
                }
            }
        }
        else {
            // direct error access
            errors = (List)dtm.getUserData("errors");
            // The file entry stored on an error table has the same layout as a row of the files
            // list, with its file reference in element 3.
            Object[] fileEntry = (Object[]) dtm.getUserData("file");
            if (fileEntry != null) {
                int rowNum = dtm.getRowIndex(rn.getBookmark());
                if (rowNum >= 0 && rowNum < errors.size()) {
                    error = (SMIParseException) errors.get(rowNum);
                    Object fileRef = fileEntry[3];
                    if (fileRef instanceof MIBCompiler.ZipReference) {
                        f = writeZipEntryToTemp((MIBCompiler.ZipReference)fileRef);
                        fileEntry[3] = f;
                    }
                    else {
                        f = (File) fileRef;
                    }
                }
            }

        }
        // Attaching the full list lets the editor reach the file's other errors along with the
        // chosen one.
        if (error != null && f != null) {
            error.setErrorList(errors);
            showFile(error, f);
        }
    }

    /**
     * Copies a zip entry's bytes into a new temporary file whose prefix is "MIB_" plus the entry's
     * base name; for an entry "mibs/IF-MIB" the prefix is "MIB_IF-MIB", with a generated part and
     * ".txt" after it.
     */
    private File writeZipEntryToTemp(MIBCompiler.ZipReference ref) {
        try {
            File f = new File(ref.entry.getName());
            File tf = File.createTempFile("MIB_"+f.getName(), ".txt");
            FileOutputStream fos = new FileOutputStream(tf);
            InputStream is = ref.file.getInputStream(ref.entry);
            // Each chunk is sized to the stream's available() count, and the loop stops when that
            // count is 0 or when a read returns no bytes.
            while (is.available() > 0) {
                byte[] buf = new byte[is.available()];
                int len = is.read(buf);
                if (len > 0) {
                    fos.write(buf, 0, len);
                }
                else {
                    break;
                }
            }
            fos.close();
            is.close();
            return tf;
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Could not create temporary file: "+ex.getMessage(), "IO Error", JOptionPane.ERROR_MESSAGE);
        }
        // Reached after an IOException has been shown in a dialog, so editRowError finds no file
        // and opens no editor.
        return null;
    }

    /**
     * The Notepad constructor is picked by what the error carries: line, column and the length of
     * the found token; line and column only; the string form of the first error object; the first
     * token of the message; or no position at all.
     */
    protected void showFile(final SMIParseException error, File f) {
        Notepad npad;
        if (error.fileError != null) {
            if (error.fileError.getFoundTokenImage() != null) {
                npad = new Notepad(parentFrame, f, error.fileError.getLine(),
                                   error.fileError.getColumn(),
                                   error.fileError.getFoundTokenImage().
                                   length());

            }
            else {
                npad = new Notepad(parentFrame, f, error.fileError.getLine(),
                                   error.fileError.getColumn());
            }
        }
        else if (error.objects != null) {
            npad = new Notepad(parentFrame, f, error.objects.firstElement().toString());
        }
        else if (error.getMessage() != null) {
            // The message is split on commas and spaces, so a message "ifIndex, not defined" opens
            // the editor at "ifIndex".
            StringTokenizer st = new StringTokenizer(error.getMessage(), ", ");
            if (st.hasMoreTokens()) {
                npad = new Notepad(parentFrame, f, st.nextToken());
            }
            else {
                npad = new Notepad(parentFrame, f);
            }
        }
        else {
            npad = new Notepad(parentFrame, f);
        }
        npad.setConfig(userConfig);
        // This panel is set as the editor's importer, so an import from the editor runs importMIB
        // here and updates the grid.
        npad.setImporter(this);
        npad.setError(error);
        npad.setTitle(f.getName());
        npad.setLocationRelativeTo(parentFrame);
        npad.setParserMode(DefaultRepositoryManager.ACCURATE);
        npad.setModal(true);
        npad.setLookupEnabled(lookupEnabled);
        // The editor is modal, so setVisible blocks; it is deferred to the event queue so that the
        // mouse or menu event that opened it can finish first.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                npad.setVisible(true);
            }
        });
    }

    /**
     * Adds one file's result with its error and module vector to the model; a DataModelException
     * is only printed, and refresh should be called once the import is done.
     */
    public void addResult(File file, SMIParseException error,
                          Vector modules)  {
        try {
            data.add(file, error, modules);
        }
        catch (DataModelException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the File variant, but for a file read from a zip archive; the entry is extracted
     * only when it is first edited.
     */
    public void addResult(MIBCompiler.ZipReference file, SMIParseException error,
                          Vector modules) {
        try {
            data.add(file, error, modules);
        }
        catch (DataModelException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing; the current-row updates come from ListModeHiGridTraverseListener.
     */
    public void afterTraverse(HiGridTraverseEvent e) {

    }

    private void installMouseWheelListener() {
        try {
            // Both classes are loaded by name, so the grid still builds when either one is absent,
            // and each listed exception leaves the grid without wheel scrolling.
            Class mwlClass =
                ClassLoader.getSystemClassLoader().
                loadClass("java.awt.event.MouseWheelListener");
            Class mwlListenerClass =
                this.getClass().getClassLoader().loadClass(
                    "grid.GridMouseWheelListener");

            // Expects the first declared constructor of the listener class to take the grid as its
            // only argument.
            Constructor listenerConstructor = mwlListenerClass.getDeclaredConstructors()[0];
            Object[] param = new Object[]{hiGrid};

            Object mwlListener = listenerConstructor.newInstance(param);

            Class[] parameterTypes = new Class[]{mwlClass};
            Method addMouseWheelListener = hiGrid.getClass()
                .getMethod("addMouseWheelListener",
                           parameterTypes);
            param = new Object[]{mwlListener};
            addMouseWheelListener.invoke(hiGrid, param);
        }
        catch (ClassNotFoundException ex) {

        }
        catch (InvocationTargetException ex) {

        }
        catch (IllegalArgumentException ex) {

        }
        catch (IllegalAccessException ex) {

        }
        catch (InstantiationException ex) {

        }
        catch (SecurityException ex) {

        }
        catch (NoSuchMethodException ex) {

        }

    }


    /**
     * The style argument must be an Integer, because applyBorderStyleToFormat casts it; a missing
     * format tree or root leaves everything unchanged and skips the refresh.
     */
    private void applyBorderStyle(Object styleArg) {
        FormatTree tree = hiGrid.getFormatTree();
        if (tree != null && tree.getRoot() != null) {
            applyBorderStyleRecursive((FormatNode) tree.getRoot(), styleArg);
            hiGrid.refresh();
        }
    }

    /**
     * Depth-first: each node is styled before its children are visited with the tree iterator's
     * get and nextElement pair.
     */
    private void applyBorderStyleRecursive(FormatNode node, Object styleArg) {
        if (node == null) {
            return;
        }
        applyBorderStyleToNode(node, styleArg);
        TreeIterator ti = node.getIterator();
        while (ti.hasMoreElements()) {
            applyBorderStyleRecursive((FormatNode) ti.get(), styleArg);
            ti.nextElement();
        }
    }

    /**
     * Five row formats of the node are styled: record, header, footer, before-details and
     * after-details.
     */
    private void applyBorderStyleToNode(FormatNode node, Object styleArg) {
        applyBorderStyleToFormat(node.getRecordFormat(), styleArg);
        applyBorderStyleToFormat(node.getHeaderFormat(), styleArg);
        applyBorderStyleToFormat(node.getFooterFormat(), styleArg);
        applyBorderStyleToFormat(node.getBeforeDetailsFormat(), styleArg);
        applyBorderStyleToFormat(node.getAfterDetailsFormat(), styleArg);
    }

    /**
     * Indicator cells get only the border style, while data cells also get the vertical alignment.
     */
    private void applyBorderStyleToFormat(RowFormat rf, Object styleArg) {

        int style = ( (Integer) styleArg).intValue();

        Enumeration en = rf.getIndicatorFormats().elements();
        while (en.hasMoreElements()) {
            CellFormat cf = (CellFormat) en.nextElement();
            cf.setBorderStyle(style);
        }
        en = rf.getDataFormats().elements();
        while (en.hasMoreElements()) {
            CellFormat cf = (CellFormat) en.nextElement();
            cf.setBorderStyle(style);
            cf.setVerticalAlignment(1);
        }
    }


    // -----------------------------------------------------------------------
    //                     METHODS FOR INITIALISATION
    // -----------------------------------------------------------------------
    protected void createFormats() {

        // Visits every format node from the root, passing each record format to
        // prepareRecordFormat.
        FormatNode node = (FormatNode) hiGrid.getFormatTree().getRoot();
        createFormatsRecursive(node);
    }

    private void createFormatsRecursive(FormatNode node) {
        RecordFormat rf = node.getRecordFormat();
        prepareRecordFormat(rf);

        for (int i = 0; i < node.getChildCount(); i++) {
            createFormatsRecursive( (FormatNode) node.getChildAt(i));
        }

    }

    /**
     * Only calls getDataFormats and discards the result.
     */
    private void prepareRecordFormat(RecordFormat rf) {
        rf.getDataFormats();
    }

    public void processError(HiGridErrorEvent e) {

        String msg = e.getException().getMessage();
        // For a DataModelException the shown message is taken from the exception wrapped two
        // levels down, not from the outer exception.
        if (e.getException() instanceof DataModelException) {
            msg = ( (DataModelException) ( (DataModelException) e.getException()).getWrappedException()).
                getWrappedException().getMessage();
        }
        // Shown instead of the grid's own error dialog, which initGrid turns off.
        JOptionPane.showMessageDialog(this, msg,
                                      "Internal Error",
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * After each row is created, widens every column of the row to fit its content, and never
     * narrows one.
     */
    class AutoColumnSizeHiGridUpdateListener extends HiGridUpdateAdapter {

        public void afterCreateRow(HiGridUpdateEvent event) {

            RowNode rowNode = event.getRowNode();
            DataTableModel dtm = rowNode.getDataTableModel();
            RowFormat rowFormat = rowNode.getRowFormat();
            boolean repaintRequired = false;
            if (rowFormat == null || dtm == null) {
                return;
            }

            int columnWidth = 3;

            Enumeration en = rowFormat.getDataFormats().elements();
            while (en.hasMoreElements()) {
                CellFormat cellFormat = (CellFormat) en.nextElement();
                String columnName = cellFormat.getName();
                Object dataItem = null;

                // Record rows look up their value by bookmark and column name, and a failed lookup
                // skips only that column; header rows use the header text.
                if (rowFormat instanceof RecordFormat) {

                    try {
                        dataItem = dtm.getResultData(rowNode.getBookmark(),
                            columnName);
                    }
                    catch (Exception ex) {
                      continue;
                    }
                }
                else if (rowFormat instanceof HeaderFormat) {

                    dataItem = cellFormat.getText();
                }

                if (dataItem != null) {
                    columnWidth = textWidth(hiGrid, cellFormat.getFont(),
                                            dataItem.toString());

                    // A column is widened only when its content is wider, and one widening is
                    // enough to trigger a single grid refresh after the loop.
                    if (cellFormat.getWidth() < columnWidth) {
                        cellFormat.setWidth(columnWidth);
                        repaintRequired = true;
                    }
                }
            }
            if (repaintRequired) {
                hiGrid.refresh();
            }
        }

        // Adds an allowance for italic fonts to the measured string width.

        private int textWidth(Component view, Font font, String data) {
            FontMetrics fm = view.getFontMetrics(font);
            // For a 12-point italic font the allowance is 12 / 3 + 1 = 5 pixels; non-italic text
            // gets none.
            return fm.stringWidth(data) + (font.isItalic() ? (font.getSize() / 3 + 1) : 0);
        }
    }

    /**
     * For row number 7 the tip reads "Row index: 7".
     */
    public String setRowtipText(RowNode row, int row_number, Adjustable source) {
        return "Row index: " + Integer.toString(row_number);
    }

    public void positionRowtip(Container gctrl, Component display_component) {
        if (gctrl != null) {
            display_component.setSize(200, 24);
            Dimension cs = gctrl.getSize();
            Dimension ds = display_component.getSize();
            // The tip is 200 by 24 pixels at the left edge, centered vertically: in a
            // 300-pixel-high control its top is at (300 - 24) / 2 = 138.
            display_component.setLocation(0, (cs.height - ds.height) / 2);
        }
    }

    /**
     * This method should be called every time an import has finished.
     */
    public void refresh() {
        // The model finishes its refresh before the grid redraws, and the divider then gives three
        // quarters of the height to the grid.
        data.refreshFinished();
        hiGrid.refresh();
        setDividerLocation(0.75D);
    }

    protected void selectCurrentRow() {
        if (hiGrid.getCurrentRowNode() != null) {
            // Toggled only when not yet selected, so repeated calls do not deselect the current
            // row.
            if (!hiGrid.getCurrentRowNode().isSelected()) {
                hiGrid.toggleRowSelection(hiGrid.getCurrentRowNode(), false);

            }
            // Rows whose table has no "errors" list, or whose index is outside it, clear the text
            // area; the caret is set to 0 so the text shows from the top.
            SMIParseException error =
                getErrorAt(hiGrid.getCurrentRowNode());
            if (error != null) {
                this.errorText.setText(DefaultRepositoryManager.getErrorText(error));
                this.errorText.setCaretPosition(0);
            }
            else {
                this.errorText.setText("");
                this.errorText.setCaretPosition(0);
            }
        }
    }

    /**
     * Finds a row's error by turning its bookmark into the model's row index and reading that
     * entry of the table's "errors" list.
     */
    private SMIParseException getErrorAt(RowNode node) {
        DataTableModel dtm = node.getDataTableModel();
        List errors = (List) dtm.getUserData("errors");
        if (errors != null) {
            long bm = node.getBookmark();
            int rowNum = dtm.getRowIndex(bm);
            if (rowNum >= 0 && rowNum < errors.size()) {
                return (SMIParseException) errors.get(rowNum);
            }
        }
        return null;
    }

    /**
     * Expands all rows starting from row node with index 0 and going downward
     * recursively.
     */
    private void expandAllRows() {
        // Returns at once when the grid has no row 0.
        Walkable walkable;
        RowNode startingNode;
        startingNode = hiGrid.getRowNode(0);
        if (startingNode == null) {
            return;
        }

        walkable = new Walkable() {

            public boolean getDownward() {
                return true;
            }

            // Never reports done and never finds a match, so the walk runs from row 0 to the end
            // and expands every row it visits.
            public boolean done() {
                return false;
            }

            public void next(RowNode rowNode) {
                hiGrid.expandFolder(rowNode);
            }

            public void previous(RowNode rowNode) {
                hiGrid.expandFolder(rowNode);
            }

            public boolean find(RowNode rowNode) {
                return false;
            }
        };

        hiGrid.getRowTree().walk(startingNode, walkable);

    }

    /**
     * Imports the MIB with the underlying importer and updates the rows
     * of the matching file.
     * @param context Object
     * @param importFile File
     * @param flags int
     * @throws SMIParseException
     * @throws IOException
     * @return ModuleInfo[]
     */
    public ModuleInfo[] importMIB(Object context, File importFile, int flags) throws
        SMIParseException, IOException {
        // Collects the index of every file entry whose element 3 equals the imported file before
        // importing; a file listed at rows 1 and 4 gives the list [1, 4].
        List files = data.getFiles();
        int row = 0;
        List parentList = new LinkedList();
        for (Iterator it = files.iterator(); it.hasNext(); ) {
            Object[] entry = (Object[]) it.next();
            if (importFile.equals(entry[3])) {
                parentList.add(new Integer(row));
            }
            row++;
        }
        try {
            // On success the returned module names replace the modules under each matching file
            // row, and the first matching row is selected.
            ModuleInfo[] mi = importer.importMIB(context, importFile, flags);
            Vector names = new Vector();
            for (int i = 0; i < mi.length; i++) {
                names.add(mi[i].moduleName);
            }
            for (int i = 0; i < parentList.size(); i++) {
                // The grid row is looked up before replaceModules changes that row's children.
                RowNode afterRefreshParent =
                    getFileRowNode( ((Integer) parentList.get(i)).intValue());
                data.replaceModules( (Integer) parentList.get(i), names);
                if (i == 0) {
                    hiGrid.toggleRowSelection(afterRefreshParent, false, true);
                }
            }
            // Called once after all replacements so the grid picks up the changed rows.
            data.refreshFinished();
            return mi;
        }
        catch (SMIParseException ex) {
            // On a parse error each matching file's error rows are replaced with the new error; a
            // DataModelException for one file is printed and the loop continues.
            for (int i = 0; i < parentList.size(); i++) {
                try {
                    data.replaceErrors( (Integer) parentList.get(i), ex);
                }
                catch (DataModelException ex1) {
                    ex1.printStackTrace();
                }
            }
            data.refreshFinished();
            // After the refresh, the matching rows are found again in the grid, expanded to show
            // the new errors, and the first one is selected.
            for (int i = 0; i < parentList.size(); i++) {
                row = ( (Integer) parentList.get(i)).intValue();
                RowNode rn = getFileRowNode(row);
                hiGrid.expandFolder(rn);
                if (i == 0) {
                    hiGrid.toggleRowSelection(rn, false, true);
                }
            }
            // Rethrown so the calling editor still sees the parse error; an IOException is
            // rethrown with the grid left unchanged.
            throw ex;
        }
        catch (IOException ex) {
            throw ex;
        }
    }

    /** The grid row of file row index, wherever sorting and expanded rows put it. */
    private RowNode getFileRowNode(int index) {
        // Scans grid rows from index 0, comparing each row's bookmark with the bookmark of the
        // given index in the model's table, and returns null when the rows run out before a match.
        RowNode rn;
        for (int i = 0; (rn = hiGrid.getRowNode(i)) != null
             && rn.getBookmark() != data.getTable().getBookmark(index); i++) {
        }
        return rn;
    }

    /**
     * Just checks the given input stream for parser errors.
     *
     * @param context Object
     * @param inputstream InputStream
     * @param flags int
     * @throws IOException
     * @throws SMIParseException
     * @return ModuleInfo[]
     */
    public ModuleInfo[] checkMIB(Object context, InputStream inputstream,
                                 int flags) throws IOException,
        SMIParseException {
        // Passes straight to the wrapped importer and leaves the grid unchanged.
        return importer.checkMIB(context, inputstream, flags);
    }

    /**
     * Not supported; always throws an UnsupportedOperationException.
     * @param context Object
     * @param importFile InputStream
     * @param name String
     * @param flags int
     * @throws SMIParseException
     * @throws IOException
     * @return ModuleInfo[]
     */
    public ModuleInfo[] importMIB(Object context, InputStream importFile,
                                  String name, int flags) throws
        SMIParseException, IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Just the ParserLogs importer's parseMIB method
     * @param context Object
     * @param importFile InputStream
     * @param name String
     * @param flags int
     * @throws SMIParseException
     * @throws IOException
     * @return MIBModule[]
     */
    public MIBModule[] parseMIBs(Object context, InputStream importFile,
                                 String name, int flags) throws
        SMIParseException, IOException {
        // Passes straight to the wrapped importer and leaves the grid unchanged.
        return importer.parseMIBs(context, importFile, name, flags);
    }

    public boolean isLookupEnabled() {
        return lookupEnabled;
    }

    public void setLookupEnabled(boolean lookupEnabled) {
        this.lookupEnabled = lookupEnabled;
    }


    /**
     * A File compared with a MIBCompiler.ZipReference is swapped and negated, so the
     * ZipReference's compareTo handles the mixed pair. All other values must be mutually
     * Comparable or a ClassCastException follows.
     */
    static class CellValueComparator implements Comparator {
        CellValueComparator() {
        }

        /**
         * Equal only to the same comparator instance.
         */
        public boolean equals(Object obj) {
            return this == obj;
        }

        public int compare(Object o1, Object o2) {
            // For example, compare(aFile, aZipRef) returns the negation of
            // aZipRef.compareTo(aFile).
            if (o1 instanceof File && o2 instanceof MIBCompiler.ZipReference) {
                return -compare(o2, o1);
            }
            return ( (Comparable) o1).compareTo(o2);
        }
    }

    class BaseExampleHiGridFormatNodeListener extends HiGridFormatNodeAdapter {
        BaseExampleHiGridFormatNodeListener() {
        }

        public void beforeCreateFormatNodeContents(HiGridFormatNodeEvent event) {
            hiGrid.getRecordCellStyle().setBackground(Color.white);
        }
    }

}
