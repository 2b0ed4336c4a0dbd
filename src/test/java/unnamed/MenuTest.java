/*
 * Drives the main menu through Harness. Each test opens screen 3 as a fresh MenuScreen with music
 * on, sends key codes and taps, and checks private fields such as state, selectedItem and
 * scrollOffset by reflection along with what a paint records. choose walks the cursor with -2 and
 * selects with -5, and its tick lets a chosen screen take over.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import abcd.Harness;

/** The main menu's jobs, driven through the real GameMidlet and GameCanvas. */
public class MenuTest {

    private MenuScreen menu;

    @Before
    public void openMenu() throws Exception {
        Harness.start();
        Config.musicOn = true;
        this.menu = (MenuScreen) Harness.open(3);
    }

    private Object get(String name) throws Exception {
        return Harness.get(this.menu, name);
    }

    /** Moves the cursor down to item position n and selects it. */
    private void choose(int n) {
        for (int i = 0; i < n; i++) {
            Harness.key(-2);
        }
        Harness.key(-5);
        Harness.tick(1);
    }

    private static int musicState(Object music) throws Exception {
        return ((Player) Harness.get(music, "player")).getState();
    }

    @Test
    public void startShowsMenuPageAndPlaysMusic() throws Exception {
        Image[] images = (Image[]) get("images");
        List<Image> drawn = Harness.images();
        // The first paint draws exactly five images in this order, with images[0] twice.
        assertEquals(Arrays.asList(images[1], (Image) get("titleImage"), images[0], images[0], images[2]), drawn);
        assertEquals(Player.STARTED, musicState(get("music")));
    }

    @Test
    public void arrowsMoveThroughSevenItemsAndWrap() throws Exception {
        // Seven presses of -2 come back to item 0; -1 from 0 lands on 3, and -4 from 3 returns to
        // 0.
        for (int i = 0; i < 7; i++) {
            Harness.key(-2);
        }
        assertEquals(0, get("selectedItem"));
        Harness.key(-1);
        assertEquals(3, get("selectedItem"));
        Harness.key(-4);
        assertEquals(0, get("selectedItem"));
    }

    @Test
    public void newGameResetsConfigAndLoadsGame() {
        Config.stage = 3;
        Config.score = 900;
        // Item 0 resets stage and score before loading; the second tick brings the GameState into
        // play.
        choose(0);
        Harness.tick(1);
        GameState game = (GameState) Harness.screen();
        assertEquals(1, game.state);
        assertEquals(1, Config.stage);
        assertEquals(0, Config.score);
    }

    @Test
    public void savesPageOffersNewGameOrContinues() throws Exception {
        SaveStore store = new SaveStore();
        store.open();
        // A slot of zeros counts as no save: the page says so, -7 backs out, and -6 on the page
        // starts a new game at stage 1.
        store.writeSlot(1, new int[20]);
        this.menu = (MenuScreen) Harness.open(3);
        choose(2);
        assertTrue(Harness.frame().contains("现无存档"));
        Harness.key(-7);
        assertEquals(1, get("state"));
        Harness.key(-5);
        Harness.key(-6);
        Harness.tick(1);
        assertTrue(Harness.screen() instanceof GameState);
        assertEquals(1, Config.stage);

        int[] row = new int[20];
        row[0] = 1;
        row[1] = 1;
        row[2] = 3;
        // A slot holding 1, 1, 3 is shown as 1-3, and -6 continues into play at stage 3.
        store.writeSlot(1, row);
        this.menu = (MenuScreen) Harness.open(3);
        choose(2);
        assertTrue(Harness.frame().contains("当前存档：1-3"));
        Harness.key(-6);
        Harness.tick(1);
        assertEquals(1, ((GameState) Harness.screen()).state);
        assertEquals(3, Config.stage);
    }

