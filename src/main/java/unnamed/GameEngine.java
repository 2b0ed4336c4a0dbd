/*
 * Runs one stage of the shooting game for GameState. Each frame, advance moves the map, the
 * player, the waves, bullets, drops, the bomber and the explosions, and render draws them back to
 * front with the status bar on top. Stage progress is a position counter that releases the waves
 * built by resetLevelProgress. When every wave is out and no enemy remains, the screen goes to
 * state 7. The result page slides its images in through tickOverlay, and exitStage writes the next
 * stage to save record 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏世界: 地图, 主角, 敌人波次, 子弹, 掉落物, 支援单位, 爆炸, 结算页.
 */
public final class GameEngine {

    /**
     * Owning screen. Its state field gates drop collection, wave progress and the exit, and the
     * engine sets it to 7 or 11.
     */
    GameState screen = null;

    /** [0] 主角子弹, [1][7] 掉落物, [2]..[6] 敌人种类 1..5 */
    Image[] objectImages = null;
    /** [3][4] 爆炸 */
    Image[] effectFrames = null;
    /** [14] 受伤特效 */
    Image[] effectImages = null;
    /** 爆炸: {x, y, 格}, 用到时才建 */
    int[][] effects = null;

    Player player = null;
    /** 主角的死亡爆炸图 */
    Image explosionImage = null;

    /** 关卡进度 */
    int currentPosition = 0;
    /**
     * Value that currentPosition restarts from, and the base for wave positions.
     */
    int startPosition = 0;

    /**
     * Incremented once per advance; it drives blinkFlag and the drop animation.
     */
    int frameCounter = 0;
    byte selection = 0;
    /** 结算页可接受按键时为 -10 */
    int lastKey = 0;
    int blinkFlag = 0;

    /** 主角身上的掉落物数 */
    int dropCount = 0;
    Drop lastDrop = null;
    Vector drops = null;
    int dropState = 0;

    /** 主角要求发射一颗子弹 */
    boolean fireRequested = false;

    /** [1] 轰炸机 */
    SupportUnit[] supportUnits = null;
    /** 状态栏头像: 动作 1 正常, 0 倒下 */
    Sprite statusSprite = null;

    /** 结算页的图, 一张张滑入 */
    Image[] resultImages = null;
    int menuIndex = 0;
    int menuOffset = 0;
    int menuTimer = 0;
    boolean menuActive = false;

    MapBackground map = null;
    /** 波次: {出现位置, 敌人种类, 数量} */
    int[][] levelData = null;

    /** 敌人: {种类, x, y, 血, 开火计时, 横移} */
    private Vector enemies = null;
    /** 主角子弹: {x, y} */
    private Vector shots = null;
    /** 敌人子弹: {x, y} */
    private Vector enemyShots = null;
    /** 0 轰炸中, 1 平常 */
    private int phase = 1;
    /**
     * Index in levelData of the next wave not yet released.
     */
    private int waveIndex = 0;
    /**
     * Frames between shots for each enemy, set per stage by resetLevelProgress.
     */
    private int fireInterval = 40;
    /**
     * Frames left for the stage banner, counted down by tickNextLevel.
     */
    private int bannerTimer = 0;
    /**
     * Never reset in this class, so drops follow every third kill across stages.
     */
    private int kills = 0;

    public GameEngine(GameState screen) {
        this.screen = screen;
    }

    /** 载入步骤 10: 地图, 列表, 支援单位, 状态栏, 特效 */
    final void createLevelEntities() {
        this.map = new MapBackground(this);
        this.enemies = new Vector();
        this.shots = new Vector();
        this.enemyShots = new Vector();
        this.drops = new Vector();
        // Only slot 1 is filled. advance and render use that slot directly, so it must exist
        // before the first frame.
        this.supportUnits = new SupportUnit[2];
        this.supportUnits[1] = new SupportUnit(this, GraphicsUtil.loadImage("/game/bomber.png"));
        this.statusSprite = new Sprite("/ui/face.sprite", "/ui/face.png");
        this.statusSprite.setAction((byte) 1);
        this.effectImages = new Image[15];
        this.effectImages[14] = GraphicsUtil.loadImage("/effect/hit.png");
        this.explosionImage = GraphicsUtil.loadImage("/effect/boo.png");
    }

    /** 放掉结算页的图和本关的敌人, 子弹, 掉落物 */
    final void releaseAllAssets() {
        this.resultImages = null;
        this.releaseStage();
    }

    /**
     * Empties the live lists but keeps the Vectors, so advance can run right after. Explosions and
     * the kill count are left as they are.
     */
    final void releaseStage() {
        this.enemies.removeAllElements();
        this.shots.removeAllElements();
        this.enemyShots.removeAllElements();
        this.drops.removeAllElements();
    }

