/*
 * Plays the game screen through Harness. Each test starts from a fresh GameState opened as screen
 * 4, then arranges the world by editing its vectors and fields directly and steps frames with
 * tick. Enemies, shots and drops are plain vectors reached by reflection, so tests add int arrays
 * and watch their slots change. Assertions check state codes, the player's counters, the save
 * slot, the music player's state and what a paint records.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import abcd.Harness;

/** The game's jobs, driven through the real GameMidlet, GameCanvas and GameState's load steps. */
public class GameTest {

    private GameState game;
    private GameEngine world;
    private unnamed.Player hero;

    /**
     * Runs before each test with stage 1, score 0 and music on, then ticks 10 frames so the hero
     * has flown in to y 260.
     */
    @Before
    public void loadGame() throws Exception {
        Harness.start();
        Config.musicOn = true;
        Config.level = 1;
        Config.stage = 1;
        Config.score = 0;
        this.game = (GameState) Harness.open(4);
        this.world = this.game.world;
        this.hero = this.world.player;
        // no wave comes unless a test asks for one
        this.world.levelData = new int[][]{{99999, 1, 1}};
        Harness.tick(10);
    }

    private Vector list(String name) throws Exception {
        return (Vector) Harness.get(this.world, name);
    }

    /** An enemy of this kind and hit points at (x, y) that does not move sideways or fire. */
    private int[] enemy(int kind, int x, int y, int hp) throws Exception {
        // The array goes into the world's own enemies vector, so the returned reference shows hit
        // points in slot 3 falling and contains can check removal.
        int[] enemy = {kind, x, y, hp, 9999, 0};
        list("enemies").addElement(enemy);
        return enemy;
    }

    private void enemyShotAtHero() throws Exception {
        // A shot placed 12 pixels above the hero lands on the single tick that follows.
        list("enemyShots").addElement(new int[]{this.hero.x, this.hero.y - 12});
        Harness.tick(1);
    }

    private static int musicState(MusicPlayer music) throws Exception {
        return ((Player) Harness.get(music, "player")).getState();
    }

    /** Ends the waves and runs until the result page takes keys. */
    private void clearStage() throws Exception {
        this.world.levelData = new int[0][];
        list("enemies").removeAllElements();
        // Waits up to 400 ticks for state 4 together with lastKey -10; the asserts after the loop
        // fail the test if that never happens.
        for (int n = 0; n < 400 && (this.game.state != 4 || this.world.lastKey != -10); n++) {
            Harness.tick(1);
        }
        assertEquals(4, this.game.state);
        assertEquals(-10, this.world.lastKey);
    }

    @Test
    public void loadStepsBuildWorldAndScrollMap() throws Exception {
        this.game = (GameState) Harness.open(4);
        assertEquals(1, this.game.state);
        assertTrue(Harness.frame().contains("第 1 关"));
        assertEquals(Player.STARTED, musicState(this.game.soundPlayer));
        Image[] maps = (Image[]) Harness.get(this.game.world.map, "mapImages");
        assertEquals(80, maps[1].getHeight());
        int[] layers = (int[]) Harness.get(this.game.world.map, "bgY");
        int bottom = layers[0];
        Harness.tick(1);
        // One tick moves bgY[0] by exactly 1, so the map scrolls one pixel per frame.
        assertEquals(bottom + 1, layers[0]);
    }

    @Test
    public void heroFliesInAndMovesInsideBounds() {
        assertEquals(260, this.hero.y);
        // Holding -3 for 30 frames stops at x 10, and holding -1 for 60 frames stops at y 45; the
        // hero stays put after release.
        Harness.press(-3);
        Harness.tick(30);
        assertEquals(10, this.hero.x);
        Harness.release(-3);
        Harness.press(-1);
        Harness.tick(60);
        assertEquals(45, this.hero.y);
        Harness.release(-1);
        Harness.tick(1);
        assertEquals(45, this.hero.y);
    }

    @Test
    public void autoFireHurtsKillsScoresAndExplodes() throws Exception {
        int[] target = enemy(2, this.hero.x, 150, 20);
        list("shots").removeAllElements();
        // The sleeps let real time pass between shots, since ticks alone come back to back. One
        // shot takes 10 hit points, so 20 becomes 10, and the next hit kills, adding 200 to score
        // and filling effects[0].
        Thread.sleep(300);
        Harness.tick(1);
        assertEquals(1, list("shots").size());
        Harness.tick(10);
        assertEquals(10, target[3]);
        Thread.sleep(300);
        for (int n = 0; n < 12 && list("enemies").contains(target); n++) {
            Harness.tick(1);
        }
        assertFalse(list("enemies").contains(target));
        assertEquals(200, Config.score);
        assertNotNull(this.world.effects[0]);
    }

