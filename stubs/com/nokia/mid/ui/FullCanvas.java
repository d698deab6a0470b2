/*
 * Stand-in for FullCanvas of the Nokia UI API (com.nokia.mid.ui), which no
 * package registry serves: a Canvas that is full screen from the start.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
