// Small stand-in for the outside grid library's CellFormat, written from this project's callers.
package com.klg.jclass.higrid;

import java.awt.Font;

/** The format of a column's cells: column name, header label, font and content width in pixels. */
public class CellFormat {

    private String name;
    private Object text;
    private Font font;
    private int width;
    int borderStyle = 1;
    int verticalAlignment;

    CellFormat(String name, Font font, int width) {
        this.name = name;
        this.text = name;
        this.font = font;
        this.width = width;
    }

    public String getName() {
        return name;
    }

    /** Returns the header label. */
    public Object getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** @param style 0 draws no border, any other value a line around the cell. */
    public void setBorderStyle(int style) {
        borderStyle = style;
    }

    /** @param alignment 0 top, 1 centre, 2 bottom. */
    public void setVerticalAlignment(int alignment) {
        verticalAlignment = alignment;
    }
}