    /** 显示 "第 N 关" */
    final void triggerShowNextLevelText() {
        this.bannerTimer = 40;
    }

    /** 按 Config.stage 排好波次: 关数越后波次越多, 开火越快 */
    final void resetLevelProgress() {
        // Stage 1 gives 4 waves and stage 5 gives 8.
        int waves = 3 + Config.stage;
        this.levelData = new int[waves][];
        for (int n = 0; n < waves; n++) {
            // Waves appear 50 steps apart, starting 30 after startPosition. The type cycles
            // through 1 to 5, offset by stage, and the count cycles 2, 3, 4. Stage 2, wave 0:
            // position start + 30, type 2, count 2.
            this.levelData[n] = new int[]{this.startPosition + 30 + n * 50, 1 + (n + Config.stage - 1) % 5, 2 + n % 3};
        }
        // Stage 1 gives 40 frames between enemy shots, stage 5 gives 20.
        this.fireInterval = 45 - Config.stage * 5;
        this.waveIndex = 0;
        this.currentPosition = this.startPosition;
    }

    /** 关卡前进一步: 放出到点的波次; 最后一波打完就飞出画面 (状态 7) */
    final void tickNextLevel() {
        this.currentPosition++;
        if (this.bannerTimer > 0) {
            this.bannerTimer--;
        }
        // A while, not an if, so several waves due by the same position are all released in one
        // step.
        while (this.waveIndex < this.levelData.length && this.levelData[this.waveIndex][0] <= this.currentPosition) {
            int[] wave = this.levelData[this.waveIndex++];
            for (int n = 0; n < wave[2]; n++) {
                // Enemies spread evenly across the 240-pixel width: a count of 3 gives x 60, 120,
                // 180. They start above the screen with odd ones 20 higher, health is type times
                // 10, first shots are staggered by 7 frames and the sideways direction alternates.
                this.enemies.addElement(new int[]{wave[1], 240 * (n + 1) / (wave[2] + 1), -15 - n % 2 * 20,
                        wave[1] * 10, this.fireInterval / 2 + n * 7, n % 2 == 0 ? 1 : -1});
            }
        }
        // The exit starts only from state 1, so a dead player (state 11) is not moved to the exit.
        if (this.waveIndex >= this.levelData.length && this.enemies.isEmpty() && this.screen.state == 1) {
            this.screen.state = 7;
        }
    }

    /** 游戏中的一帧 */
    final void advance() {
        this.frameCounter++;
        this.blinkFlag = this.frameCounter % 2;
        this.map.scrollBackground();
        this.map.scrollLayers();
        this.player.update();
        if (this.screen.state == 1) {
            this.tickNextLevel();
        }
        // One request yields one shot 30 pixels above the player. The flag is cleared, so another
        // shot needs a new request.
        if (this.fireRequested) {
            this.fireRequested = false;
            this.shots.addElement(new int[]{this.player.x, this.player.y - 30});
        }
        int n;
        // 主角子弹
        for (n = this.shots.size() - 1; n >= 0; n--) {
            int[] shot = (int[]) this.shots.elementAt(n);
            // Shots rise 12 pixels a frame and hit the last-listed enemy within 16 pixels on both
            // axes.
            shot[1] -= 12;
            int target = this.enemyAt(shot[0], shot[1]);
            if (target >= 0) {
                this.hurtEnemy(target, this.player.power);
            }
            // A shot is used up on a hit even if the enemy survives.
            if (target >= 0 || shot[1] < 0) {
                this.shots.removeElementAt(n);
            }
        }
        // 攻击: 主角上方一块
        if (this.player.effectFlags[0]) {
            // While the flag is set, every enemy within 40 pixels sideways and in the band above
            // the player takes damage once per frame.
            for (n = this.enemies.size() - 1; n >= 0; n--) {
                int[] enemy = (int[]) this.enemies.elementAt(n);
                if (Math.abs(enemy[1] - this.player.x) < 40 && enemy[2] < this.player.y
                        && enemy[2] > this.player.y - 90 + this.player.attackOffset) {
                    this.hurtEnemy(n, this.player.power);
                }
            }
        }
        // 轰炸: 清掉敌弹, 伤到所有敌人
        if (this.phase == 0) {
            // While phase is 0, enemy bullets are cleared and every enemy takes 2 damage each
            // frame.
            this.enemyShots.removeAllElements();
            for (n = this.enemies.size() - 1; n >= 0; n--) {
                this.hurtEnemy(n, 2);
            }
        }
        // 敌人移动, 开火
        for (n = this.enemies.size() - 1; n >= 0; n--) {
            int[] enemy = (int[]) this.enemies.elementAt(n);
            enemy[2] += 2;
            enemy[1] += enemy[5];
            // Reversing the direction at 15 and 225 keeps enemies inside the 240-pixel width.
            if (enemy[1] < 15 || enemy[1] > 225) {
                enemy[5] = -enemy[5];
            }
            // When the countdown reaches zero it reloads to fireInterval and spawns a bullet 15
            // pixels below the enemy.
            if (--enemy[4] <= 0) {
                enemy[4] = this.fireInterval;
                this.enemyShots.addElement(new int[]{enemy[1], enemy[2] + 15});
            }
            // Enemies that pass y 340 are removed without score.
            if (enemy[2] > 340) {
                this.enemies.removeElementAt(n);
            }
        }
        // 敌人子弹打主角
        for (n = this.enemyShots.size() - 1; n >= 0; n--) {
            int[] shot = (int[]) this.enemyShots.elementAt(n);
            shot[1] += 5;
            // Hit box: under 12 pixels sideways, and between 30 above the player's y and that y.
            boolean hit = Math.abs(shot[0] - this.player.x) < 12 && shot[1] > this.player.y - 30 && shot[1] < this.player.y;
            if (hit) {
                int energy = this.player.energy;
                // damage returning true ends the run with state 11. Otherwise the hit effect shows
                // only if energy actually fell.
                if (this.player.damage(1)) {
                    this.screen.state = 11;
                } else if (this.player.energy < energy) {
                    this.player.hitEffectTimer = 1;
                }
            }
            if (hit || shot[1] > 320) {
                this.enemyShots.removeElementAt(n);
            }
        }
        for (n = this.drops.size() - 1; n >= 0; n--) {
            if (!((Drop) this.drops.elementAt(n)).update()) {
                this.drops.removeElementAt(n);
            }
        }
        this.supportUnits[1].update();
        if (this.effects != null) {
            for (n = 0; n < this.effects.length; n++) {
                // Each explosion lives 6 frames, then its slot is freed for reuse.
                if (this.effects[n] != null && ++this.effects[n][2] >= 6) {
                    this.effects[n] = null;
                }
            }
        }
    }

