/*
 * Feeds one SmiDocument three lines of MIB text and checks the token runs reported for each line.
 * The text covers a string that carries on into the next line, comments ended by "--" or by the
 * line end, and names holding single hyphens.
 */
package com.taldatec.common.smi.editor;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SmiDocumentTest {

    /**
     * Strings span lines, a comment ends at "--" or at the line end, and a name may hold single
     * hyphens.
     */
    @Test
    public void splitsLinesIntoTokens() throws Exception {
        SmiDocument doc = new SmiDocument();
        doc.insertString(0, "DESCRIPTION \"one\ntwo\" -- c -- END\nMAX-ACCESS x-y -- end", null);
        int two = doc.getLineStartOffset(1);
        int three = doc.getLineStartOffset(2);
        // Each array pairs an end offset with the type of the run that ends there. On the first
        // line, "DESCRIPTION" ends at 11, the space at 12, and the open string "one ends at 16,
        // which is the end of that line.
        assertArrayEquals(new int[] { 11, SmiDocument.KEYWORD, 12, SmiDocument.TEXT,
                                      16, SmiDocument.STRING }, doc.getLineTokens(0));
        assertArrayEquals(new int[] { two + 4, SmiDocument.STRING, two + 5, SmiDocument.TEXT,
                                      two + 12, SmiDocument.COMMENT, two + 13, SmiDocument.TEXT,
                                      two + 16, SmiDocument.KEYWORD }, doc.getLineTokens(1));
        assertArrayEquals(new int[] { three + 10, SmiDocument.KEYWORD, three + 15, SmiDocument.TEXT,
                                      three + 21, SmiDocument.COMMENT }, doc.getLineTokens(2));
    }
}
