/*
 * Holds shared static settings and progress that the game classes read and write directly. The
 * centre of 120, 160 is half of the 240 by 320 area that the engine draws.
 */
package unnamed;

/**
 * 全局设置与进度.
 */
public final class Config {
    /** 屏幕中心 */
    static int centerX = 120;
    static int centerY = 160;
    /** 音乐开关, 设置页切换 */
    static boolean musicOn = true;
    /** 主角左右移动和飞入的步长 */
    static int moveStep = 6;
    /** 地图上层的卷动速度 */
    static int scrollSpeed = 2;
    static int totalStages = 5;
    static int level = 1;
    static int stage = 1;
    /** 过关后总是进入结算页 */
    static boolean returnToMenu = true;
    static int levelStep = 0;
    static int score = 0;
    static int difficulty = 0;
    static boolean loading = false;
    static boolean choiceMade = false;
    static boolean newGame = false;
    static boolean isContinue = false;
    static boolean hardMode = false;
    static boolean debug = false;
}
