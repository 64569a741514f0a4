package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog with a center panel and OK (and Cancel) buttons. getResult() tells how it was left:
 * JOptionPane.OK_OPTION by OK, JOptionPane.CANCEL_OPTION by Cancel or by closing the window.
 */
public class StandardDialog extends JDialog {

    private int result = JOptionPane.CANCEL_OPTION;
    private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    /**
     * @param cancelButton whether there is a Cancel button besides OK
     */
    public StandardDialog(JFrame owner, String title, boolean modal, boolean cancelButton) {
        super(owner, title, modal);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(JOptionPane.OK_OPTION);
            }
        });
        buttonPanel.add(ok);
        getRootPane().setDefaultButton(ok);
        if (cancelButton) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close(JOptionPane.CANCEL_OPTION);
                }
            });
            buttonPanel.add(cancel);
        }
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                result = JOptionPane.CANCEL_OPTION;
            }
        });
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Puts the panel above the buttons and sizes the dialog to it.
     */
    public void setCenterPanel(Component panel) {
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
    }

    public int getResult() {
        return result;
    }

    private void close(int result) {
        this.result = result;
        setVisible(false);
    }
}
