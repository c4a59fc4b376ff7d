/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: a full-screen
 * canvas, built on MIDP 2.0's Canvas.setFullScreenMode as MicroEmulator provides it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * This stub still accepts commands; Nokia's FullCanvas throws IllegalStateException on addCommand.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
