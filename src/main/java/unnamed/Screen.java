package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 画面基类: GameCanvas 通过这一组方法驱动菜单和游戏.
 */
public abstract class Screen {

    /** 载入步骤, 由画布从 0 到 19 依次调用 */
    public abstract void enterState(int step);

    public abstract void render(Graphics g);

    /** 每帧的逻辑 */
    public abstract void update();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onPointerPressed(int x, int y);

    /** 回到前台: 显示暂停页 */
    public abstract void showPauseScreen();

    /** 进入后台: 暂停 */
    public abstract void pauseGame();

    public abstract void releaseResources();
}