    /** (x, y) 处的敌人序号, 没有时为 -1 */
    private int enemyAt(int x, int y) {
        for (int n = this.enemies.size() - 1; n >= 0; n--) {
            int[] enemy = (int[]) this.enemies.elementAt(n);
            if (Math.abs(enemy[1] - x) < 16 && Math.abs(enemy[2] - y) < 16) {
                return n;
            }
        }
        return -1;
    }

    /** 第 n 个敌人受伤; 打死时计分, 爆炸, 每三个掉一个掉落物 */
    private void hurtEnemy(int n, int damage) {
        int[] enemy = (int[]) this.enemies.elementAt(n);
        enemy[3] -= damage;
        if (enemy[3] > 0) {
            return;
        }
        // The dead enemy is removed here; the callers walk the list from the end, so this does not
        // skip others.
        this.enemies.removeElementAt(n);
        // Each type is worth 100: a type-3 enemy gives 300.
        Config.score += enemy[0] * 100;
        if (this.effects == null) {
            // At most 8 explosions; when every slot is busy, the new one is not shown.
            this.effects = new int[8][];
        }
        for (int slot = 0; slot < this.effects.length; slot++) {
            if (this.effects[slot] == null) {
                this.effects[slot] = new int[]{enemy[1], enemy[2], 0};
                break;
            }
        }
        this.kills++;
        if (this.kills % 3 == 0) {
            // The drop appears where the enemy died and uses images 1 and 7.
            this.lastDrop = new Drop(this, enemy[1], enemy[2], this.objectImages[1], this.objectImages[7]);
            this.drops.addElement(this.lastDrop);
        }
    }

