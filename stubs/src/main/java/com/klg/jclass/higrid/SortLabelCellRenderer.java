// Small stand-in for the outside grid library's SortLabelCellRenderer, written from this project's callers.
package com.klg.jclass.higrid;

import java.awt.Image;

/** Holds the images a grid draws in the header cell of the column its rows are sorted by. */
public class SortLabelCellRenderer {

    static Image ascendingImage;
    static Image descendingImage;

    public static void setAscendingImage(Image image) {
        ascendingImage = image;
    }

    public static void setDescendingImage(Image image) {
        descendingImage = image;
    }
}
