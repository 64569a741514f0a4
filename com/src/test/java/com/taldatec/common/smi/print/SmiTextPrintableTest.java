/*
 * Prints a three-line SmiDocument through SmiTextPrintable onto an in-memory image the size of a
 * default PageFormat. It then checks that the keyword and comment colours of the SmiContext
 * reached the page, and that page 1 does not exist.
 */
package com.taldatec.common.smi.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatec.common.smi.editor.SmiContext;
import com.taldatec.common.smi.editor.SmiDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.Test;

public class SmiTextPrintableTest {

    /**
     * Only an exact RGB match counts, and the search stops at the first pixel found.
     */
    private static boolean hasPixel(BufferedImage image, Color color) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void printsPagesInColour() throws Exception {
        SmiDocument doc = new SmiDocument();
        doc.insertString(0, "TEST-MIB DEFINITIONS ::= BEGIN\n-- a comment\nEND\n", null);
        SmiContext context = new SmiContext();
        Printable printable = new SmiTextPrintable(doc, new Font("Monospaced", Font.PLAIN, 10),
            "TEST-MIB", "{0} -- page {1}", true, true, context, 8);
        PageFormat pf = new PageFormat();
        // TYPE_INT_RGB has no alpha, so getRGB returns the same opaque values that Color.getRGB
        // gives for the context colours.
        BufferedImage image = new BufferedImage((int)pf.getWidth(), (int)pf.getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // The white fill means that any pixel in a token colour can only come from the printed
        // text.
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());

        assertEquals(Printable.PAGE_EXISTS, printable.print(g, pf, 0));
        // The colours are read from the same SmiContext handed to the printable, so the check
        // follows whatever colour it maps each token type to.
        assertTrue(hasPixel(image, context.getColor(SmiDocument.KEYWORD)));
        assertTrue(hasPixel(image, context.getColor(SmiDocument.COMMENT)));
        // four lines (the last one empty) fit on one page
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, pf, 1));
    }
}