    @Test
    public void attackHitsAboveHeroAlternatesWeaponAndCoolsDown() throws Exception {
        int[] near = enemy(1, this.hero.x + 30, this.hero.y - 60, 10);
        int[] far = enemy(1, this.hero.x + 30, 40, 10);
        // Key 5 reaches the enemy 60 pixels above but not the one at y 40, and sets weaponIndex 1
        // and power 8. A second press at once finds attackState negative; after 101 ticks it
        // becomes 1 again.
        Harness.key(Canvas.KEY_NUM5);
        Harness.tick(5);
        assertFalse(list("enemies").contains(near));
        assertTrue(list("enemies").contains(far));
        assertEquals(1, this.hero.weaponIndex);
        assertEquals(8, this.hero.power);
        Harness.key(Canvas.KEY_NUM5);
        assertTrue(this.hero.attackState < 0);
        Harness.tick(101);
        Harness.key(Canvas.KEY_NUM5);
        assertEquals(1, this.hero.attackState);
    }

    @Test
    public void bombClearsShotsHurtsAllAndRunsOut() throws Exception {
        int[] target = enemy(5, 60, 60, 50);
        list("enemyShots").addElement(new int[]{60, 100});
        SupportUnit bomber = this.world.supportUnits[1];
        // One bomb leaves 2. Its first tick wipes every enemy shot, takes the enemy from 50 to 48
        // and lifts the bomber. After 1600 ms the bomber is in standby with flag 2 cleared. One
        // more tick brings the enemy to 46, and with bombs at 0, key 9 leaves the bomber idle.
        Harness.key(Canvas.KEY_NUM9);
        assertEquals(2, this.hero.bombs);
        int bomberY = bomber.y;
        Harness.tick(1);
        assertEquals(0, list("enemyShots").size());
        assertEquals(48, target[3]);
        assertTrue(bomber.y < bomberY);
        Thread.sleep(1600);
        Harness.tick(1);
        assertEquals(-10, bomber.state);
        assertFalse(this.hero.effectFlags[2]);
        Harness.tick(1);
        assertEquals(46, target[3]);
        this.hero.bombs = 0;
        Harness.key(Canvas.KEY_NUM9);
        assertEquals(-10, bomber.state);
    }

    @Test
    public void skillKeyStartsSupportSkillThenFreesUnit() throws Exception {
        SupportUnit unit = this.world.supportUnits[1];
        // Key 7 puts support unit 1 in mode 3 with flag 3 set; 1600 ms later one tick frees it,
        // and the bomb key still works afterwards.
        Harness.key(Canvas.KEY_NUM7);
        assertEquals(3, unit.mode);
        assertEquals(-9, unit.state);
        assertTrue(this.hero.effectFlags[3]);
        Thread.sleep(1600);
        Harness.tick(1);
        assertEquals(-10, unit.state);
        assertFalse(this.hero.effectFlags[3]);
        Harness.key(Canvas.KEY_NUM9);
        assertEquals(2, this.hero.bombs);
    }

    @Test
    public void wavesFireAndHitsCostEnergyWithBlinking() throws Exception {
        // A wave row whose first value is one past currentPosition fires on the next tick; this
        // one gives three enemies that shoot within 25 ticks.
        this.world.levelData = new int[][]{{this.world.currentPosition + 1, 1, 3}, {99999, 1, 1}};
        Harness.tick(1);
        assertEquals(3, list("enemies").size());
        Harness.tick(25);
        assertTrue(list("enemyShots").size() > 0);
        list("enemies").removeAllElements();
        list("enemyShots").removeAllElements();
        // The first hit leaves energy 4 and starts both timers. The second lands while
        // invincibleTimer runs and costs nothing.
        enemyShotAtHero();
        assertEquals(4, this.hero.energy);
        assertTrue(this.hero.hitEffectTimer > 0);
        assertTrue(this.hero.invincibleTimer > 0);
        enemyShotAtHero();
        assertEquals(4, this.hero.energy);
        // With blinkFlag 0 the paint leaves out effectImages[14]; with 1 it draws it.
        Harness.set(this.world, "blinkFlag", 0);
        assertFalse(Harness.images().contains(this.world.effectImages[14]));
        Harness.set(this.world, "blinkFlag", 1);
        assertTrue(Harness.images().contains(this.world.effectImages[14]));
    }

    @Test
    public void everyThirdKillDropsAndDeathReleasesCarried() throws Exception {
        for (int n = -1; n <= 1; n++) {
            // Three enemies in a row 60 pixels above the hero die to one key 5 attack, and the
            // third kill leaves one drop.
            enemy(1, this.hero.x + n * 30, this.hero.y - 60, 10);
        }
        Harness.key(Canvas.KEY_NUM5);
        Harness.tick(3);
        assertEquals(1, list("drops").size());
        this.world.lastDrop.x = this.hero.x;
        this.world.lastDrop.y = this.hero.y - 10;
        Harness.tick(1);
        assertEquals(1, this.world.dropCount);
        assertEquals(0, list("drops").size());
        // Clearing invincibleTimer makes the hit count. Dying with one carried drop returns it to
        // drops and dropCount to 0 within 12 ticks.
        this.hero.invincibleTimer = 0;
        this.hero.energy = 1;
        enemyShotAtHero();
        Harness.tick(12);
        assertEquals(0, this.world.dropCount);
        assertEquals(1, list("drops").size());
    }

