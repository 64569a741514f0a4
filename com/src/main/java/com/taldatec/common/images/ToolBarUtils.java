package com.taldatec.common.images;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * Helpers for tool bars.
 */
public class ToolBarUtils {

    /** The smallest size of a tool bar button. */
    public static final Dimension MINIMUM_BUTTON_SIZE = new Dimension(24, 24);

    /**
     * Gives every button of the tool bar at least MINIMUM_BUTTON_SIZE, and keeps it from growing
     * beyond its preferred size.
     */
    public static void setMinimumButtonSize(JToolBar toolbar) {
        Component[] c = toolbar.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof AbstractButton) {
                Dimension d = c[i].getPreferredSize();
                d.width = Math.max(d.width, MINIMUM_BUTTON_SIZE.width);
                d.height = Math.max(d.height, MINIMUM_BUTTON_SIZE.height);
                c[i].setMinimumSize(d);
                c[i].setPreferredSize(d);
                c[i].setMaximumSize(d);
            }
        }
    }
}
