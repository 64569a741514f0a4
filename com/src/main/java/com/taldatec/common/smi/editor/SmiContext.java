package com.taldatec.common.smi.editor;

import com.taldatec.util.UserConfigFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The syntax highlighting settings of the SMI editor, and the factory of its views. The styles
 * are the colours of the SmiDocument token kinds, indexed by kind.
 */
public class SmiContext implements ViewFactory {

    /** Config key names of the token kinds, indexed by kind. */
    static final String[] STYLE_NAMES = { "text", "keyword", "comment", "string" };

    private boolean syntaxHighlighting = true;
    private Vector styles = getDefaultStyles();

    /** Returns the default colours: black text, blue keywords, green comments, red strings. */
    public static Vector getDefaultStyles() {
        Vector styles = new Vector();
        styles.add(Color.black);
        styles.add(new Color(0, 0, 160));
        styles.add(new Color(0, 128, 0));
        styles.add(new Color(160, 0, 0));
        return styles;
    }

    /**
     * Returns the colours of the user config (keys "smi.editor.style.keyword.color" etc., values
     * such as "#0000a0"), or the default colour of a kind without a key.
     */
    public static Vector getStyles(UserConfigFile config) {
        Vector styles = getDefaultStyles();
        for (int i = 0; i < STYLE_NAMES.length; i++) {
            String color = config.get("smi.editor.style." + STYLE_NAMES[i] + ".color", null);
            if (color != null) {
                styles.set(i, Color.decode(color));
            }
        }
        return styles;
    }

    /**
     * Returns whether the user config ("smi.editor.syntaxHighlighting", default true) switches
     * syntax highlighting on.
     */
    public static boolean loadSyntaxHighlighting(UserConfigFile config) {
        return config.getBoolean("smi.editor.syntaxHighlighting", true);
    }

    public void setSyntaxHighlighting(boolean syntaxHighlighting) {
        this.syntaxHighlighting = syntaxHighlighting;
    }

    public void setStyles(Vector styles) {
        this.styles = styles;
    }

    /** Returns the colour of a token kind; the text colour when highlighting is off. */
    public Color getColor(int kind) {
        return (Color)styles.get(syntaxHighlighting ? kind : SmiDocument.TEXT);
    }

    public View create(Element elem) {
        return new SmiView(elem);
    }

    /** Draws the lines of a SmiDocument in the colours of their tokens. */
    class SmiView extends PlainView {

        SmiView(Element elem) {
            super(elem);
        }

        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1)
            throws BadLocationException {
            SmiDocument doc = (SmiDocument)getDocument();
            int[] tokens = doc.getLineTokens(doc.getLineOfOffset(p0));
            Segment text = new Segment();
            int pos = p0;
            for (int i = 0; i < tokens.length && pos < p1; i += 2) {
                int end = Math.min(tokens[i], p1);
                if (end > pos) {
                    g.setColor(getColor(tokens[i + 1]));
                    doc.getText(pos, end - pos, text);
                    x = Utilities.drawTabbedText(text, x, y, g, this, pos);
                    pos = end;
                }
            }
            return x;
        }

        /** Repaints everything, since an edit may open or close a string that spans lines. */
        public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            super.insertUpdate(e, a, f);
            getContainer().repaint();
        }

        public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            super.removeUpdate(e, a, f);
            getContainer().repaint();
        }
    }
}
