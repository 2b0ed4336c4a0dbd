/*
 * Scrolls a level's map behind the game. One base tile image repeats in three copies that move
 * down one pixel per scrollBackground call, and three overlay images ride on row positions moved
 * by Config.scrollSpeed in scrollLayers. The images are loaded from files named by Config.level
 * when the object is built, and render draws the tiles first, then the overlays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapBackground {
    private byte[] layerOrder = new byte[]{1, 2, 3};
    private int wrapOffset = 0;
    private int layerGap = 200;
    private Image[] mapImages = null;
    private int[] layerY = null;
    private int[] bgY = null;

    public MapBackground(GameEngine engine) {
        // Five rows 80 pixels apart span -80..240; only the first three are drawn.
        this.layerY = new int[]{-80, 0, 80, 160, 240};
        // Bottom edges of the three base tiles, 200 apart: 320, 120 and -80.
        this.bgY = new int[]{320, 320 - this.layerGap, 320 - (this.layerGap << 1)};
        this.loadMap();
    }

    private void loadMap() {
        this.unloadImages();
        this.mapImages = new Image[4];
        for (int idx = 0; idx < this.mapImages.length; idx++) {
            this.mapImages[idx] = GraphicsUtil.loadImage("/map/m_" + Config.level + "_" + idx + ".png");
        }
        // -(400 - 320) = -80. A wrapped tile restarts 200 above the highest one, e.g. a tile
        // reaching 520 jumps to -80 while the others sit at 320 and 120, which keeps the 600-pixel
        // cycle of three tiles.
        this.wrapOffset = -((this.layerGap << 1) - 320);
        System.gc();
    }

    final void render(Graphics g) {
        int idx;
        for (idx = 0; idx < 3; idx++) {
            g.drawImage(this.mapImages[0], 0, this.bgY[idx], Graphics.LEFT | Graphics.BOTTOM);
        }
        for (idx = 0; idx < 3; ++idx) {
            g.drawImage(this.mapImages[this.layerOrder[idx]], 0, this.layerY[idx], 0);
        }
    }

    final void scrollLayers() {
        int idx;
        for (idx = 0; idx < this.layerY.length; idx++) {
            this.layerY[idx] += Config.scrollSpeed;
        }

        for (idx = 0; idx < this.layerY.length; idx++) {
            // A row that reaches the screen bottom moves back to 80 above the top.
            if (this.layerY[idx] >= 320) {
                this.layerY[idx] = -80;
            }
        }

    }

    final void scrollBackground() {
        int idx;
        for (idx = 0; idx < 3; ++idx) {
            ++this.bgY[idx];
            if (this.bgY[idx] >= 320 + this.layerGap) {
                this.bgY[idx] = this.wrapOffset;
            }
        }

    }

    final void unloadImages() {
        if (this.mapImages != null) {
            for (int idx = 0; idx < this.mapImages.length; idx++) {
                this.mapImages[idx] = null;
            }

            this.mapImages = null;
        }

    }

    final void dispose() {
        this.unloadImages();
    }
}
