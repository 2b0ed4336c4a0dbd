/*
 * Runs the main menu and its sub-pages: the menu itself, help scroll, settings, about, save prompt
 * and exit confirmation. The host calls enterState with load-step ids (7 images, 10 music, 13
 * saves, 17 start) that are separate from the state values. Step 17 builds the fade from images 5
 * and 6, and the menu, the music toggle and the save prompt read images, the player and saves, so
 * steps 7, 10 and 13 must run first. Key and pointer input either switch state or hand control
 * back to the host through changeScreen and goBack. render and update draw and tick the current
 * state, and a nonzero pauseState overrides both.
 */
package unnamed;

import abcd.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class  MenuScreen extends Screen {
    //渲染关于信息界面
    private AboutScreen aboutScreen = null;
    //菜单顺序
    private int[] menuOrder = {0, 11, 9, 1, 7, 2, 3};
    /**
     * Arrow sprite frame width and height, then, at index 3, the y of the menu row.
     */
    private int[] menuLayout = {29, 23, 0, 260};
    private Image backgroundImage = null;
    //当前选中的菜单项
    private int selectedItem = 0;
    /**
     * Vertical offset of the scrolling help image, lowered by 2 each rendered frame.
     */
    private int scrollOffset = 0;
    //帧计数器
    private int frameCounter = 0;
    //游戏画布
    private GameCanvas host = null;
    //标题图片
    private Image titleImage = null;
    //游戏存储对象
    private SaveStore saveStore = null;
    //引擎介绍界面
    private IntroScreen introScreen = null;
    //过渡效果
    private FadeEffect fadeEffect = null;
    //存档数据
    public int[][] saveSlots = null;
    private Image[] spareImages = null;
    private Image[] images = null;
    //0 引擎介绍 1 菜单界面 2 存储界面 4 设置界面 5 游戏帮助 6 关于信息 7 是否退出 8退出提示
    private int state = 0;
    /**
     * Position in menuOrder; selectedItem always holds menuOrder at this index.
     */
    private int menuIndex = 0;
    //音乐播放对象
    private MusicPlayer music = null;
    //暂停显示状态：0 正常 1 按[暂停]显示暂停2 按[返回]显示？二次暂停
    private int pauseState = 0;

    public MenuScreen(GameCanvas platform) {
        this.host = platform;
    }


    /**
     * Runs one load step chosen by id; ids other than 7, 10, 13 and 17 do nothing.
     */
    public final void enterState(int state) {
        switch (state) {
            default:
                return;
            case 7:
                this.titleImage = GraphicsUtil.loadImage("/menu/ps.png");
                this.images = new Image[8];
                //加载菜单背景图片
                int idx=0;
                // Fills slots 0 to 3 from back0..back3 and leaves slot 4 null; slots 5, 6 and 7
                // then get two UI images and the help image.
                for (idx = 0; idx < 5; idx++) {
                   if(idx==4){
                    continue;
                   }else{
                      this.images[idx] = GraphicsUtil.loadImage("/menu/back" +idx + ".png");
                   }
                }
                this.images[5] = GraphicsUtil.loadImage("/ui/ui_5.png");
                this.images[6] = GraphicsUtil.loadImage("/ui/ui_2.png");
                this.images[7] = GraphicsUtil.loadImage("/menu/back5.png");
                return;
            case 10:
                // An earlier player is stopped and released first, so repeating step 10 does not
                // leave the old one running.
                if (this.music != null) {
                    this.music.stop();
                    this.music.release();
                    this.music = null;
                }
                this.music = new MusicPlayer("/sound/game.mid", 0, 100);
                // The player is created even with music off, so the settings page can start it
                // later.
                if (Config.musicOn) {
                    this.music.play();
                }
                return;
            case 13:
                this.loadSaveData();
                return;
            case 17:
                this.frameCounter = 0;
                Config.newGame = false;
                if (false) {
                    this.introScreen = new IntroScreen(this);
                    this.introScreen.start(0);
                    this.state = 0;

                    Config.newGame = false;
                } else {
                    // Needs images 5 and 6 from step 7; it sets state 1, the menu.
                    this.initTransition();
                }
                this.scrollOffset = 0;
        }
    }


    //读取存档数据
    private void loadSaveData() {
        this.saveStore = new SaveStore();
        this.saveStore.open();
        // Two slots of 20 ints. Store records are numbered from 1, so slot i reads record i+1.
        // Only slot 0 is shown: its entry 0 is zero when empty, and entries 1 and 2 hold the level
        // and stage.
        this.saveSlots = new int[2][20];
        int idx = 0;
        for (idx = 0; idx < this.saveSlots.length; idx++) {
            this.saveSlots[idx] = this.saveStore.readSlot(1+idx);
        }

    }

    public final void initTransition() {
        this.fadeEffect = new FadeEffect(this.images[6], this.images[5], 0, this, null);
        this.state = 1;
    }

    public final void onChoice(boolean select) {
        if (select) {
            // A new game starts at level 1, stage 1, with score, hard mode, debug and difficulty
            // cleared before screen 4 opens.
            Config.level = 1;
            Config.stage = 1;
            Config.score = 0;
            Config.hardMode = false;
            Config.debug = false;
            Config.difficulty = 0;
            host.changeScreen(4);
        }else{
        	this.state = 1;
        }
    }

    public final void onPointerPressed(int x, int y) {
       // Taps in the bottom-left corner box act as key -6, and taps in the bottom-right box as key
       // -7.
       if(GraphicsUtil.inRect(x,y,0,308,26,320)){
           onKeyPressed(-6);
       }else if (GraphicsUtil.inRect(x,y,214,320-12,240,320)){
           onKeyPressed(-7);
       }
    }

    public final void render(Graphics g) {
        // While paused, only the pause notice and its back label are drawn, whatever the state.
        if (this.pauseState > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(-1);
            g.drawString("暂停中", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
            g.drawString("返回", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            switch (this.state) {
                case 0:
                    if (this.introScreen != null) {
                        this.introScreen.render(g, 0);
                    }
                    return;
                case 1:
                    g.drawImage(this.images[1], Config.centerX, 0, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(this.titleImage, Config.centerX, 70, Graphics.HCENTER | Graphics.TOP);
                    // The arrows shift one pixel on odd frames; the cursor frame is the action
                    // code taken from menuOrder.
                    int frameOffset = this.frameCounter % 2;
                    GraphicsUtil.drawSprite(g, this.images[0], 0, this.menuLayout[0], this.menuLayout[1], Config.centerX - 54 - 34 + frameOffset, this.menuLayout[3]);
                    GraphicsUtil.drawSprite(g, this.images[0], 1, this.menuLayout[0], this.menuLayout[1], Config.centerX + 54 + 4 + frameOffset, this.menuLayout[3]);
                    GraphicsUtil.drawCursor(g, this.images[2], 0, this.menuOrder[this.menuIndex], 108, 26, Config.centerX - 54 - 1, this.menuLayout[3] - 2);
                    return;

                case 2:
                    if(this.saveSlots[0][0]==0){
                        g.setColor(-1);
                        g.drawString("现无存档", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.BOTTOM);
                        g.drawString("是否开启新游戏", Config.centerX, Config.centerY+4, Graphics.HCENTER | Graphics.TOP);
                    }else{
                        g.setColor(-1);
                        g.drawString("当前存档："+this.saveSlots[0][1]+"-"+this.saveSlots[0][2], Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.BOTTOM);
                        g.drawString("是否读取游戏", Config.centerX, Config.centerY+4, Graphics.HCENTER | Graphics.TOP);
                    }

                    GraphicsUtil.drawSoftKeys(g, true,true, 8, 9);
                    return;
                case 4:
                    g.setColor(-1);
                    g.drawString("设  置", Config.centerX, 5, Graphics.HCENTER | Graphics.TOP);
                    if (Config.musicOn) {
                        // The label offers the opposite of the current setting, which confirming
                        // then applies.
                        g.drawString("音乐：关闭？", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.drawString("音乐：开启？", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
                    }

                    GraphicsUtil.drawSoftKeys(g, true,true, 4, 1);
                    return;
                case 5:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    // The help image is clipped to the band y 30..290; the header image is then
                    // drawn over the top 260 rows.
                    g.setClip(0, 30, 240, 320 - 30 - 30);
                    // Starts with its top at y 290 and rises 2 pixels per frame, so the scroll
                    // speed follows the repaint rate.
                    g.drawImage(this.images[7], Config.centerX, 290+this.scrollOffset,  Graphics.HCENTER | Graphics.TOP);
                    g.setClip(0, 0, 240, 320 - 30 - 30);
                    g.drawImage(this.images[3], Config.centerX, 0, Graphics.HCENTER | Graphics.TOP);
                    this.scrollOffset = this.scrollOffset - 2;
                    // Resets once the image has fully left the band, e.g. a 600-pixel image resets
                    // when the offset drops below -890.
                    if (this.scrollOffset < -(this.images[7].getHeight() +320 - 30)) {
                        this.scrollOffset = 0;
                    }
                    GraphicsUtil.drawSoftKeys(g,false, true, 13, 1);
                    return;
                case 6:
                    if (this.aboutScreen != null) {
                        this.aboutScreen.render(g);
                        	
                    }
                    GraphicsUtil.drawSoftKeys(g,false, true, 0, 1);
                    return;
                case 7:
                    g.setColor(-1);
                    g.drawString("是否退出?", Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.TOP);
                    GraphicsUtil.drawSoftKeys(g, true,true, 8, 9);
                    return;
                case 8:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(null, Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.VCENTER);
                    GraphicsUtil.drawSoftKeys(g,true, true, 8, 9);
                // State 8 falls through to 9, which draws nothing.
                case 9:
                    return;
                case 10:
                    if (this.introScreen != null) {
                        this.introScreen.render(g, 1);
                    }
            }
        }
    }

    public final void update() {
        if (this.pauseState > 0) {
            return;
        }
        this.frameCounter++;
        // Wraps the counter so it stays small; render reads only its parity.
        if(this.frameCounter > 100000) {
            this.frameCounter = 0;
        }

    }

    public final void onKeyPressed(int key) {
        int code = GraphicsUtil.mapKey(key);
        // Paused input: only key -7 in pauseState 2 resumes, restarting the music by stopping and
        // playing it again; pauseState 1 is not cleared here.
        if (this.pauseState > 0) {
            if (this.pauseState == 2 && code == -7) {
                if (Config.musicOn && this.music != null) {
                    this.music.stop();
                    this.music.play();
                }

                this.pauseState = 0;
            }

        } else {
            switch (this.state) {
                default:
                    return;
                case 0:
                    return;
                case 1:
                    switch (code) {
                        case -6:
                        case -5:
                            // Branches on the action code, not the menu position: 0 new game, 1
                            // help, 2 about, 3 exit prompt, 7 settings, 9 save prompt, 11 the host
                            // platform's showWap.
                            switch (this.selectedItem) {
                                case 0:
                                    this.onChoice(true);
                                    break;
                                case 1:
                                    this.state = 5;
                                    break;

                                case 2:
                                    if (this.aboutScreen == null) {
                                        System.out.println("new about");
                                        // Built on first open; it is released again when the about
                                        // page closes.
                                        this.aboutScreen = new AboutScreen();
                                    }
                                    this.state = 6;
                                    break;
                                case 3:

                                    this.state = 7;
                                    break;

                                case 7:
                                    this.state = 4;
                                    break;
                                case 9:
                                    this.state = 2;
                                    return;
                                case 11:
                                    host.platform.showWap();break;
                                default:
                                    return;
                            }
                            return;
                        case -4:
                        case -2:
                            // Advances with wrap-around, e.g. index 6 becomes 0 and selects action
                            // 0.
                            this.menuIndex = ++this.menuIndex > this.menuOrder.length - 1 ? 0 : this.menuIndex;
                            this.selectedItem = this.menuOrder[this.menuIndex];
                            return;
                        case -3:
                        case -1:
                            // Moves back, wrapping index 0 to 6.
                            this.menuIndex = --this.menuIndex < 0 ? this.menuOrder.length - 1 : this.menuIndex;
                            this.selectedItem = this.menuOrder[this.menuIndex];
                            return;
                    }
                    return;
                case 2:
                    //现无存档
                    if(this.saveSlots[0][0]==0){

                        // With no save, confirming opens screen 5 instead of loading anything.
                        if (code == -6) {
                            host.changeScreen(5);
                            return;
                        } else if (code == -7) {
                            this.state = 1;
                            return;
                        }
                    }
                    //现有历史存档
                    else{
                        if (code == -6) {
                            // Marks the game as continued and restores level and stage from slot 0
                            // before screen 4 opens.
                            Config.isContinue = true;
                            Config.level=this.saveSlots[0][1];
                            Config.stage=this.saveSlots[0][2];
                            host.changeScreen(4);
                            return;
                        } else if (code == -7) {
                            this.state = 1;
                            return;
                        }
                    }

                    return;
                case 4:
                    switch (code) {
                        case -7:
                            this.state = 1;
                            break;
                        case -6:
                        case -5:
                            // Needs the player from load step 10; the flag and the player change
                            // together.
                            if (Config.musicOn) {
                                Config.musicOn = false;
                                this.music.stop();
                            } else {
                                Config.musicOn = true;
                                this.music.play();
                            }
                            return;

                    }
                    return;
                case 5:
                   switch (code) {
                        case -7:
                        {	
                        	// Leaving help resets the offset, so the scroll restarts from the top
                        	// next time.
                        	scrollOffset = 0;
                            this.state = 1;
                        break;
                        }
                    }
                   break;
                case 6:
                case 9:
                    if(aboutScreen!=null){
                        // Keys page the about text first; -6, -7 and -5 then close it and free its
                        // lines and image.
                        aboutScreen.onKey(code);
                    }
                    if ((code == -6 || code == -7||code == -5)) {
                        this.state = 1;
                        if (this.aboutScreen != null) {
                            this.aboutScreen.release();
                            this.aboutScreen = null;
                        }
                        return;
                    }
                    return;
                case 7:
                    if (code == -6) {
                       // Confirming exit hands control back to the host.
                       this.host.goBack();
                        return;
                    } else if (code == -7) {
                        this.state = 1;
                        return;
                    }
                    return;
                case 8:
                    if (code == -6) {
                        // In state 8 both keys return to the host; -6 first calls showWap.
                        host.platform.showWap();
                        this.host.goBack();
                        return;
                    } else if (code == -7) {
                        this.host.goBack();
                        return;
                    }
                    return;
                case 10:
                    if (this.introScreen != null) {
                        // In state 10, keys go to the intro screen.
                        this.introScreen.onKey(code);
                    }
            }
        }
    }

    public final void onKeyReleased(int key) {
    }

    /**
     * Frees all loaded images, the saves, intro, fade and music, then drops host last, so no
     * method that uses host may run afterwards.
     */
    public final void releaseResources() {
        this.titleImage = null;
        this.saveStore = null;
        this.saveSlots = null;
        if (this.introScreen != null) {
            this.introScreen.release();
            this.introScreen = null;
        }

        if (this.fadeEffect != null) {
            this.fadeEffect.release();
            this.fadeEffect = null;
        }

        int idx = 0;
        if (this.images != null) {
            for (idx = 0; idx < this.images.length; idx++) {
                if (this.images[idx] != null) {
                    this.images[idx] = null;
                }
            }
            this.images = null;
        }


        if (this.music != null) {
            this.music.stop();
            this.music.release();
            this.music = null;
        }

        System.gc();
        this.host = null;
    }

    /**
     * pauseState 2 shows the notice and waits for key -7 to resume; the repaint request makes the
     * notice appear.
     */
    public final void showPauseScreen() {
        this.pauseState = 2;
        this.host.repaint();
    }

    /**
     * pauseState 1 stops the music; onKeyPressed does not clear it, while showPauseScreen moves it
     * to the resumable state 2.
     */
    public final void pauseGame() {
        this.pauseState = 1;
        if (Config.musicOn && this.music != null) {
            this.music.stop();
        }

    }
}
