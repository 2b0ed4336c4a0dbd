/*
 * Runs the in-game screen. The `enterState` steps build the world, load object and effect
 * images, read the two save slots, create the dialog and hero, and start the music, which leaves `state`
 * at 1. `render`, `update`, `onKeyPressed` and `onKeyReleased` each switch on the shared `state`
 * field and hand rendering, stepping and key handling to the `GameEngine` held in `world`. A
 * nonzero `pauseState` overrides every mode. Pointer presses are turned into key presses, and
 * `releaseResources` stops the music and drops the held references.
 */
package unnamed;

import abcd.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主游戏状态类
public final class GameState extends Screen {

    // 游戏主世界逻辑类
    GameEngine world = null;

    // 存档
    SaveStore saveStore = null;

    // 存档数据 (二维数组)
    int[][] saveSlots = null;

    /**
     * 执行指定ID的游戏状态动作。
     * @param stateId 动作ID
     */
    public final void enterState(int stateId) {
        // Each step assumes the earlier ones have run. Step 8 must come first, because every other
        // step except 12 and 15 dereferences `world`.
        switch (stateId) {
            case 8:
                this.world = new GameEngine(this);
                return;
            case 9:
                initWorldAssets();
                return;
            case 10:
                this.world.createLevelEntities();
                return;
            case 11:
                this.world.releaseAllAssets();
                return;
            case 12:
                initSaveData();
                // States 2 and 12 read `dialog`, and `render` in state 2 draws it without a null
                // check, so this step must run before the game enters state 2.
                this.dialog = new MessageBox(this);
                return;
            case 13:
                this.world.triggerShowNextLevelText();
                return;
            case 14:
                this.world.resetLevelProgress();
                return;
            case 15:
                return;
            case 16:
                try {
                    // If construction throws, the stack trace is printed and execution goes on to
                    // `player.reset()` below.
                    this.world.player = new Player(this.world, "/game/hero.sprite", "/game/hero.png", "/effect/boo.sprite", this.world.explosionImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.world.player.reset();
                // The current position is reset to the start position each time the hero is
                // rebuilt.
                this.world.currentPosition = this.world.startPosition;
                return;
            case 17:
                this.world.tickNextLevel();
                return;
            case 18:
                this.world.tickOverlay();
                return;
            case 19:
                // 切换到游戏内背景音乐
                if (this.soundPlayer != null) {
                    this.soundPlayer.stop();
                    this.soundPlayer.release();
                    this.soundPlayer = null;
                }
                this.soundPlayer = new MusicPlayer("/sound/game.mid", 0, 100);
                // The player is always created, but it plays only when sound is enabled. The
                // resume path and `pauseGame` check the same flag.
                if (Config.musicOn) {
                    this.soundPlayer.play();
                }
                // This switches the game into the main loop, where `update` advances the world and
                // keys go to it.
                this.state = 1;
                return;
        }
    }

    private void initWorldAssets() {
        // The eight slots are filled by fixed index, so the world reads each picture by its
        // position.
        this.world.objectImages = new Image[8];

        // 加载子弹, 掉落物和敌人图片
        this.world.objectImages[0] = GraphicsUtil.loadImage("/game/b_01.png");
        this.world.objectImages[1] = GraphicsUtil.loadImage("/pro/d_0.png");
        this.world.objectImages[2] = GraphicsUtil.loadImage("/game/npc_b_1.png");
        this.world.objectImages[3] = GraphicsUtil.loadImage("/game/npc_b_2.png");
        this.world.objectImages[4] = GraphicsUtil.loadImage("/game/npc_b_3.png");
        this.world.objectImages[5] = GraphicsUtil.loadImage("/game/npc_b_4.png");
        this.world.objectImages[6] = GraphicsUtil.loadImage("/game/npc_b_5.png");
        this.world.objectImages[7] = GraphicsUtil.loadImage("/pro/d_1.png");

        this.world.effectFrames = new Image[5];
        for (int i = 0; i < this.world.effectFrames.length; i++) {
            // Only indices 3 and 4 get images, loaded as effect_04.png and effect_05.png. Indices
            // 0 to 2 remain null.
            if (i >= 3) {
                this.world.effectFrames[i] = GraphicsUtil.loadImage("/effect/effect_0" + (i + 1) + ".png");
            }
        }
    }

    private void initSaveData() {
        this.saveStore = new SaveStore();
        this.saveStore.open();

        // 从 SaveStore 读取存档
        this.saveSlots = new int[2][20];
        // 加载 (2x20) 的存档到缓存
        for (int y = 0; y < saveSlots.length; y++) {
            saveSlots[y] = saveStore.readSlot(y + 1);
        }
    }

    private FadeEffect stageData;
    private Image[] effectImages;

    // 对话框
    private MessageBox dialog = null;

    // 游戏状态
    int state = 0;

    /**
     * Drawn centred at the text position in state 12, and cleared when -6 is pressed there.
     */
    Image overlayImage = null; // 叠加图
    /**
     * Any nonzero value freezes `update` and makes `render` show only the pause screen. Only value
     * 2 lets the -7 key resume play.
     */
    private int pauseState = 0; // 暂停状态 (0: 未暂停, 1: 暂停中, 2: 暂停菜单)

    public MusicPlayer soundPlayer = null;

    /**
     * When -7 is pressed in the confirm state 5, this decides where to return. With 0, that press
     * does nothing.
     */
    private byte exitChoice = 0; // 返回时回到的界面 (1: 状态4, 2: 状态12)

    // GameCanvas的引用
    GameCanvas canvas = null;

    /**
     * 构造函数
     * @param gameCanvas 游戏画布
     */
    public GameState(GameCanvas gameCanvas) {
        // The canvas is used for repainting and for `changeScreen`.
        this.canvas = gameCanvas;
    }

    /**
     * 渲染游戏主画面。
     * @param graphics 画笔
     */
    public final void render(Graphics graphics) {
        // 暂停状态下的绘制
        if (this.pauseState > 0) {
            // The pause screen covers the full 240x320 area. The text is centred horizontally at
            // its top, and the bottom-right corner of "返回" sits at the screen corner.
            graphics.setColor(0); // 黑色
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF); // 白色
            graphics.drawString("暂停中", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("返回", 240, 320, Graphics.RIGHT | Graphics.BOTTOM); // 右下角
            return;
        }

        // 根据游戏状态绘制
        switch (this.state) {
            case 0: // 显示对话框
                this.world.render(graphics);
                // State 0 draws the world, then a black 60-pixel bar at the bottom with red text.
                graphics.setColor(0); graphics.fillRect(0, 260, 240, 60);
                graphics.setColor(0xFF0000); graphics.drawString("对话中......", 10, 270, 0);
                break;
            case 1: // 游戏主循环
                this.world.render(graphics);
                break;
            case 2: // 显示对话框
                this.world.render(graphics);
                this.dialog.render(graphics);
                break;
            case 3: // 游戏主循环 (另一个)
                this.world.render(graphics);
                break;
            case 4: // 显示叠加图
                // Unlike the other play states, state 4 calls `renderOverlay` instead of `render`.
                this.world.renderOverlay(graphics);
                break;
            case 5: // 确认返回主菜单
                graphics.setColor(0); // 黑色
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF); // 白色
                graphics.drawString("返回主菜单", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
                GraphicsUtil.drawSoftKeys(graphics, true, true, 8, 9); // 绘制菜单栏
                break;
            case 6:
                GraphicsUtil.drawSoftKeys(graphics, false, true, 4, 3);
                break;
            case 7:
                this.world.render(graphics);
                break;
            case 8:
            case 9:
                this.world.render(graphics);
                break;
            case 11:
                this.world.render(graphics);
                break;
            case 12: // 显示叠加图，等待选择
                this.world.render(graphics);
                if (this.overlayImage != null) {
                    // The image is centred on the text position.
                    graphics.drawImage(this.overlayImage, Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
                GraphicsUtil.drawSoftKeys(graphics, true, true, 4, 3); // 绘制菜单栏
                break;
            case 13: // 显示全部通关文字
                graphics.setColor(0); graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("恭喜！！", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
                // The second line is drawn one font height below the first.
                graphics.drawString("游戏全部通关", Config.centerX, Config.centerY + GraphicsUtil.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
                GraphicsUtil.drawSoftKeys(graphics, true, true, 4, 3);
                break;
        }
    }

    /**
     * 逻辑更新
     */
    public final void update() {
        // Pausing stops all logic, while `render` keeps drawing the pause screen.
        if (this.pauseState > 0) {
            return;
        }
        switch (this.state) {
            case 0:
            case 2:
            case 4:
            case 5:
                break;
            case 6: // 帧计数，超过上限归零
                // The counter goes up by two on each update and wraps to 0 once it passes 100000.
                // For example, 99999 becomes 100001, which is then reset to 0.
                this.world.frameCounter += 2;
                if (this.world.frameCounter > 100000) {
                    this.world.frameCounter = 0;
                }
                break;
            case 1: // 游戏主循环
            case 3: // 游戏主循环 (另一个)
                this.world.advance();
                break;
            case 8:
            case 9:
            case 11:
                this.world.advance();
                break;
            case 7:
                break;
        }
    }

    /**
     * 处理按键按下事件。
     * @param keyCode 按键码
     */
    public final void onKeyPressed(int keyCode) {
        // The raw code is mapped once, and every comparison below uses the mapped value.
        int mappedKey = GraphicsUtil.mapKey(keyCode);

        // 暂停状态下的按键处理
        if (this.pauseState > 0) {
            // Resuming restarts the player only when sound is enabled. Then `pauseState` is
            // cleared, and `state` is left as it was, so play continues in the same mode.
            if (this.pauseState == 2 && mappedKey == -7) { // 在暂停菜单下和右软键
                if (Config.musicOn && this.soundPlayer != null) {
                    this.soundPlayer.stop();
                    this.soundPlayer.play();
                }
                this.pauseState = 0; // 恢复游戏
            }
            return;
        }

        switch (this.state) {
            case 0: // 对话框正在显示
                switch (mappedKey) {
                    case -7:
                        // -7 leaves state 0 for the main loop. -5 and -6 are ignored.
                        this.state = 1;
                        break;
                    case -5:
                    case -6:
                        break;
                }
                return;
            case 1: // 游戏主循环
                if (mappedKey == -6) {
                    // -6 opens the dialog only when `world.selection` is 0. Otherwise that key,
                    // like every other key, falls through to the world.
                    if (this.world.selection == 0) {
                        this.state = 2; // 打开对话框
                        return;
                    }
                }
                this.world.handleKeyPressed(mappedKey);
                return;
            case 2: // 对话框正在显示
                if (this.dialog != null) {
                    this.dialog.handleKey(mappedKey);
                    return;
                }
                return;
            case 3: // 中间关卡
                this.world.handleKeyPressed(mappedKey);
                return;
            case 4: // 显示下一关/关卡结束界面
                // Input here is accepted only once `world.lastKey` is -10. Before that, every key
                // is ignored.
                if (this.world.lastKey == -10) {
                    if (mappedKey == -6) {
                        Config.loading = false;
                        // With `totalStages` 5 and `stage` 5, the game goes to the all-cleared
                        // state 13. With `stage` 3, it becomes 4, `levelStep` resets to 1, the
                        // level is cleared, and play resumes in state 1.
                        if (Config.stage >= Config.totalStages) {
                            this.state = 13; // 全部通关
                            Config.choiceMade = false;
                        } else {
                            // `loading` is held true only while the level is cleared, and it is
                            // false again before the next frame.
                            Config.loading = true;
                            Config.choiceMade = false;
                            Config.stage++;
                            Config.levelStep = 1;
                            this.world.clearLevel();
                            Config.loading = false;
                            this.state = 1;
                            // 释放特效数组
                            if (this.world.effects != null) {
                                for (int i = 0; i < this.world.effects.length; i++) {
                                    this.world.effects[i] = null;
                                }
                                this.world.effects = null;
                            }
                        }
                        return;
                    }
                    // Leaving is offered only before the last stage. `exitChoice` 1 makes -7 in
                    // state 5 return here to state 4.
                    if (mappedKey == -7 && Config.stage < Config.totalStages) {
                        this.exitChoice = 1; // 转到主菜单确认
                        this.state = 5;
                        return;
                    }
                    return;
                }
                return;
            case 5: // 确认返回主菜单
                if (mappedKey == -6) {
                    // -6 confirms and hands control to screen 3.
                    this.canvas.changeScreen(3);
                    return;
                }
                if (mappedKey == -7) {
                    if (this.exitChoice == 1) {
                        this.state = 4;
                        return;
                    }
                    if (this.exitChoice == 2) {
                        this.state = 12;
                        return;
                    }
                    return;
                }
                return;
            case 6:
                if (mappedKey == -7) {
                    this.state = 13;
                    return;
                }
                return;
            case 8:
                this.world.handleKeyPressed(mappedKey);
                return;
            case 9:
                this.world.handleKeyPressed(mappedKey);
                return;
            case 11:
                return;
            case 12: // 叠加图显示中
                if (mappedKey == -6) {
                    // -6 drops the overlay image before leaving, while -7 leaves without clearing
                    // it.
                    this.overlayImage = null;
                    this.canvas.changeScreen(3);
                    return;
                }
                if (mappedKey == -7) {
                    this.canvas.changeScreen(3);
                    return;
                }
                return;
            case 13: // 显示全部通关文字
                // Any of the three keys leaves the all-cleared screen.
                if (mappedKey == -5 || mappedKey == -6 || mappedKey == -7) {
                    this.canvas.changeScreen(3);
                    return;
                }
                return;
            case 7:
                return;
        }
    }

    /**
     * 处理按键释放事件。
     * @param keyCode 按键码
     */
    public final void onKeyReleased(int keyCode) {
        int mappedKey = GraphicsUtil.mapKey(keyCode);

        // Releases are forwarded to the world only in states 1, 3, 8 and 9. In every other state
        // they are ignored.
        switch (this.state) {
            case 0:
            case 2:
                return;
            case 1: // 游戏主循环
                this.world.handleKeyReleased(mappedKey);
                return;
            case 3: // 中间关卡
                this.world.handleKeyReleased(mappedKey);
                return;
            case 4:
            case 5:
            case 6:
            case 7:
                return;
            case 8:
                this.world.handleKeyReleased(mappedKey);
                return;
            case 9:
                this.world.handleKeyReleased(mappedKey);
                return;
            case 11:
                return;
            case 12: // 叠加图显示中
            case 13: // 显示全部通关文字
                return;
        }
    }

    /**
     * 处理指针 (如触屏) 按下事件。
     * @param x 指针X坐标
     * @param y 指针Y坐标
     */
    public final void onPointerPressed(int x, int y) {
        // 检查左下角区域
        if (GraphicsUtil.inRect(x, y, 0, 308, 26, 320)) {
            onKeyPressed(-6);
            return;
        }

        // 检查右下角返回区域
        if (GraphicsUtil.inRect(x, y, 214, 308, 240, 320)) {
            // The 214–240 by 308–320 corner acts as -7. Because it goes through `onKeyPressed`,
            // the pause and state rules still apply.
            onKeyPressed(-7);
        }
    }

    /**
     * 当应用进入暂停状态时调用。
     */
    public final void showPauseScreen() {
        // Setting 2 lets -7 resume. The repaint shows the pause screen at once, and the hero's
        // keys are cleared so that keys held at pause time do not carry over.
        this.pauseState = 2; // 进入暂停菜单
        this.canvas.repaint();
        if (this.world != null && this.world.player != null) {
            this.world.player.clearKeys();
        }
    }

    /**
     * 当应用失去焦点时调用。
     */
    public final void pauseGame() {
        // Value 1 blocks input, including the -7 resume, until `showPauseScreen` sets 2. The music
        // is stopped only when sound is enabled.
        this.pauseState = 1; // 暂停
        if (Config.musicOn && this.soundPlayer != null) {
            this.soundPlayer.stop();
        }
    }

    /**
     * 销毁 GameState，释放其持有的所有资源。
     */
    public final void releaseResources() {
        // Only this screen's references are dropped here. `world` is not cleared.
        System.gc();

        this.saveSlots = null;
        this.saveStore = null;

        if (this.dialog != null) {
            System.gc();
            this.dialog = null;
        }

        // The player is stopped and released before the reference is dropped, as in step 19.
        if (this.soundPlayer != null) {
            this.soundPlayer.stop();
            this.soundPlayer.release();
            this.soundPlayer = null;
        }

        // After this, any call that reaches `canvas`, such as a key press in states 5, 12 or 13,
        // or `showPauseScreen`, would dereference null.
        this.canvas = null;
        System.gc();
    }
}
