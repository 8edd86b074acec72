/*
 * Checks the pause menu opened from bar button 3. Opening it stops the music, its sound item flips
 * musicEnabled and its own label, and continue goes back to the board with the music playing.
 * Leaving for the main menu asks first whether to save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest
{
    @Test
    public void pauseMenuContinuesSwitchesSoundAndLeavesWithoutSavingOnNo()
    {
        Phone.startToMenu();
        PropertyTradeScreen g = Phone.newGame();
        Phone.openBar(g, 3);
        assertEquals(2, g.mode);
        assertFalse(GameCanvas.music.isPlaying());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.musicEnabled);
        assertEquals("\u58f0\u97f3 \u5173", g.pauseMenuItems[1]);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.musicEnabled);
        assertEquals("\u58f0\u97f3 \u5f00", g.pauseMenuItems[1]);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, g.mode);
        assertTrue(GameCanvas.music.isPlaying());

        // Back to the main menu asks whether to save; the right soft key cancels, no does not save.
        Phone.openBar(g, 3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // confirming is the save question; SOFT_RIGHT cancels it and stays in mode 2.
        assertTrue(g.confirming);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(g.confirming);
        assertEquals(2, g.mode);
        Phone.press(Phone.FIRE);
        assertEquals(1, g.menuIndex);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
        // Field 0 of the first save slot is still 0, so answering no saved nothing.
        assertEquals(0, GameCanvas.savedData[0][0]);
    }
}
