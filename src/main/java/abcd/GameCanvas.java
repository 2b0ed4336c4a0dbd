/*
 * Drives the game from one background thread. Each tick applies any pending screen change, updates
 * the current Screen, then repaints and waits for the paint before sleeping out the rest of a 60
 * ms frame. Screen changes are requested by id through changeScreen and built at the start of the
 * next tick. There the new screen runs all 20 loading steps before it replaces the old one, and
 * only then is the old one released. Key, pointer, hide and show events are forwarded to the
 * current screen, and goBack stops the loop and ends the MIDlet.
 */
package abcd;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameState;
import unnamed.MenuScreen;
import unnamed.Screen;

/**
 * 游戏画布: 主循环, 画面切换, 按键与暂停都经过这里交给当前画面.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Owning MIDlet; goBack uses it to end the application.
     */
    public GameMidlet platform = null;

    /** 当前画面 */
    Screen screen = null;

    /** 下一帧要切换到的画面, 0 为不切换 */
    private int nextScreen = 0;

    /**
     * Loop condition for run. Once goBack clears it, the thread leaves the loop after its current
     * frame and sleep.
     */
    boolean running = false;

    Thread loop = null;

    /** 已进入后台 */
    private boolean hidden = false;

    public GameCanvas(GameMidlet platform) {
        this.platform = platform;
    }

    final void start() {
        this.running = true;
        this.loop = new Thread(this);
        this.loop.start();
    }

    public final void run() {
        while (this.running) {
            long begin = System.currentTimeMillis();
            this.tick();
            // Sleeps only for what remains of the 60 ms frame. A tick that took 45 ms leaves 15
            // ms; one that took over 60 ms skips the sleep.
            long wait = 60 - (System.currentTimeMillis() - begin);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /** 一帧: 切换画面, 更新, 重画 */
    final void tick() {
        // Switching before update means a screen requested during the previous frame is fully
        // loaded before its first update.
        if (this.nextScreen != 0) {
            this.switchScreen();
        }
        Screen current = this.screen;
        if (current != null) {
            current.update();
            this.repaint();
            // Blocks until the pending paint has run, so the next update never starts before this
            // frame has been drawn.
            this.serviceRepaints();
        }
    }

    /**
     * 3 主菜单, 4 游戏, 5 存档页的新游戏 (交给菜单的 onChoice). 切换在下一帧进行.
     */
    public final void changeScreen(int id) {
        // The current screen handles id 5 at once and the screen does not change, so the current
        // screen must be a MenuScreen or the cast fails.
        if (id == 5) {
            ((MenuScreen) this.screen).onChoice(true);
            return;
        }
        // Other ids are stored and applied by the next tick; a second call in the same frame
        // overwrites the first.
        this.nextScreen = id;
    }

    private synchronized void switchScreen() {
        Screen old = this.screen;
        Screen next;
        // Only id 4 builds a GameState; every other nonzero id, 3 included, builds a MenuScreen.
        if (this.nextScreen == 4) {
            next = new GameState(this);
        } else {
            next = new MenuScreen(this);
        }
        this.nextScreen = 0;
        // Runs loading steps 0 to 19 in order before the new screen becomes current. Because this
        // method and paint are both synchronized, paint never sees a half-loaded screen.
        for (int step = 0; step < 20; step++) {
            next.enterState(step);
        }
        this.screen = next;
        if (old != null) {
            // The old screen is released only after the new one is installed.
            old.releaseResources();
        }
    }

    /** 菜单确认退出 */
    public final void goBack() {
        this.running = false;
        if (this.screen != null) {
            this.screen.releaseResources();
            this.screen = null;
        }
        this.platform.notifyDestroyed();
    }

    protected synchronized void paint(Graphics g) {
        if (this.screen != null) {
            this.screen.render(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (this.screen != null) {
            this.screen.onKeyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if (this.screen != null) {
            this.screen.onKeyReleased(keyCode);
        }
    }

    protected void pointerPressed(int x, int y) {
        if (this.screen != null) {
            this.screen.onPointerPressed(x, y);
        }
    }

    protected void hideNotify() {
        // The hidden flag makes repeated hide notices pause only once, and lets only a hidden
        // screen show its pause page on return.
        if (this.screen != null && !this.hidden) {
            this.hidden = true;
            this.screen.pauseGame();
        }
    }

    protected void showNotify() {
        if (this.screen != null && this.hidden) {
            this.hidden = false;
            this.screen.showPauseScreen();
        }
    }
}
