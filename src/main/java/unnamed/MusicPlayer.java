/*
 * Wraps one MMAPI Player built from a resource stream. The constructor realizes it, sets endless
 * looping and sets the volume. If createPlayer throws, the field stays null and play, stop and
 * release do nothing. Any media or I/O error is printed and not rethrown.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 循环播放一段背景音乐. 出错时打印出来, 游戏照常进行, 只是没有声音.
 */
public final class MusicPlayer {

    /** 按 type 取的格式, 0 为 MIDI */
    private static final String[] types = {"audio/midi"};

    private Player player = null;

    public MusicPlayer(String path, int type, int volume) {
        try {
            // type indexes the types array, so 0 is the only valid value.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), types[type]);
            this.player.realize();
            // A loop count of -1 repeats the track forever.
            this.player.setLoopCount(-1);
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            if (control != null) {
                // The level uses the VolumeControl scale of 0 to 100.
                control.setLevel(volume);
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void play() {
        if (this.player != null) {
            try {
                this.player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    final void release() {
        if (this.player != null) {
            // close frees the player's resources, and nulling the field turns later calls into
            // no-ops.
            this.player.close();
            this.player = null;
        }
    }
}
