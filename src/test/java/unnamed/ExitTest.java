package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import abcd.Harness;

/** Confirming exit ends the MIDlet (its own JVM: the MIDlet is gone afterwards). */
public class ExitTest {

    @Test
    public void exitYesEndsMidlet() throws Exception {
        Harness.start();
        Harness.open(3);
        Harness.key(-1);
        Harness.key(-5);
        Harness.key(-6);
        assertNull(Harness.screen());
        assertNotSame(Harness.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
