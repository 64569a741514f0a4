// Small stand-in for the outside grid library's HiGrid, written from this project's callers.
package com.klg.jclass.higrid;

import com.klg.jclass.datasource.DataModel;
import com.klg.jclass.datasource.DataModelException;
import com.klg.jclass.datasource.DataModelListener;
import com.klg.jclass.datasource.DataTableModel;
import com.klg.jclass.datasource.MetaData;

import java.awt.*;
import java.awt.datatransfer.StringSelection;
import java.awt.event.*;
import java.util.*;

import javax.swing.*;

/**
 * A grid that shows the tables of a DataModel as an indented tree: each table starts with a header
 * row, and an expanded record row is followed by its child table one level deeper. A click makes
 * a row current, a click on a row's box expands or collapses it, a click on a header cell sorts
 * the table's rows, the right button opens the edit popup menu; the arrow keys move, expand and
 * collapse.
 */
public class HiGrid extends JComponent {

    /** Controller action id: copy the current row's cells to the clipboard. */
    public static final int COPY = 24;
    static final int INDENT = 16, MARGIN = 3;

    DataModel model;
    FormatTree formatTree = new FormatTree();
    /** The shown rows, top to bottom. */
    Vector rows = new Vector();
    /** RowNodes by bookmark (record rows) or by table (header rows), so rebuilt rows keep state. */
    Hashtable nodes = new Hashtable();
    RowNode current;
    boolean batched, rowtipVisible, levelIndented;
    Comparator sortComparator;
    Vector formatNodeListeners = new Vector(), updateListeners = new Vector(),
        expansionListeners = new Vector(), traverseListeners = new Vector();
    GridScrollbar vertical = new GridScrollbar(Adjustable.VERTICAL);
    GridScrollbar horizontal = new GridScrollbar(Adjustable.HORIZONTAL);
    LookupTable lookupTable = new LookupTable();
    EditPopupMenu editPopupMenu = new EditPopupMenu();
    Controller controller = new Controller();
    ErrorHandler errorHandler = new ErrorHandler();
    CellStyle recordCellStyle = new CellStyle();
    RowTree rowTree = new RowTree();
    JLabel rowtip = new JLabel();
    DataModelListener dataModelListener = new DataModelListener() {
        public void dataChanged(boolean requery) {
            if (requery) {
                nodes.clear();
            }
            rebuild();
        }
    };

