/*
 * Lays out two labelled, editable combo boxes in a two-column grid, with search on row 0 and
 * substitution on row 1. Callers load each history through the setters and read the typed text
 * through the getters. They take each history back with the current text first, duplicates dropped
 * and at most MAX_HISTORY entries. setReplaceEnabled hides row 1 for a plain search.
 */
package com.taldatec.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Input of a search expression and, when replacing, of a substitution string. Both are editable
 * combo boxes over their histories.
 */
public class SearchReplacePanel extends JPanel {

    /** Most entries kept in a history. */
    public static final int MAX_HISTORY = 20;

    private JComboBox searchBox = new JComboBox();
    private JComboBox substitutionBox = new JComboBox();
    private JLabel substitutionLabel = new JLabel("Replace with:");

    public SearchReplacePanel() {
        super(new GridBagLayout());
        searchBox.setEditable(true);
        substitutionBox.setEditable(true);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel("Search for:"), c);
        c.gridy = 1;
        add(substitutionLabel, c);
        // The labels in column 0 keep their natural width; from here on the boxes in column 1
        // stretch with the panel.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 1;
        c.gridy = 0;
        add(searchBox, c);
        c.gridy = 1;
        add(substitutionBox, c);
    }

    /**
     * Shows or hides the substitution input.
     */
    public void setReplaceEnabled(boolean enabled) {
        substitutionLabel.setVisible(enabled);
        substitutionBox.setVisible(enabled);
    }

    public void setSearchExpressions(Vector history) {
        setHistory(searchBox, history);
    }

    public void setSubstitutionStrings(Vector history) {
        setHistory(substitutionBox, history);
    }

    /**
     * Selects the search expression, so that typing replaces it.
     */
    public void selectAll() {
        // The cast relies on the editor component being a text component, as it is with the
        // default combo box editor.
        JTextComponent editor = (JTextComponent)searchBox.getEditor().getEditorComponent();
        editor.selectAll();
        editor.requestFocusInWindow();
    }

    public String getSearchExpression() {
        return getText(searchBox);
    }

    public String getSubstitutionString() {
        return getText(substitutionBox);
    }

    /**
     * Returns the search history with the current expression first.
     */
    public Vector getSearchExpressions() {
        return getHistory(searchBox);
    }

    /**
     * Returns the substitution history with the current string first.
     */
    public Vector getSubstitutionStrings() {
        return getHistory(substitutionBox);
    }

    private static void setHistory(JComboBox box, Vector history) {
        box.removeAllItems();
        for (int i = 0; i < history.size(); i++) {
            box.addItem(history.get(i));
        }
        // Prefills the first history entry; an empty history leaves "".
        box.getEditor().setItem(history.isEmpty() ? "" : history.get(0));
    }

    private static String getText(JComboBox box) {
        // Reads the editor rather than the selected item, so text that was typed but not yet
        // committed is returned; a null item gives "".
        Object item = box.getEditor().getItem();
        return (item == null) ? "" : item.toString();
    }

    private static Vector getHistory(JComboBox box) {
        Vector history = new Vector();
        // The current text always comes first, even when empty. Items that are equal to one
        // already kept are skipped; e.g. text "a" with items "b", "a", "c" gives ["a", "b", "c"].
        history.add(getText(box));
        for (int i = 0; i < box.getItemCount() && history.size() < MAX_HISTORY; i++) {
            if (!history.contains(box.getItemAt(i))) {
                history.add(box.getItemAt(i));
            }
        }
        return history;
    }
}
