/*
 * Creates the single GameCanvas on the first startApp, shows it full screen, queues the main menu
 * (id 3) and starts the loop. Later startApp calls, after pauseApp, only forward a show notice,
 * and pauseApp forwards a hide notice.
 */
package abcd;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口: 建立唯一的画布并启动它.
 */
public final class GameMidlet extends MIDlet {

    GameCanvas canvas = null;

    protected void startApp() {
        if (this.canvas != null) {
            // 从 pauseApp 回来
            this.canvas.showNotify();
            return;
        }
        this.canvas = new GameCanvas(this);
        this.canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(this.canvas);
        // Queued before start so the very first tick builds the menu.
        this.canvas.changeScreen(3);
        this.canvas.start();
    }

    protected void pauseApp() {
        if (this.canvas != null) {
            this.canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** 更多游戏: 打开 JAD 里 Wap-URL 的地址 */
    public final void showWap() {
        try {
            this.platformRequest(this.getAppProperty("Wap-URL"));
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
