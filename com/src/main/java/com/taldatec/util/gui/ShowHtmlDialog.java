package com.taldatec.util.gui;

/**
 * Text helpers of the HTML text dialog.
 */
public class ShowHtmlDialog {

    /** Distance of the tab stops. */
    public static final int TAB_SIZE = 8;

    /**
     * Replaces each tab by the spaces up to the next tab stop. Columns count from the last line
     * break, e.g. "ab\tc" becomes "ab      c".
     */
    public static String replaceTabs(String text) {
        if (text.indexOf('\t') < 0) {
            return text;
        }
        StringBuffer buf = new StringBuffer(text.length() + 32);
        int column = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\t') {
                do {
                    buf.append(' ');
                    column++;
                } while (column % TAB_SIZE != 0);
            }
            else {
                buf.append(c);
                column = (c == '\n' || c == '\r') ? 0 : column + 1;
            }
        }
        return buf.toString();
    }
}
