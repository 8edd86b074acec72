/*
 * Shows another screen over the running game and checks that hiding it pauses the game and stops
 * the music. When the game is shown again, the pause menu (mode 2) stays up with the music off
 * until continue is chosen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HideTest
{
    @Test
    public void hidingTheGameStopsTheMusicAndPausesUntilContinue()
    {
        Phone.startToMenu();
        PropertyTradeScreen g = Phone.newGame();
        assertTrue(GameCanvas.music.isPlaying());
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("call"));
        Phone.waitFor("the game hidden", () -> GameCanvas.paused);
        assertFalse(GameCanvas.music.isPlaying());
        assertEquals(2, g.mode);

        display.setCurrent(GameMIDlet.gameCanvas);
        // Waits for painting to resume so the keys reach the pause menu; DOWN then UP return to
        // the first item, which FIRE chooses.
        Phone.waitFor("the game shown", () -> !GameCanvas.paused && GameCanvas.rendering);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        assertEquals(2, g.mode);
        assertFalse(GameCanvas.music.isPlaying());
        Phone.press(Phone.FIRE);
        assertEquals(1, g.mode);
        assertTrue(GameCanvas.music.isPlaying());
    }
}
