/*
 * Boots the game MIDlet once in the headless emulator and halts the canvas's own loop thread, so
 * tests then drive the canvas only through static calls. tick steps frames and open switches
 * screens; press, release, key and pointer feed input; frame and images paint into a recording
 * Graphics. get and set reach private fields by reflection so tests can inspect or arrange state.
 * With the loop thread gone, nothing advances between calls, so each test decides exactly how many
 * frames pass.
 */
package abcd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Screen;

/**
 * Starts the real GameMidlet in the headless emulator, stops the canvas thread and steps the
 * canvas by hand.
 */
public final class Harness {

    public static GameMidlet midlet;
    public static GameCanvas canvas;

    /**
     * Later calls return at once because midlet is static. The first call launches the emulator,
     * then polls every 25 ms, at most 200 times (about 5 seconds), until the canvas and its first
     * screen exist.
     */
    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", "game.jad", "abcd.GameMidlet"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        for (int n = 0; n < 200 && (midlet.canvas == null || midlet.canvas.screen == null); n++) {
            Thread.sleep(25);
        }
        canvas = midlet.canvas;
        // Clearing running and then joining the loop thread means that thread has ended, so from
        // here on ticks and paints come only from these helpers.
        canvas.running = false;
        canvas.loop.join();
    }

    public static Screen screen() {
        return canvas.screen;
    }

    public static void tick(int count) {
        for (int n = 0; n < count; n++) {
            canvas.tick();
        }
    }

    /** Switches screens as the program does and runs the switch. */
    public static Screen open(int id) {
        canvas.changeScreen(id);
        // screen is read only after this tick, because the tick is what lets the switch take
        // effect.
        canvas.tick();
        return canvas.screen;
    }

    public static void press(int key) {
        canvas.keyPressed(key);
    }

    public static void release(int key) {
        canvas.keyReleased(key);
    }

    public static void key(int key) {
        press(key);
        release(key);
    }

    public static void pointer(int x, int y) {
        canvas.pointerPressed(x, y);
    }

    public static void pauseApp() {
        midlet.pauseApp();
    }

    public static void startApp() {
        midlet.startApp();
    }

    /** Paints the current screen and answers the strings it drew. */
    public static List<String> frame() {
        Recorder g = new Recorder();
        canvas.paint(g);
        return g.strings;
    }

    /** Paints the current screen and answers the images it drew. */
    public static List<Image> images() {
        Recorder g = new Recorder();
        canvas.paint(g);
        return g.images;
    }

    public static Object get(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's exact class, so inherited
        // fields can't be named here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** A Graphics that records what is drawn. */
    static final class Recorder extends Graphics {
        /**
         * Only drawString and drawImage record, in call order; the other overrides do nothing, so
         * paint runs without a real surface.
         */
        final List<String> strings = new ArrayList<String>();
        final List<Image> images = new ArrayList<Image>();

        public void drawString(String s, int x, int y, int anchor) {
            strings.add(s);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillArc(int x, int y, int w, int h, int start, int arc) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void clipRect(int x, int y, int w, int h) {
        }

        /**
         * The clip always reports a 240 by 320 region at the origin.
         */
        public int getClipX() {
            return 0;
        }

        public int getClipY() {
            return 0;
        }

        public int getClipWidth() {
            return 240;
        }

        public int getClipHeight() {
            return 320;
        }
    }
}
