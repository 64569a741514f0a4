// A small stand-in for the outside table component library class JCTable, written from this
// project's callers (com.taldatec.common.table.FlexListTable, TableUtils, TableSorter and, through
// FlexListTable, com.taldatec.notepad.Notepad). It is a Swing JTable in a scroll pane.
package com.klg.jclass.table;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import com.klg.jclass.table.data.JCVectorDataSource;

/**
 * A table of a JCVectorDataSource. Row and column indexes are those of the data source.
 */
public class JCTable extends JScrollPane implements TableModelListener {

    /** Row or column index meaning all rows or columns. */
    public static final int ALL = -997;
    /** Height or width meaning: size to the content. */
    public static final int VARIABLE = 33001;

    private JTable table = new JTable();
    private Vector selectListeners = new Vector();
    /** Columns sized to their content (Integer keys). */
    private Hashtable variableColumns = new Hashtable();

    public JCTable() {
        setViewportView(table);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    fireSelect();
                }
            }
        });
    }

    /**
     * The Swing table shown.
     */
    public JTable getTable() {
        return table;
    }

    public void setDataSource(JCVectorDataSource dataSource) {
        // added before the table's own listener, so it is told after the table (listeners are
        // told in reverse order) and sees the new columns
        dataSource.addTableModelListener(this);
        table.setModel(dataSource);
    }

    /**
     * Sets the height of a row, or of all rows (ALL); VARIABLE fits the height to the font.
     */
    public void setPixelHeight(int row, int height) {
        if (height == VARIABLE) {
            height = table.getFontMetrics(table.getFont()).getHeight() + 2;
        }
        if (row == ALL) {
            table.setRowHeight(height);
        }
        else {
            table.setRowHeight(row, height);
        }
    }

    /**
     * Sets the width of a column; VARIABLE sizes it to its header and cells.
     */
    public void setPixelWidth(int column, int width) {
        if (width == VARIABLE) {
            variableColumns.put(new Integer(column), Boolean.TRUE);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            sizeColumns();
        }
        else {
            variableColumns.remove(new Integer(column));
            table.getColumnModel().getColumn(column).setPreferredWidth(width);
        }
    }

    /**
     * Row labels are never shown by this table, so there is nothing to switch.
     */
    public void setRowLabelDisplay(boolean display) {
    }

    public void addSelectListener(JCSelectListener l) {
        selectListeners.add(l);
    }

    /**
     * Selects the rows startRow to endRow.
     */
    public void setRowSelection(int startRow, int endRow) {
        table.getSelectionModel().setSelectionInterval(
            table.convertRowIndexToView(startRow), table.convertRowIndexToView(endRow));
    }

    public void tableChanged(TableModelEvent e) {
        sizeColumns();
    }

    private void fireSelect() {
        JCSelectEvent event = new JCSelectEvent(this);
        for (int i = 0; i < selectListeners.size(); i++) {
            JCSelectListener l = (JCSelectListener)selectListeners.get(i);
            l.beforeSelect(event);
            l.select(event);
            l.afterSelect(event);
        }
    }

    private void sizeColumns() {
        for (Enumeration en = variableColumns.keys(); en.hasMoreElements(); ) {
            int column = ((Integer)en.nextElement()).intValue();
            if (column >= table.getColumnCount()) {
                continue;
            }
            TableColumn tc = table.getColumnModel().getColumn(column);
            TableCellRenderer hr = table.getTableHeader().getDefaultRenderer();
            int width = hr.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false,
                -1, column).getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                width = Math.max(width, c.getPreferredSize().width);
            }
            tc.setPreferredWidth(width + 2 * table.getIntercellSpacing().width + 4);
        }
    }
}
