/*
 * A one-line prompt page held by a MenuScreen. Any key calls the menu's initTransition, and
 * release drops the menu reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 开场介绍页. 菜单只在 if (false) 之后建它: 一页文字, 按键进入菜单.
 */
public final class IntroScreen {
    private MenuScreen menu = null;
    private int page = 0;

    public IntroScreen(MenuScreen menu) {
        this.menu = menu;
    }

    final void start(int page) {
        this.page = page;
    }

    final void render(Graphics g, int mode) {
        // -1 sets every colour bit, which gives white.
        g.setColor(-1);
        g.drawString("按任意键继续", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
    }

    final void onKey(int key) {
        this.menu.initTransition();
    }

    final void release() {
        this.menu = null;
    }
}
