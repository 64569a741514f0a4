package com.taldatec.common.smi.editor;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/**
 * The plain text of an SMI module. It converts between lines and offsets and splits lines into
 * tokens of the kinds TEXT, KEYWORD, COMMENT and STRING for syntax highlighting.
 */
public class SmiDocument extends PlainDocument {

    /** Token kinds; each is the index of its colour in the SmiContext styles. */
    public static final int TEXT = 0;
    public static final int KEYWORD = 1;
    public static final int COMMENT = 2;
    public static final int STRING = 3;

    private static final Set KEYWORDS = new HashSet();

    static {
        StringTokenizer st = new StringTokenizer(
            "DEFINITIONS BEGIN END IMPORTS EXPORTS FROM MACRO TYPE NOTATION VALUE " +
            "OBJECT IDENTIFIER OCTET STRING INTEGER BITS SEQUENCE OF CHOICE SIZE NULL " +
            "IMPLICIT APPLICATION OBJECT-TYPE SYNTAX ACCESS MAX-ACCESS MIN-ACCESS STATUS " +
            "DESCRIPTION REFERENCE INDEX IMPLIED AUGMENTS DEFVAL UNITS MODULE-IDENTITY " +
            "LAST-UPDATED ORGANIZATION CONTACT-INFO REVISION OBJECT-IDENTITY " +
            "TEXTUAL-CONVENTION DISPLAY-HINT NOTIFICATION-TYPE OBJECTS TRAP-TYPE ENTERPRISE " +
            "VARIABLES OBJECT-GROUP NOTIFICATION-GROUP NOTIFICATIONS MODULE-COMPLIANCE " +
            "MODULE MANDATORY-GROUPS GROUP WRITE-SYNTAX AGENT-CAPABILITIES PRODUCT-RELEASE " +
            "SUPPORTS INCLUDES VARIATION CREATION-REQUIRES");
        while (st.hasMoreTokens()) {
            KEYWORDS.add(st.nextToken());
        }
    }

    /** Lines that start inside a string; null when the text changed since the last scan. */
    private volatile BitSet stringLines;

    /**
     * Returns the offset of the first character of a line (0-based).
     */
    public int getLineStartOffset(int line) {
        return getDefaultRootElement().getElement(line).getStartOffset();
    }

    /**
     * Returns the line (0-based) of an offset.
     */
    public int getLineOfOffset(int offset) {
        return getDefaultRootElement().getElementIndex(offset);
    }

    /**
     * Returns the tokens of a line, without its line break, as pairs of token end offset and
     * token kind; e.g. "SYNTAX Foo" at offset 0 gives {6, KEYWORD, 10, TEXT}.
     */
    public int[] getLineTokens(int line) {
        Element e = getDefaultRootElement().getElement(line);
        int start = e.getStartOffset();
        int end = Math.min(e.getEndOffset() - 1, getLength());
        char[] s;
        try {
            s = getText(start, end - start).toCharArray();
        }
        catch (BadLocationException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
        int[] tokens = new int[2 * s.length];
        int n = 0;
        int[] kind = new int[1];
        boolean inString = isStringLine(line);
        for (int i = 0; i < s.length; inString = false) {
            i = scanToken(s, i, s.length, inString, kind);
            if (n > 0 && tokens[n - 1] == kind[0]) {
                tokens[n - 2] = start + i;
            }
            else {
                tokens[n++] = start + i;
                tokens[n++] = kind[0];
            }
        }
        int[] result = new int[n];
        System.arraycopy(tokens, 0, result, 0, n);
        return result;
    }

    /**
     * Returns the end of the token that starts at s[i] and puts its kind into kind[0]. A comment
     * runs from "--" to the next "--" or the line end. inString tells that s[i] continues a string
     * opened before.
     */
    static int scanToken(char[] s, int i, int end, boolean inString, int[] kind) {
        int j = i + 1;
        if (inString || s[i] == '"') {
            for (j = inString ? i : i + 1; j < end && s[j] != '"'; j++) {
            }
            kind[0] = STRING;
            return Math.min(j + 1, end);
        }
        if (s[i] == '-' && j < end && s[j] == '-') {
            for (j = i + 2; j < end && s[j] != '\n' && s[j] != '\r' && !isDoubleHyphen(s, j, end); j++) {
            }
            kind[0] = COMMENT;
            return isDoubleHyphen(s, j, end) ? j + 2 : j;
        }
        if (Character.isLetter(s[i])) {
            while (j < end && (Character.isLetterOrDigit(s[j]) ||
                               (s[j] == '-' && !isDoubleHyphen(s, j, end)))) {
                j++;
            }
            kind[0] = KEYWORDS.contains(new String(s, i, j - i)) ? KEYWORD : TEXT;
            return j;
        }
        kind[0] = TEXT;
        return j;
    }

    private static boolean isDoubleHyphen(char[] s, int i, int end) {
        return i + 1 < end && s[i] == '-' && s[i + 1] == '-';
    }

    /**
     * Tells whether a line starts inside a string opened on an earlier line; scans the whole text
     * after each change.
     */
    private synchronized boolean isStringLine(int line) {
        if (stringLines == null) {
            stringLines = new BitSet();
            char[] s;
            try {
                s = getText(0, getLength()).toCharArray();
            }
            catch (BadLocationException ex) {
                throw new IllegalStateException(ex.getMessage());
            }
            int[] kind = new int[1];
            int l = 0;
            for (int i = 0; i < s.length; ) {
                int end = scanToken(s, i, s.length, false, kind);
                for (; i < end; i++) {
                    if (s[i] == '\n' && kind[0] == STRING) {
                        stringLines.set(++l);
                    }
                    else if (s[i] == '\n') {
                        l++;
                    }
                }
            }
        }
        return stringLines.get(line);
    }

    protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
        stringLines = null;
        super.insertUpdate(chng, attr);
    }

    protected void removeUpdate(DefaultDocumentEvent chng) {
        stringLines = null;
        super.removeUpdate(chng);
    }
}
