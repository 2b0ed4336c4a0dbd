/*
 * Draws a centred 200 by 60 confirmation box over the game with yes and no soft keys, and turns
 * key presses into actions on the owning GameState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏中按左软键弹出的对话框: 是否返回主菜单.
 */
public final class MessageBox {
    private GameState game = null;

    public MessageBox(GameState game) {
        this.game = game;
    }

    final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(20, Config.centerY - 30, 200, 60);
        g.setColor(0xFFFFFF);
        g.drawRect(20, Config.centerY - 30, 200, 60);
        g.drawString("返回主菜单?", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.BASELINE);
        GraphicsUtil.drawSoftKeys(g, true, true, 8, 9);
    }

    final void handleKey(int key) {
        if (key == -6 || key == -5) {
            // Left soft key or -5 queues the main menu (id 3), which the canvas builds on its next
            // tick.
            this.game.canvas.changeScreen(3);
        } else if (key == -7) {
            // Right soft key sets state 1 to resume the game.
            this.game.state = 1;
        }
    }
}
