/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: it hands on to
 * MicroEmulator's MIDP 2.0 Graphics and Image.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    /** Draws the whole image through Graphics.drawRegion, mirrored for FLIP_HORIZONTAL. */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Every other manipulation bit is ignored here, where Nokia's drawImage also
                // applies vertical flips and rotations.
                int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }

    /**
     * A mutable image filled with the given colour. MicroEmulator's mutable images are opaque, so
     * the alpha byte is lost: a colour of 0 gives a black image, not a transparent one.
     */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }
}