    @Test
    public void deathRespawnsWithLifeLessThenGameOver() throws Exception {
        // One hit at energy 1 enters state 11, and within 40 ticks play resumes with 3 lives and
        // energy 5. With lives 0, death leads to state 12 and overlayImage, and -6 then reaches
        // the menu.
        this.hero.energy = 1;
        enemyShotAtHero();
        assertEquals(11, this.game.state);
        for (int n = 0; n < 40 && this.game.state == 11; n++) {
            Harness.tick(1);
        }
        assertEquals(1, this.game.state);
        assertEquals(3, this.hero.lives);
        assertEquals(5, this.hero.energy);
        this.hero.lives = 0;
        this.hero.invincibleTimer = 0;
        this.hero.energy = 1;
        enemyShotAtHero();
        Harness.tick(20);
        assertEquals(12, this.game.state);
        assertTrue(Harness.images().contains(this.game.overlayImage));
        Harness.key(-6);
        Harness.tick(1);
        assertTrue(Harness.screen() instanceof MenuScreen);
    }

    @Test
    public void stageClearShowsResultsSavesAndStartsNextStage() throws Exception {
        // Clearing stage 1 drops the music player and saves slot 1 with row[0] 1 and row[2] 2.
        this.hero.energy = 2;
        this.hero.lives = 1;
        clearStage();
        assertNull(this.game.soundPlayer);
        SaveStore store = new SaveStore();
        store.open();
        int[] row = store.readSlot(1);
        assertEquals(1, row[0]);
        assertEquals(2, row[2]);
        assertTrue(Harness.frame().contains("菜单"));
        // -7 flips between result states 4 and 5. -6 from state 4 starts stage 2 with energy 5,
        // lives 4 and music. After the second clear, -6 from state 5 leads to the menu.
        Harness.key(-7);
        assertEquals(5, this.game.state);
        Harness.key(-7);
        assertEquals(4, this.game.state);
        Harness.key(-6);
        assertEquals(1, this.game.state);
        assertEquals(2, Config.stage);
        assertEquals(5, this.hero.energy);
        assertEquals(4, this.hero.lives);
        assertEquals(Player.STARTED, musicState(this.game.soundPlayer));
        clearStage();
        Harness.key(-7);
        Harness.key(-6);
        Harness.tick(1);
        assertTrue(Harness.screen() instanceof MenuScreen);
    }

    @Test
    public void lastStageClearedShowsCongratulations() throws Exception {
        // After stage 5 the result page offers no menu and -7 stays in state 4; -6 opens state 13,
        // and -5 returns to the menu.
        Config.stage = 5;
        clearStage();
        assertFalse(Harness.frame().contains("菜单"));
        Harness.key(-7);
        assertEquals(4, this.game.state);
        Harness.key(-6);
        assertEquals(13, this.game.state);
        assertTrue(Harness.frame().contains("游戏全部通关"));
        Harness.key(-5);
        Harness.tick(1);
        assertTrue(Harness.screen() instanceof MenuScreen);
    }

    @Test
    public void leftSoftKeyOpensReturnToMenuBox() {
        // -6 in play opens the box as state 2; -7 cancels it, and -6 twice reaches the menu after
        // a tick.
        Harness.key(-6);
        assertEquals(2, this.game.state);
        assertTrue(Harness.frame().contains("返回主菜单?"));
        Harness.key(-7);
        assertEquals(1, this.game.state);
        Harness.key(-6);
        Harness.key(-6);
        Harness.tick(1);
        assertTrue(Harness.screen() instanceof MenuScreen);
    }

    @Test
    public void pauseInPlayResumesOnRightSoftKeyWithKeysCleared() throws Exception {
        // -3 is held when the app pauses. While paused, -6 and ticks change nothing, and after -7
        // resumes the hero still hasn't moved, so the held key was dropped.
        Harness.press(-3);
        Harness.pauseApp();
        Harness.startApp();
        assertTrue(Harness.frame().contains("暂停中"));
        int x = this.hero.x;
        Harness.key(-6);
        Harness.tick(3);
        assertEquals(1, this.game.state);
        assertEquals(x, this.hero.x);
        Harness.key(-7);
        Harness.tick(3);
        assertFalse(Harness.frame().contains("暂停中"));
        assertEquals(x, this.hero.x);
        assertEquals(Player.STARTED, musicState(this.game.soundPlayer));
    }
}