    final void render(Graphics g) {
        this.map.render(g);
        int n;
        for (n = 0; n < this.drops.size(); n++) {
            ((Drop) this.drops.elementAt(n)).render(g);
        }
        for (n = 0; n < this.enemies.size(); n++) {
            int[] enemy = (int[]) this.enemies.elementAt(n);
            // Enemy type t uses image t + 1, so types 1 to 5 use images 2 to 6.
            g.drawImage(this.objectImages[enemy[0] + 1], enemy[1], enemy[2], Graphics.HCENTER | Graphics.VCENTER);
        }
        for (n = 0; n < this.shots.size(); n++) {
            int[] shot = (int[]) this.shots.elementAt(n);
            g.drawImage(this.objectImages[0], shot[0], shot[1], Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0xFF4040);
        for (n = 0; n < this.enemyShots.size(); n++) {
            int[] shot = (int[]) this.enemyShots.elementAt(n);
            g.fillRect(shot[0] - 2, shot[1] - 4, 4, 8);
        }
        if (this.effects != null) {
            for (n = 0; n < this.effects.length; n++) {
                if (this.effects[n] != null) {
                    // Explosion frames 0 to 2 use image 3 and frames 3 to 5 use image 4.
                    g.drawImage(this.effectFrames[this.effects[n][2] < 3 ? 3 : 4], this.effects[n][0], this.effects[n][1],
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        this.supportUnits[1].render(g);
        if (this.player.attackState > 0) {
            g.setColor(0xFFFFA0);
            // Draws the attack as the top half of an 80 by 60 ellipse, at the same band that
            // advance checks.
            g.fillArc(this.player.x - 40, this.player.y - 90 + this.player.attackOffset, 80, 60, 0, 180);
        }
        if (this.screen.state == 7) {
            this.player.renderExit(g);
        } else {
            this.player.render(g);
        }
        // 状态栏
        this.statusSprite.paint(g, 16, 28);
        g.setColor(0x400000);
        // Health bar at 10 pixels per point, dark for the maximum with red over it for what
        // remains. Energy 3 of 5 gives 30 red pixels over 50 dark.
        g.fillRect(32, 6, this.player.maxEnergy * 10, 8);
        g.setColor(0xFF0000);
        g.fillRect(32, 6, this.player.energy * 10, 8);
        g.setColor(0xFFFFFF);
        g.setFont(GraphicsUtil.font);
        g.drawString("命x" + this.player.lives + " 弹x" + this.player.bombs, 32, 16, Graphics.LEFT | Graphics.TOP);
        g.drawString(String.valueOf(Config.score), 236, 4, Graphics.RIGHT | Graphics.TOP);
        if (this.bannerTimer > 0) {
            g.drawString("第 " + Config.stage + " 关", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /** 结算页 */
    final void renderOverlay(Graphics g) {
        // Stepping inside render ties the slide to the paint rate, one step per painted frame.
        this.tickOverlay();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Draws every image up to the one sliding, and only that one gets the offset.
        for (int n = 0; n <= this.menuIndex && n < this.resultImages.length; n++) {
            g.drawImage(this.resultImages[n], Config.centerX + (n == this.menuIndex ? this.menuOffset : 0), 20 + n * 36,
                    Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
        g.setFont(GraphicsUtil.font);
        g.drawString("第 " + Config.stage + " 关  得分 " + Config.score, Config.centerX, 280, Graphics.HCENTER | Graphics.BOTTOM);
        if (this.menuActive) {
            // The right-hand label appears only while more stages remain.
            GraphicsUtil.drawSoftKeys(g, true, Config.stage < Config.totalStages, 4, 3);
        }
    }

    /** 结算页的一步: 每张图用 6 帧从右边滑入, 全部到位后接受按键 */
    final void tickOverlay() {
        if (this.resultImages == null || this.menuActive) {
            return;
        }
        this.menuTimer++;
        // The offset falls 200, 160 and so on, 40 per frame. On the sixth step it reaches 0, the
        // image counts as placed, and the next one starts at 240.
        this.menuOffset = 240 - this.menuTimer * 40;
        if (this.menuOffset <= 0) {
            this.menuIndex++;
            this.menuTimer = 0;
            this.menuOffset = 240;
        }
        if (this.menuIndex >= this.resultImages.length) {
            this.menuActive = true;
            this.lastKey = -10;
        }
    }

    /** 过关: 还有下一关时存档 */
    final void exitStage() {
        if (Config.stage < Config.totalStages) {
            // Uses the screen's cached row 0 as the buffer, so after the write the cache and
            // record 1 agree.
            int[] row = this.screen.saveSlots[0];
            row[0] = 1;
            row[1] = Config.level;
            // Stores the next stage, so continuing after stage 2 resumes at stage 3.
            row[2] = Config.stage + 1;
            this.screen.saveStore.writeSlot(1, row);
        }
        this.lastKey = 0;
    }

    /** 开始本关: 关卡标题, 进度, 主角 */
    final void startStage() {
        this.triggerShowNextLevelText();
        this.resetLevelProgress();
        this.player.reset();
        this.statusSprite.setAction((byte) 1);
    }

    /** 进入下一关 */
    final void clearLevel() {
        // Builds a fresh map, empties the lists and restores energy before startStage rebuilds the
        // waves for Config.stage as it then stands. Loading step 19 is rerun on the screen last.
        this.map = new MapBackground(this);
        this.releaseAllAssets();
        this.player.restoreEnergy();
        this.startStage();
        this.screen.enterState(19);
    }

    final void handleKeyPressed(int keyCode) {
        this.player.keyPressed(keyCode);
    }

    final void handleKeyReleased(int keyCode) {
        this.player.keyReleased(keyCode);
    }

    final void setPhase(int phase) {
        this.phase = phase;
    }
}
