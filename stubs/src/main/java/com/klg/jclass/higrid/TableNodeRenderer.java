// Small stand-in for the outside grid library's TableNodeRenderer, written from this project's callers.
package com.klg.jclass.higrid;

import java.awt.Color;
import java.awt.Graphics;

/** Draws the box of a row that has child rows: "+" when collapsed, "-" when expanded. */
public class TableNodeRenderer {

    public void draw(Graphics g, int x, int y, int width, int height, boolean expanded) {
        int s = 8;
        int bx = x + (width - s) / 2;
        int by = y + (height - s) / 2;
        g.setColor(Color.gray);
        g.drawRect(bx, by, s, s);
        g.setColor(Color.black);
        g.drawLine(bx + 2, by + s / 2, bx + s - 2, by + s / 2);
        if (!expanded) {
            g.drawLine(bx + s / 2, by + 2, bx + s / 2, by + s - 2);
        }
    }
}