    public HiGrid() {
        setLayout(null);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setPreferredSize(new Dimension(400, 300));
        setFocusable(true);
        rowtip.setOpaque(true);
        rowtip.setBorder(BorderFactory.createLineBorder(Color.black));
        rowtip.setVisible(false);
        add(rowtip);
        add(vertical);
        add(horizontal);
        AdjustmentListener scroll = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                GridScrollbarCallback cb = vertical.rowtipCallback;
                boolean tip = e.getSource() == vertical && rowtipVisible && cb != null
                    && e.getValueIsAdjusting();
                if (tip) {
                    rowtip.setText(cb.setRowtipText(getRowNode(e.getValue()), e.getValue(), vertical));
                    cb.positionRowtip(HiGrid.this, rowtip);
                }
                rowtip.setVisible(tip);
                repaint();
            }
        };
        vertical.addAdjustmentListener(scroll);
        horizontal.addAdjustmentListener(scroll);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
                RowNode rn = getCellPositionFromPoint(e.getPoint()).getRowNode();
                if (rn == null) {
                    return;
                }
                int x = e.getX() - rowX(rn);
                CellFormat cf = cellAt(rn, x);
                if (e.isPopupTrigger()) {
                    editPopupMenu.show(HiGrid.this, e.getX(), e.getY());
                }
                else if (rn.rowFormat instanceof HeaderFormat && cf != null && cf.getName() != null
                         && sortComparator != null) {
                    rn.ascending = !cf.getName().equals(rn.sortColumn) || !rn.ascending;
                    rn.sortColumn = cf.getName();
                    rebuild();
                }
                else if (cf != null && cf.getName() == null) {
                    setExpanded(rn, !rn.expanded);
                }
                setCurrentRowNode(rn);
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    editPopupMenu.show(HiGrid.this, e.getX(), e.getY());
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (current == null) {
                    return;
                }
                int key = e.getKeyCode();
                RowNode rn = getRowNode(rows.indexOf(current) + (key == KeyEvent.VK_UP ? -1 : 1));
                if ((key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN) && rn != null) {
                    setCurrentRowNode(rn);
                }
                else if (key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_LEFT) {
                    setExpanded(current, key == KeyEvent.VK_RIGHT);
                }
                else if (controller.actionFor(e) == COPY) {
                    copy();
                }
            }
        });
    }

    /** Shows the model's tables; the rows are created unless the grid is batched. */
    public void setDataModel(DataModel model) {
        this.model = model;
        nodes.clear();
        formatTree.root = createFormatNode(model.getTable().getMetaData());
        rebuild();
    }

    private FormatNode createFormatNode(MetaData md) {
        for (int i = 0; i < formatNodeListeners.size(); i++) {
            ((HiGridFormatNodeListener) formatNodeListeners.get(i)).
                beforeCreateFormatNodeContents(new HiGridFormatNodeEvent(this));
        }
        FormatNode node = new FormatNode(md, getFont());
        for (int i = 0; i < md.getChildren().size(); i++) {
            node.children.add(createFormatNode((MetaData) md.getChildren().get(i)));
        }
        return node;
    }

    /** Returns the listener through which the model tells the grid of changed rows. */
    public DataModelListener getDataModelListener() {
        return dataModelListener;
    }

    /** While batched, the grid creates no rows; unbatching creates them from the model. */
    public void setBatched(boolean batched) {
        this.batched = batched;
        rebuild();
    }

    /**
     * Recreates the shown rows from the model. Rows keep their expansion and selection; new rows
     * go to the update listeners.
     */
    void rebuild() {
        if (batched || model == null) {
            return;
        }
        rows = new Vector();
        addRows(model.getTable(), 0);
        if (!rows.contains(current)) {
            current = (RowNode) rows.get(0);
        }
        refresh();
    }

    private void addRows(final DataTableModel t, int level) {
        FormatNode fn = formatTree.root.find(t.getMetaData());
        final RowNode header = node(t, t, -1, fn.getHeaderFormat(), level);
        rows.add(header);
        Vector order = new Vector();
        for (int i = 0; i < t.getRowCount(); i++) {
            order.add(Long.valueOf(t.getBookmark(i)));
        }
        if (header.sortColumn != null && sortComparator != null) {
            Collections.sort(order, new Comparator() {
                public int compare(Object a, Object b) {
                    int c = sortComparator.compare(value(t, (Long) a, header.sortColumn),
                                                   value(t, (Long) b, header.sortColumn));
                    return header.ascending ? c : -c;
                }
            });
        }
        for (int i = 0; i < order.size(); i++) {
            Long bm = (Long) order.get(i);
            RowNode rn = node(bm, t, bm.longValue(), fn.getRecordFormat(), level);
            rows.add(rn);
            if (rn.expanded && hasChildren(rn)) {
                addRows(t.getTable(rn.bookmark), level + 1);
            }
        }
    }

    private RowNode node(Object key, DataTableModel t, long bm, RowFormat rf, int level) {
        RowNode rn = (RowNode) nodes.get(key);
        if (rn == null) {
            rn = new RowNode(t, bm, rf, level);
            nodes.put(key, rn);
            for (int i = 0; i < updateListeners.size(); i++) {
                ((HiGridUpdateListener) updateListeners.get(i)).
                    afterCreateRow(new HiGridUpdateEvent(this, rn));
            }
        }
        return rn;
    }

    private Object value(DataTableModel t, Long bm, String column) {
        try {
            return t.getResultData(bm.longValue(), column);
        }
        catch (DataModelException ex) {
            return null;
        }
    }

    private boolean hasChildren(RowNode rn) {
        DataTableModel c = rn.bookmark < 0 ? null : rn.table.getTable(rn.bookmark);
        return c != null && c.getRowCount() > 0;
    }

    /** Lays out and repaints the rows with the current formats. */
    public void refresh() {
        int width = 0;
        for (int i = 0; i < rows.size(); i++) {
            RowNode rn = (RowNode) rows.get(i);
            width = Math.max(width, rn.level * INDENT + rowWidth(rn));
        }
        int view = getWidth() - (vertical.isVisible() ? vertical.getWidth() : 0);
        int visible = Math.max(1, viewHeight() / rowHeight());
        vertical.setValues(vertical.getValue(), visible, 0, Math.max(visible, rows.size()));
        horizontal.setValues(horizontal.getValue(), view, 0, Math.max(view, width));
        repaint();
    }

    public void doLayout() {
        int sw = vertical.isVisible() ? vertical.getPreferredSize().width : 0;
        int sh = horizontal.isVisible() ? horizontal.getPreferredSize().height : 0;
        vertical.setBounds(getWidth() - sw, 0, sw, getHeight() - sh);
        horizontal.setBounds(0, getHeight() - sh, getWidth() - sw, sh);
        refresh();
    }

    private int viewHeight() {
        return getHeight() - (horizontal.isVisible() ? horizontal.getHeight() : 0);
    }

    private int rowHeight() {
        return getFontMetrics(getFont()).getHeight() + 4;
    }

    private int rowX(RowNode rn) {
        return (levelIndented ? rn.level * INDENT : 0) - horizontal.getValue();
    }

    /** The indicator cell followed by the data cells. */
    private Vector cells(RowNode rn) {
        Vector cells = new Vector(rn.rowFormat.getIndicatorFormats());
        cells.addAll(rn.rowFormat.getDataFormats());
        return cells;
    }

    private int rowWidth(RowNode rn) {
        int w = 0;
        for (int i = 0; i < cells(rn).size(); i++) {
            w += ((CellFormat) cells(rn).get(i)).getWidth() + 2 * MARGIN;
        }
        return w;
    }

    /** Returns the cell at x (from the row's left end; the indicator has no name), or null. */
    private CellFormat cellAt(RowNode rn, int x) {
        Vector cells = cells(rn);
        for (int i = 0; x >= 0 && i < cells.size(); i++) {
            x -= ((CellFormat) cells.get(i)).getWidth() + 2 * MARGIN;
            if (x < 0) {
                return (CellFormat) cells.get(i);
            }
        }
        return null;
    }

    private String cellText(RowNode rn, CellFormat cf) {
        Object v = (rn.rowFormat instanceof HeaderFormat) ? cf.getText() :
            value(rn.table, Long.valueOf(rn.bookmark), cf.getName());
        return v == null ? "" : v.toString();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        int h = rowHeight();
        for (int i = vertical.getValue(), y = 0; i < rows.size() && y < viewHeight(); i++, y += h) {
            RowNode rn = (RowNode) rows.get(i);
            boolean header = rn.rowFormat instanceof HeaderFormat;
            int x = rowX(rn);
            g.setColor(header ? Color.lightGray : rn.selected ? new Color(184, 207, 229) :
                       recordCellStyle.background);
            g.fillRect(x, y, rowWidth(rn), h);
            Vector cells = cells(rn);
            for (int j = 0; j < cells.size(); j++) {
                CellFormat cf = (CellFormat) cells.get(j);
                int w = cf.getWidth() + 2 * MARGIN;
                Graphics cg = g.create(x, y, w, h);
                if (j == 0 && hasChildren(rn) && lookupTable.nodeRenderer != null) {
                    lookupTable.nodeRenderer.draw(cg, 0, 0, w, h, rn.expanded);
                }
                else if (j > 0) {
                    cg.setFont(cf.getFont());
                    FontMetrics fm = cg.getFontMetrics();
                    cg.setColor(getForeground());
                    cg.drawString(cellText(rn, cf), MARGIN,
                                  cf.verticalAlignment * (h - fm.getHeight()) / 2 + fm.getAscent());
                }
                Image image = rn.sortColumn == null || !rn.sortColumn.equals(cf.getName()) ? null : rn.ascending ?
                    SortLabelCellRenderer.ascendingImage : SortLabelCellRenderer.descendingImage;
                if (image != null) {
                    cg.drawImage(image, w - image.getWidth(null) - 1,
                                 (h - image.getHeight(null)) / 2, null);
                }
                if (cf.borderStyle != 0) {
                    cg.setColor(Color.gray);
                    cg.drawRect(0, 0, w - 1, h - 1);
                }
                cg.dispose();
                x += w;
            }
            if (rn == current) {
                g.setColor(Color.darkGray);
                g.drawRect(rowX(rn), y, rowWidth(rn) - 1, h - 1);
            }
        }
    }

    /** Returns the shown row at the index (0 is the header row of the top table), or null. */
    public RowNode getRowNode(int rowIndex) {
        return (rowIndex >= 0 && rowIndex < rows.size()) ? (RowNode) rows.get(rowIndex) : null;
    }

    /**
     * Returns the row at the point; like JList.locationToIndex, a point below the last row gives
     * the last row. Its row is null only when the grid shows no rows.
     */
    public CellPosition getCellPositionFromPoint(Point p) {
        int i = vertical.getValue() + Math.max(0, p.y) / rowHeight();
        return new CellPosition(getRowNode(Math.min(i, rows.size() - 1)));
    }

    public RowNode getCurrentRowNode() {
        return current;
    }

    private void setCurrentRowNode(RowNode rn) {
        if (rn != current) {
            current = rn;
            scrollTo(rn);
            for (int i = 0; i < traverseListeners.size(); i++) {
                ((HiGridTraverseListener) traverseListeners.get(i)).
                    afterTraverse(new HiGridTraverseEvent(this));
            }
        }
    }

    private void scrollTo(RowNode rn) {
        int i = rows.indexOf(rn);
        int top = vertical.getValue();
        if (i >= 0 && i < top) {
            vertical.setValue(i);
        }
        else if (i >= top + vertical.getVisibleAmount()) {
            vertical.setValue(i - vertical.getVisibleAmount() + 1);
        }
        repaint();
    }

    public void toggleRowSelection(RowNode rn, boolean multiple) {
        toggleRowSelection(rn, multiple, false);
    }

    /**
     * Toggles the row's selection; unless multiple, all other rows are unselected. With
     * makeCurrent the row also becomes the current row.
     */
    public void toggleRowSelection(RowNode rn, boolean multiple, boolean makeCurrent) {
        if (rn == null) {
            return;
        }
        if (!multiple) {
            unselect(rn);
        }
        rn.selected = !rn.selected;
        if (makeCurrent) {
            current = rn;
            scrollTo(rn);
        }
        repaint();
    }

    private void unselect(RowNode except) {
        for (Enumeration en = nodes.elements(); en.hasMoreElements(); ) {
            RowNode other = (RowNode) en.nextElement();
            other.selected = other.selected && other == except;
        }
        repaint();
    }

    public void expandFolder(RowNode rn) {
        setExpanded(rn, true);
    }

    private void setExpanded(RowNode rn, boolean expand) {
        if (rn == null || rn.expanded == expand || !hasChildren(rn)) {
            return;
        }
        rn.expanded = expand;
        rebuild();
        for (int i = 0; i < expansionListeners.size(); i++) {
            HiGridExpansionAdapter l = (HiGridExpansionAdapter) expansionListeners.get(i);
            if (expand) {
                l.afterExpandRow(new HiGridExpansionEvent(this));
            }
            else {
                l.afterCollapseRow(new HiGridExpansionEvent(this));
            }
        }
    }

    private void copy() {
        StringBuffer buf = new StringBuffer();
        Vector cells = current.rowFormat.getDataFormats();
        for (int i = 0; i < cells.size(); i++) {
            buf.append(i > 0 ? "\t" : "").append(cellText(current, (CellFormat) cells.get(i)));
        }
        getToolkit().getSystemClipboard().setContents(new StringSelection(buf.toString()), null);
    }

    public FormatTree getFormatTree() {
        return formatTree;
    }

    public void addHiGridFormatNodeListener(HiGridFormatNodeListener l) {
        formatNodeListeners.add(l);
    }

    public void addHiGridUpdateListener(HiGridUpdateListener l) {
        updateListeners.add(l);
    }

    public void addHiGridExpansionListener(HiGridExpansionAdapter l) {
        expansionListeners.add(l);
    }

    public void addHiGridTraverseListener(HiGridTraverseListener l) {
        traverseListeners.add(l);
    }

    /** This grid reports no errors, so the listener is not kept. */
    public void addHiGridErrorListener(HiGridErrorListener l) {
    }

    /** Shows the rowtip of the vertical scrollbar's callback while the scrollbar is dragged. */
    public void setRowtipVisible(boolean visible) {
        rowtipVisible = visible;
    }

    public void setLevelIndented(boolean indented) {
        levelIndented = indented;
        refresh();
    }

    /**
     * Lets a click on a header cell sort the table's rows by that column with the comparator
     * (a second click reverses the order); null switches sorting off.
     */
    public void setSortable(Comparator comparator) {
        sortComparator = comparator;
    }

    /** This grid has no cell editor, so there is nothing to hide. */
    public void setEditorHidden(boolean hidden) {
    }

    /** This grid has no cell editor; it is always read-only. */
    public void setEditable(boolean editable) {
    }

    public GridScrollbar getHorizontalScrollbar() {
        return horizontal;
    }

    public GridScrollbar getVerticalScrollbar() {
        return vertical;
    }

    public LookupTable getLookupTable() {
        return lookupTable;
    }

    public EditPopupMenu getEditPopupMenu() {
        return editPopupMenu;
    }

    public Controller getController() {
        return controller;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public CellStyle getRecordCellStyle() {
        return recordCellStyle;
    }

    public RowTree getRowTree() {
        return rowTree;
    }

    public class GridScrollbar extends JScrollBar {

        GridScrollbarCallback rowtipCallback;

        GridScrollbar(int orientation) {
            super(orientation);
        }

        /** @param display 0 never shows the scrollbar, any other value always shows it. */
        public void setDisplay(int display) {
            setVisible(display != 0);
            revalidate();
        }

        public void setRowtipCallback(GridScrollbarCallback callback) {
            rowtipCallback = callback;
        }
    }

    /** Holds the renderer of the expand box of rows with child rows. */
    public class LookupTable {

        TableNodeRenderer nodeRenderer = new TableNodeRenderer();

        public void setNodeRenderer(TableNodeRenderer renderer) {
            nodeRenderer = renderer;
        }
    }

    /** The right-button menu; its seven default entries have names only, no actions. */
    public class EditPopupMenu extends JPopupMenu {

        EditPopupMenu() {
            String[] names = {"Copy", "Expand", "Collapse", "Select", "Unselect All", "Requery",
                              "Refresh"};
            for (int i = 0; i < names.length; i++) {
                add(names[i]);
            }
        }

        /** Enables the entries whose bit (1 << entry index) is set, disables the others. */
        public void setDefaultMenuList(int list) {
            for (int i = 0; i < getComponentCount(); i++) {
                getComponent(i).setEnabled((list & (1 << i)) != 0);
            }
        }
    }

    /** Maps keys to grid actions (see COPY). */
    public class Controller {

        Vector initiators = new Vector();

        public void addAction(KeyActionInitiator initiator, int action) {
            initiator.action = action;
            initiators.add(initiator);
        }

        int actionFor(KeyEvent e) {
            for (int i = 0; i < initiators.size(); i++) {
                KeyActionInitiator ki = (KeyActionInitiator) initiators.get(i);
                if (ki.matches(e)) {
                    return ki.action;
                }
            }
            return -1;
        }
    }

    /** This grid reports no errors, so there is no error dialog to show or hide. */
    public class ErrorHandler {

        public void setShowErrorDialog(boolean show) {
        }
    }

    /** The look of record cells. */
    public class CellStyle {

        Color background = Color.white;

        public void setBackground(Color background) {
            this.background = background;
            repaint();
        }
    }

    /** Walks the shown rows; rows shown by expansions during the walk are visited too. */
    public class RowTree {

        public void walk(RowNode start, Walkable walker) {
            int step = walker.getDownward() ? 1 : -1;
            for (int i = rows.indexOf(start); i >= 0 && i < rows.size() && !walker.done(); i += step) {
                RowNode rn = (RowNode) rows.get(i);
                if (walker.find(rn)) {
                    return;
                }
                if (step > 0) {
                    walker.next(rn);
                }
                else {
                    walker.previous(rn);
                }
            }
        }
    }
}
