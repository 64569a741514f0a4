package com.taldatec.smiparser;

/**
 * Location of a parse error: the token found there, its position and the tokens the parser
 * expected. It takes the place of the class JavaCC would generate for SMIParser; the
 * fileError of an SMIParseException holds one.
 */
public class ParseException extends Exception {

    public final static long serialVersionUID = 1000L;

    /** The offending token (EOF at the end of the text). */
    transient Token found;
    /** 1-based position of the found token; the end column is inclusive. */
    int line, column, endLine, endColumn;
    /** Char offset just after the found token. */
    int lastEndPosition;
    private String foundImage;
    private String[] expectedImages;

    /**
     * Called by the generated parser.
     * @param currentToken the last token consumed; the next one is the offending token
     * @param expectedTokenSequences token kinds that were expected
     * @param tokenImage images of the token kinds
     */
    public ParseException(Token currentToken, int[][] expectedTokenSequences,
                          String[] tokenImage) {
        found = currentToken.next;
        foundImage = found.image;
        expectedImages = new String[expectedTokenSequences.length];
        for (int i=0; i<expectedTokenSequences.length; i++) {
            StringBuffer buf = new StringBuffer();
            for (int j=0; j<expectedTokenSequences[i].length; j++) {
                if (j > 0) {
                    buf.append(' ');
                }
                buf.append(tokenImage[expectedTokenSequences[i][j]]);
            }
            expectedImages[i] = buf.toString();
        }
    }

    /** Called by the generated parser on unreachable paths. */
    public ParseException() {
        expectedImages = new String[0];
    }

    /**
     * An error found at a token.
     * @param message the error message
     * @param found the offending token
     * @param expectedImages the expected token images, or null
     */
    ParseException(String message, Token found, String[] expectedImages) {
        super(message);
        this.found = found;
        this.foundImage = found.image;
        this.expectedImages = (expectedImages == null) ? new String[0] : expectedImages;
    }

    /**
     * The message of a syntax error names the found token, its position and the expected ones.
     */
    public String getMessage() {
        if (super.getMessage() != null) {
            return super.getMessage();
        }
        StringBuffer buf = new StringBuffer("Encountered ");
        buf.append(foundImage.length() == 0 ? "<EOF>" : "\"" + foundImage + "\"");
        buf.append(" at line " + line + ", column " + column + ".");
        if (expectedImages.length > 0) {
            buf.append(" Was expecting");
            buf.append(expectedImages.length == 1 ? ":" : " one of:");
            for (int i=0; i<expectedImages.length; i++) {
                buf.append(i == 0 ? " " : ", ");
                buf.append(expectedImages[i]);
            }
        }
        return buf.toString();
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    /**
     * Returns the text of the offending token, empty at the end of the text.
     */
    public String getFoundTokenImage() {
        return foundImage;
    }

    /**
     * Returns the char offset just after the offending token.
     */
    public int getLastEndPosition() {
        return lastEndPosition;
    }

    /**
     * Returns the images of the expected tokens; literals are in double quotes, other token
     * kinds in angle brackets as in SMIParserConstants.tokenImage.
     */
    public String[] getLastExpectedImages() {
        return expectedImages;
    }
}
