/*
 * Loads a sprite description from a text resource. Each run of digits becomes a number, the
 * numbers on one line form a row, and lines without digits are skipped. The first row gives cell
 * width and height, and each later row lists one action's cell numbers. setAction chooses and
 * rewinds an action, nextFrame steps through its cells with wrap-around, and paint draws the
 * current cell from a horizontal strip.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画: 一张横条图加一个文字资料档.
 * 资料第一行是 "格宽 格高", 之后每行是一个动作用到的格号.
 */
public final class Sprite {
    private Image image = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    /** 每个动作的格号 */
    private int[][] actions = null;
    private byte action = 0;
    private int frame = 0;

    public Sprite(String dataPath, String imagePath) {
        this(dataPath, GraphicsUtil.loadImage(imagePath));
    }

    public Sprite(String dataPath, Image image) {
        this.image = image;
        this.load(dataPath);
    }

    private void load(String dataPath) {
        Vector rows = new Vector();
        Vector numbers = new Vector();
        byte[] data = readAll(dataPath);
        int value = -1;
        // Runs one step past the end with a made-up newline, so a last line with no line break is
        // still stored.
        for (int i = 0; i <= data.length; i++) {
            int c = i < data.length ? data[i] : '\n';
            if (c >= '0' && c <= '9') {
                // value is -1 between numbers; digits build it in base 10, so '1' then '2' gives
                // 12.
                value = (value < 0 ? 0 : value * 10) + c - '0';
                continue;
            }
            // Any non-digit byte ends a number, so spaces, commas and carriage returns all act as
            // separators.
            if (value >= 0) {
                numbers.addElement(new Integer(value));
                value = -1;
            }
            // Lines with no numbers add no row, so blank lines do not shift action numbers.
            if (c == '\n' && numbers.size() > 0) {
                int[] row = new int[numbers.size()];
                for (int n = 0; n < row.length; n++) {
                    row[n] = ((Integer) numbers.elementAt(n)).intValue();
                }
                rows.addElement(row);
                numbers.removeAllElements();
            }
        }
        this.frameWidth = ((int[]) rows.elementAt(0))[0];
        this.frameHeight = ((int[]) rows.elementAt(0))[1];
        // Action n is data row n + 1; a file with only the size row gives no actions.
        this.actions = new int[rows.size() - 1][];
        for (int n = 0; n < this.actions.length; n++) {
            this.actions[n] = (int[]) rows.elementAt(n + 1);
        }
    }

    private byte[] readAll(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            byte[] buffer = new byte[256];
            int count;
            // Reads in 256-byte chunks and stops when read returns 0 or -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /** 换动作, 从第一格开始 */
    final void setAction(byte action) {
        this.action = action;
        this.frame = 0;
    }

    /** 下一格, 播完回到第一格 */
    final void nextFrame() {
        // Wraps with modulo: an action of 3 cells plays 0, 1, 2, 0.
        this.frame = (this.frame + 1) % this.actions[this.action].length;
    }

    final int getFrame() {
        return this.frame;
    }

    final int getFrameCount() {
        return this.actions[this.action].length;
    }

    /** 以 x 为中心, y 为底边画目前这一格 */
    final void paint(Graphics g, int x, int y) {
        // The cell number picks the strip column. The top-left is x - w/2, y - h: a 16 by 24 cell
        // painted at (16, 28) lands at (8, 4).
        GraphicsUtil.drawSprite(g, this.image, this.actions[this.action][this.frame], this.frameWidth, this.frameHeight,
                x - this.frameWidth / 2, y - this.frameHeight);
    }
}
