/*
 * Holds two images, a mode, the owning menu and an extra object handed over by the menu. Release
 * drops the four references so they can be collected.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 菜单的过渡效果: 保存菜单交给它的图片, 目前没有地方画它.
 */
public final class FadeEffect {
    private Image from = null;
    private Image to = null;
    private int mode = 0;
    private MenuScreen menu = null;
    private Object extra = null;

    public FadeEffect(Image from, Image to, int mode, MenuScreen menu, Object extra) {
        this.from = from;
        this.to = to;
        this.mode = mode;
        this.menu = menu;
        this.extra = extra;
    }

    final void release() {
        this.from = null;
        this.to = null;
        this.menu = null;
        this.extra = null;
    }
}
