/*
 * A falling pickup owned by GameEngine. The engine calls update each frame and removes the drop
 * once it returns false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 掉落物: 往下落, 主角碰到就收下.
 */
public final class Drop {
    private GameEngine engine = null;
    int x = 0;
    int y = 0;
    /** 交替显示的两张图 */
    private Image[] images = null;

    public Drop(GameEngine engine, int x, int y, Image first, Image second) {
        this.engine = engine;
        this.x = x;
        this.y = y;
        this.images = new Image[]{first, second};
    }

    /**
     * 每帧下落; 主角碰到时记入 dropCount.
     * @return false 表示该移除 (被收下或落出画面)
     */
    final boolean update() {
        this.y += 2;
        Player player = this.engine.player;
        // Collected only while the screen state is 1, inside a box under 20 pixels sideways and
        // from 40 above to 8 below the player's y.
        if (this.engine.screen.state == 1 && Math.abs(player.x - this.x) < 20 && this.y > player.y - 40 && this.y < player.y + 8) {
            this.engine.dropCount++;
            return false;
        }
        // Removed once its centre reaches y 330, below the 320-pixel screen.
        return this.y < 330;
    }

    final void render(Graphics g) {
        // frameCounter / 2 % 2 gives 0, 0, 1, 1, 0, so each image shows for two frames.
        g.drawImage(this.images[this.engine.frameCounter / 2 % 2], this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
