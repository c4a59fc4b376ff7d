/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: the one drawing call
 * the game makes, drawing an image with a manipulation such as a horizontal flip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's interface also declares FLIP_VERTICAL, rotations and pixel methods.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
