package com.taldatec.common;

import javax.swing.ImageIcon;

/**
 * The sort direction icons shown in the header label of a sorted column.
 */
public class SortLabelRenderer {

    /** Shown when the column is sorted in ascending order. */
    public static ImageIcon ascendingIcon =
        new ImageIcon(SortLabelRenderer.class.getResource("images/ascending.png"));

    /** Shown when the column is sorted in descending order. */
    public static ImageIcon descendingIcon =
        new ImageIcon(SortLabelRenderer.class.getResource("images/descending.png"));
}
