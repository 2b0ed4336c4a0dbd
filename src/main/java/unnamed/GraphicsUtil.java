/*
 * Static helpers shared by the screens. They cover one medium system font, image loading that
 * prints the error and returns null on failure, and greedy text wrapping with paging. They also
 * draw one clipped cell of a grid image, draw soft-key labels at the bottom corners of a 240 by
 * 320 area, and normalise key codes.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图与按键的公用方法.
 */
public final class GraphicsUtil {

    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** 软键文字, 按编号取 */
    private static final String[] labels = {null, "返回", null, "菜单", "确定", null, null, null, "是", "否"};

    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("image " + path + ": " + e);
            return null;
        }
    }

    /** 按字体宽度把 text 从 start 起断成多行, 加到 lines */
    static void wrapText(Vector lines, String text, int width, int start) {
        while (start < text.length()) {
            int end = start + 1;
            // Grows the line while one more character still fits. A line always takes at least one
            // character, so a character wider than width gets its own line and the loop always
            // ends.
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= width) {
                end++;
            }
            lines.addElement(text.substring(start, end));
            start = end;
        }
    }

    /** 页数, 不足一页算一页 */
    static int pageCount(int lineCount, int perPage) {
        // Rounds up: 7 lines at 3 per page gives 3 pages, and 0 lines gives 0.
        return (lineCount + perPage - 1) / perPage;
    }

    /** 画第 page 页的文字 */
    static void drawText(Graphics g, Vector lines, int x, int y, int width, int perPage, int page, int color) {
        g.setColor(color);
        g.setFont(font);
        // Stops at the last line, so a short final page draws fewer rows.
        for (int n = 0; n < perPage && page * perPage + n < lines.size(); n++) {
            g.drawString((String) lines.elementAt(page * perPage + n), x, y + n * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    /** 画横条图的第 frame 格 */
    static void drawSprite(Graphics g, Image img, int frame, int w, int h, int x, int y) {
        drawCursor(g, img, frame, 0, w, h, x, y);
    }

    /** 画格子图第 row 行第 col 格 */
    static void drawCursor(Graphics g, Image img, int col, int row, int w, int h, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects the current clip, so drawing is limited to the w by h cell at x, y;
        // the saved clip is restored afterwards.
        g.clipRect(x, y, w, h);
        // Shifting the image left by col cells and up by row cells puts the wanted cell at x, y.
        // Column 2 with w 16 draws the image from x - 32.
        g.drawImage(img, x - col * w, y - row * h, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** 画左右下角的软键文字 */
    static void drawSoftKeys(Graphics g, boolean left, boolean right, int leftId, int rightId) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        if (left) {
            g.drawString(labels[leftId], 2, 320, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right) {
            g.drawString(labels[rightId], 238, 320, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /** 把其他机型的软键码统一为 -6 / -7 */
    static int mapKey(int code) {
        // Codes 21 and 22, positive or negative, are mapped; every other code passes through
        // unchanged.
        if (code == -21 || code == 21) {
            return -6;
        }
        if (code == -22 || code == 22) {
            return -7;
        }
        return code;
    }

    static boolean inRect(int px, int py, int x1, int y1, int x2, int y2) {
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }
}
