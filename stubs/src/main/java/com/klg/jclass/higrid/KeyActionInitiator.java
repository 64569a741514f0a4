// Small stand-in for the outside grid library's KeyActionInitiator, written from this project's callers.
package com.klg.jclass.higrid;

import java.awt.event.KeyEvent;

/** A key with modifiers that starts a grid action. */
public class KeyActionInitiator {

    private int keyCode;
    private int modifiers;
    int action;

    public KeyActionInitiator(int keyCode, int modifiers) {
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }

    boolean matches(KeyEvent e) {
        return e.getKeyCode() == keyCode && (e.getModifiers() & modifiers) == modifiers;
    }
}