    @Test
    public void settingsToggleMusicForMenuAndGame() throws Exception {
        choose(4);
        // -5 turns music off, stops the menu's player and flips the prompt; a game opened
        // afterwards also keeps its music stopped.
        assertTrue(Harness.frame().contains("音乐：关闭？"));
        Harness.key(-5);
        assertFalse(Config.musicOn);
        assertFalse(Player.STARTED == musicState(get("music")));
        assertTrue(Harness.frame().contains("音乐：开启？"));
        Harness.key(-7);
        assertEquals(1, get("state"));
        GameState game = (GameState) Harness.open(4);
        assertFalse(Player.STARTED == musicState(game.soundPlayer));
    }

    @Test
    public void helpScrollsUpAndRightKeyReturns() throws Exception {
        choose(3);
        // scrollOffset drops by 2 per tick. -6 goes to state 5, and -7 from there returns to state
        // 1 with the offset reset to 0.
        int offset = (Integer) get("scrollOffset");
        Harness.tick(2);
        assertEquals(offset - 4, get("scrollOffset"));
        Harness.key(-6);
        assertEquals(5, get("state"));
        Harness.key(-7);
        assertEquals(1, get("state"));
        assertEquals(0, get("scrollOffset"));
    }

    @Test
    public void aboutPagesToContactLinesAndBack() throws Exception {
        choose(5);
        List<String> page = Harness.frame();
        assertTrue(page.contains("关于信息"));
        AboutScreen about = (AboutScreen) get("aboutScreen");
        int pages = (Integer) Harness.get(about, "maxScroll");
        // maxScroll presses of -4 reach the page with the version line, and one more press stays
        // there. -3 steps back to scrollIndex maxScroll - 1, and -5 leaves and clears aboutScreen.
        for (int i = 0; i < pages; i++) {
            Harness.key(-4);
        }
        assertTrue(Harness.frame().contains("版本：1.0"));
        Harness.key(-4);
        assertTrue(Harness.frame().contains("版本：1.0"));
        Harness.key(-3);
        assertFalse(Harness.frame().contains("版本：1.0"));
        assertEquals(pages - 1, Harness.get(about, "scrollIndex"));
        Harness.key(-5);
        assertEquals(1, get("state"));
        assertNull(get("aboutScreen"));
    }

    @Test
    public void moreGamesAsksHostToOpenJadAddress() throws Exception {
        final Vector<String> messages = new Vector<String>();
        // The listener catches the emulator's message for the request; the loop waits up to 40
        // times 25 ms for it, and the menu stays in state 1.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                messages.add(text);
            }
        });
        choose(1);
        for (int i = 0; i < 40 && messages.isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertTrue(messages.toString(), messages.toString().contains("http://localhost/"));
        assertEquals(1, get("state"));
    }

    @Test
    public void exitNoGoesBack() throws Exception {
        // -1 then -5 opens the exit prompt; -7 answers no.
        Harness.key(-1);
        Harness.key(-5);
        assertTrue(Harness.frame().contains("是否退出?"));
        Harness.key(-7);
        assertEquals(1, get("state"));
    }

    @Test
    public void pauseCoversMenuUntilRightSoftKey() throws Exception {
        // Pausing stops the music. After startApp only the pause text and its label are drawn, and
        // -6 and -5 are ignored; -7 resumes with the music restarted.
        Harness.pauseApp();
        assertFalse(Player.STARTED == musicState(get("music")));
        Harness.startApp();
        assertEquals(Arrays.asList("暂停中", "返回"), Harness.frame());
        Harness.key(-6);
        Harness.key(-5);
        assertEquals(Arrays.asList("暂停中", "返回"), Harness.frame());
        Harness.key(-7);
        assertFalse(Harness.frame().contains("暂停中"));
        assertEquals(Player.STARTED, musicState(get("music")));
    }

    @Test
    public void tapsInBottomCornersActAsSoftKeys() throws Exception {
        choose(4);
        // In settings, a tap at (10, 315) turns music off, and one at (230, 315) goes back to
        // state 1.
        Harness.pointer(10, 315);
        assertFalse(Config.musicOn);
        Harness.pointer(230, 315);
        assertEquals(1, get("state"));
    }
}
