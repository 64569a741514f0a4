/*
 * Mirrors a text editor's document structure as a Swing tree and keeps it current. Listeners are
 * attached to the editor, for document replacement, and to its current document, for edits. Every
 * change rebuilds the whole tree through rebuild, which converts the default root element
 * recursively with createNode.
 */
package com.taldatec.notepad;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows the element structure of an editor's document as a tree; each node reads like
 * "paragraph [0,12]" (element name and offsets). It follows the editor's edits and documents.
 */
public class ElementTreePanel extends JPanel implements DocumentListener, PropertyChangeListener {

    private JTextComponent editor;
    /**
     * The model starts with a null root, so the tree shows nothing until rebuild installs one.
     */
    private JTree tree = new JTree(new DefaultTreeModel(null));

    public ElementTreePanel(JTextComponent editor) {
        super(new BorderLayout());
        add(new JScrollPane(tree), BorderLayout.CENTER);
        setEditor(editor);
    }

    /** Shows the elements of another editor; null shows none. */
    public void setEditor(JTextComponent editor) {
        // Listeners come off the old editor and its current document first; otherwise edits there
        // would keep rebuilding this tree.
        if (this.editor != null) {
            this.editor.removePropertyChangeListener("document", this);
            this.editor.getDocument().removeDocumentListener(this);
        }
        this.editor = editor;
        if (editor != null) {
            editor.addPropertyChangeListener("document", this);
            editor.getDocument().addDocumentListener(this);
        }
        // Runs for a null editor too, which sets a null root and so clears the tree.
        rebuild();
    }

    /** Moves to the editor's new document. */
    public void propertyChange(PropertyChangeEvent e) {
        ((Document)e.getOldValue()).removeDocumentListener(this);
        ((Document)e.getNewValue()).addDocumentListener(this);
        // Listeners must move before rebuilding, so that later edits to the new document are still
        // followed.
        rebuild();
    }

    /**
     * No incremental patching: each edit replaces the entire tree model, so the cost grows with
     * the document's element count.
     */
    public void insertUpdate(DocumentEvent e) {
        rebuild();
    }

    public void removeUpdate(DocumentEvent e) {
        rebuild();
    }

    public void changedUpdate(DocumentEvent e) {
        rebuild();
    }

    private void rebuild() {
        DefaultMutableTreeNode root = null;
        if (editor != null) {
            root = createNode(editor.getDocument().getDefaultRootElement());
        }
        ((DefaultTreeModel)tree.getModel()).setRoot(root);
    }

    /**
     * Builds depth-first, adding children in element order; a root element with two paragraph
     * children yields one node holding two child nodes.
     */
    private static DefaultMutableTreeNode createNode(Element e) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(
            e.getName() + " [" + e.getStartOffset() + "," + e.getEndOffset() + "]");
        for (int i = 0; i < e.getElementCount(); i++) {
            node.add(createNode(e.getElement(i)));
        }
        return node;
    }
}
