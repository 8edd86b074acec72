/*
 * Walks through the setup screens of a new game and checks the board that results: character
 * choice (mode 0), scene choice (mode 9) with its unlock payment prompt, then player count (mode
 * 10). flag reads the board's private booleans by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
    static boolean flag(PropertyTradeScreen g, String name)
    {
        return (Boolean) Phone.get(PropertyTradeScreen.class, g, name);
    }

    @Test
    public void characterSceneAndPlayerCountBringUpTheBoardWithTheHumanFirst()
    {
        Phone.startToMenu();
        PropertyTradeScreen g = Phone.enterGame();
        assertEquals(0, g.mode);
        // These three presses end on character 3, the id later stored for the human.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        assertEquals(3, PropertyTradeScreen.cursor);
        Phone.press(Phone.FIRE);
        assertEquals(9, g.mode);

        // Scene 2 lies past option3 (1): the unlock prompt, answered unpaid.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(flag(g, "paymentPrompt"));
        Phone.press(Phone.SOFT_LEFT);
        // The payment fails, paymentCount stays 0, and SOFT_RIGHT closes the prompt with mode 9
        // still showing.
        Phone.waitFor("the failed payment", () -> flag(g, "paymentFinished") && !flag(g, "paying"));
        assertFalse(flag(g, "paymentSucceeded"));
        assertEquals(0, GameCanvas.paymentCount);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(flag(g, "paymentPrompt"));
        assertEquals(9, g.mode);

        // UP goes back to scene 1, which is open, so FIRE picks it and the level becomes 1.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(10, g.mode);
        assertEquals(1, g.level);
        // One DOWN from the three-player count used by newGame gives 4 players.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForHuman(g);
        assertEquals(4, g.playerCount);
        assertEquals(3, g.characterIds[0]);
        assertEquals(0, g.round);
        // Every player, the human included, starts with 10000.
        for (int cash : g.cash)
        {
            assertEquals(10000, cash);
        }
    }
}
