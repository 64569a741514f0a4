/*
 * Lays out an SmiDocument onto printer pages for the Java print API. print works out how many text
 * lines fit a page from the font height and imageable area, draws the header and the formatted
 * footer, then passes each line in the page's range to printLine. printLine draws the line's
 * tokens one after another, moving x right by each token's width. Pages are cut purely by line
 * count, so the page index alone selects the lines.
 */
package com.taldatec.common.smi.print;

import com.taldatec.common.smi.editor.SmiContext;
import com.taldatec.common.smi.editor.SmiDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.text.BadLocationException;

/**
 * Prints an SMI document in pages: an optional header line (the title), the text lines with
 * optional line numbers, in the colours of the SmiContext or black, and an optional footer whose
 * format gets the title as {0} and the page number (from 1) as {1}.
 */
public class SmiTextPrintable implements Printable {

    private SmiDocument doc;
    private Font font;
    private String header;
    private String footer;
    private boolean colored;
    private boolean lineNumbers;
    private SmiContext context;
    private int tabSize;

    /**
     * @param header the title printed atop each page, or null for none
     * @param footer the MessageFormat of the footer, e.g. "{0} -- page {1}", or null for none
     */
    public SmiTextPrintable(SmiDocument doc, Font font, String header, String footer,
                            boolean colored, boolean lineNumbers, SmiContext context,
                            int tabSize) {
        this.doc = doc;
        this.font = font;
        this.header = header;
        this.footer = footer;
        this.colored = colored;
        this.lineNumbers = lineNumbers;
        this.context = context;
        this.tabSize = tabSize;
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        int x0 = (int)pf.getImageableX();
        int top = (int)pf.getImageableY() + fm.getAscent();
        int bottom = (int)(pf.getImageableY() + pf.getImageableHeight()) - fm.getDescent();
        // Two line heights are reserved for each of the header and the footer, and at least one
        // text line is kept. For example, 720 points with 12-point lines and both present gives 60
        // - 2 - 2 = 56 lines.
        int linesPerPage = Math.max(1, (int)pf.getImageableHeight() / lineHeight -
                                       (header != null ? 2 : 0) - (footer != null ? 2 : 0));
        int lineCount = doc.getDefaultRootElement().getElementCount();
        int first = pageIndex * linesPerPage;
        // Returning NO_SUCH_PAGE tells the printing system that there are no more pages.
        if (first >= lineCount) {
            return NO_SUCH_PAGE;
        }
        g.setColor(Color.black);
        if (header != null) {
            g.drawString(header, x0, top);
            top += 2 * lineHeight;
        }
        if (footer != null) {
            // The footer format gets an empty title when there is no header.
            String title = (header != null) ? header : "";
            g.drawString(MessageFormat.format(footer,
                new Object[] { title, new Integer(pageIndex + 1) }), x0, bottom);
        }
        // The gutter is as wide as the largest line number plus a space. Each number is
        // right-aligned so that its trailing space ends at textX, so "7 " and "250 " end at the
        // same x.
        String maxNumber = Integer.toString(lineCount) + " ";
        int textX = x0 + (lineNumbers ? fm.stringWidth(maxNumber) : 0);
        for (int line = first; line < Math.min(first + linesPerPage, lineCount); line++) {
            int y = top + (line - first) * lineHeight;
            if (lineNumbers) {
                g.setColor(Color.black);
                String nr = Integer.toString(line + 1);
                g.drawString(nr, textX - fm.stringWidth(nr + " "), y);
            }
            printLine(g, fm, line, textX, y);
        }
        return PAGE_EXISTS;
    }

    /**
     * Prints the tokens of a line, with tabs expanded to the tab size.
     */
    private void printLine(Graphics g, FontMetrics fm, int line, int x, int y)
        throws PrinterException {
        // Tokens come as pairs: a token's end offset, then its style code. Each token's text runs
        // from the previous end, or from the line start for the first token.
        int[] tokens = doc.getLineTokens(line);
        int pos = doc.getLineStartOffset(line);
        // The column count spans all tokens of the line, so tab stops stay aligned across token
        // boundaries.
        int column = 0;
        for (int i = 0; i < tokens.length; i += 2) {
            String text;
            try {
                text = doc.getText(pos, tokens[i] - pos);
            }
            catch (BadLocationException ex) {
                // The exception is wrapped because print may only throw PrinterException.
                throw new PrinterException(ex.getMessage());
            }
            StringBuffer buf = new StringBuffer();
            for (int k = 0; k < text.length(); k++) {
                if (text.charAt(k) == '\t') {
                    // A tab adds at least one space and fills up to the next multiple of tabSize.
                    // At column 5 with tabSize 4, it adds three spaces and reaches column 8.
                    do {
                        buf.append(' ');
                    } while (++column % tabSize != 0);
                }
                else {
                    buf.append(text.charAt(k));
                    column++;
                }
            }
            g.setColor(colored ? context.getColor(tokens[i + 1]) : Color.black);
            g.drawString(buf.toString(), x, y);
            x += fm.stringWidth(buf.toString());
            pos = tokens[i];
        }
    }
}
