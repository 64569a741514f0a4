// Small stand-in for the outside grid library's FormatTree, written from this project's callers.
package com.klg.jclass.higrid;

/** The formats of a grid, one FormatNode per table meta data. */
public class FormatTree {

    FormatNode root;

    public Object getRoot() {
        return root;
    }
}
