/*
 * Times and moves one support unit between standby (-10) and deployed (-9). Each update climbs a
 * deployed mode 2 unit 12 pixels and frees either mode 1500 ms after its start time. render draws
 * only a deployed mode 2 unit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 支援单位. 模式 2 是按 9 叫来的轰炸机: 从下方飞上去, 约 1.5 秒后可再用.
 * 模式 3 是按 7 开的技能: 开着 effectFlags[3], 也是约 1.5 秒后可再用.
 */
public final class SupportUnit {
    GameEngine engine = null;
    /** -10 待命, -9 出动中 */
    int state = -10;
    int mode = 0;
    int x = 0;
    int y = 0;
    /** 各模式的出动时间 */
    long[] startTimes = new long[7];
    private Image image = null;

    public SupportUnit(GameEngine engine, Image image) {
        this.engine = engine;
        this.image = image;
    }

    final void update() {
        if (this.state == -9 && this.mode == 2) {
            this.y -= 12;
            // Mode 2 is timed from startTimes[3]; freeing it clears player flag 2 and puts the
            // engine in phase 1.
            if (System.currentTimeMillis() - this.startTimes[3] >= 1500) {
                this.state = -10;
                this.engine.player.effectFlags[2] = false;
                this.engine.setPhase(1);
            }
        }
        if (this.state == -9 && this.mode == 3 && System.currentTimeMillis() - this.startTimes[6] >= 1500) {
            this.state = -10;
            this.engine.player.effectFlags[3] = false;
        }
    }

    final void render(Graphics g) {
        if (this.state == -9 && this.mode == 2) {
            g.drawImage(this.image, this.x, this.y, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
