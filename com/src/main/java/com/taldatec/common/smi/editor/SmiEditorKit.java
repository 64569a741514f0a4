package com.taldatec.common.smi.editor;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;

/**
 * Editor kit for SMI text: it makes SmiDocuments and shows them with the syntax highlighting of
 * its SmiContext.
 */
public class SmiEditorKit extends DefaultEditorKit {

    private SmiContext preferences = new SmiContext();

    /** Returns the syntax highlighting settings, which are also the view factory. */
    public SmiContext getStylePreferences() {
        return preferences;
    }

    public Document createDefaultDocument() {
        return new SmiDocument();
    }

    public ViewFactory getViewFactory() {
        return preferences;
    }
}
