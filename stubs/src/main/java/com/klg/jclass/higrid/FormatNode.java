// Small stand-in for the outside grid library's FormatNode, written from this project's callers.
package com.klg.jclass.higrid;

import com.klg.jclass.datasource.MetaData;
import com.klg.jclass.datasource.TreeIterator;

import java.awt.Font;
import java.util.Vector;

/** The row formats of the tables with one meta data; its children are those of the child tables. */
public class FormatNode {

    MetaData metaData;
    private RecordFormat recordFormat;
    private HeaderFormat headerFormat;
    /** Footer, before- and after-details rows: this stand-in shows none, so they have no cells. */
    private RowFormat noRowFormat;
    Vector children = new Vector();

    FormatNode(MetaData metaData, Font font) {
        this.metaData = metaData;
        Vector cells = new Vector();
        String[] columns = metaData.getColumns();
        for (int i = 0; i < columns.length; i++) {
            cells.add(new CellFormat(columns[i], font, 20));
        }
        recordFormat = new RecordFormat(cells);
        headerFormat = new HeaderFormat(cells);
        noRowFormat = new RowFormat(new Vector());
    }

    public RecordFormat getRecordFormat() {
        return recordFormat;
    }

    public HeaderFormat getHeaderFormat() {
        return headerFormat;
    }

    public RowFormat getFooterFormat() {
        return noRowFormat;
    }

    public RowFormat getBeforeDetailsFormat() {
        return noRowFormat;
    }

    public RowFormat getAfterDetailsFormat() {
        return noRowFormat;
    }

    public TreeIterator getIterator() {
        return new TreeIterator(children);
    }

    public int getChildCount() {
        return children.size();
    }

    public Object getChildAt(int i) {
        return children.get(i);
    }

    /** Returns the node of this subtree for the meta data, or null. */
    FormatNode find(MetaData md) {
        if (metaData == md) {
            return this;
        }
        for (int i = 0; i < children.size(); i++) {
            FormatNode n = ((FormatNode) children.get(i)).find(md);
            if (n != null) {
                return n;
            }
        }
        return null;
    }
}
