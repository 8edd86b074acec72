/*
 * Plays through the menus the way a user would. The test changes some state in a new game, then
 * uses the bar's DOWN, DOWN, FIRE, LEFT, FIRE route to save and return to the main menu. It checks
 * that the nine stored records match GameCanvas.savedData. Choosing the second menu item must then
 * rebuild the same board, players and holdings. Last, a DOWN, DOWN, FIRE, FIRE route back to the
 * menu and a pick of the first item must open a game in mode 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveAndContinueTest
{
    @Test
    public void aSavedGameContinuesFromTheMainMenuAndStartStillBeginsANewOne()
    {
        Phone.startToMenu();
        PropertyTradeScreen g = Phone.newGame();
        g.landStates[g.lands[0][0]] = 20;
        g.stockHoldings[1][3] = 30;
        g.cards[0][0] = 3;
        Phone.openBar(g, 3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
        for (int i = 0; i < 9; i++)
        {
            // Each stored record holds 36 ints, and the nine records are read from record ids 2 to
            // 10.
            int[] record = new int[36];
            GameCanvas.readRecord(record, 2 + i);
            assertArrayEquals(GameCanvas.savedData[i], record);
        }

        Object menu = Phone.scene();
        Phone.select(menu, 1);
        Phone.press(Phone.FIRE);
        PropertyTradeScreen restored = Phone.game();
        Phone.waitForHuman(restored);
        assertEquals(3, restored.playerCount);
        assertArrayEquals(g.cash, restored.cash);
        assertArrayEquals(g.positions, restored.positions);
        assertArrayEquals(g.landStates, restored.landStates);
        assertArrayEquals(g.stockHoldings, restored.stockHoldings);
        assertArrayEquals(g.cards, restored.cards);
        assertArrayEquals(g.characterIds, restored.characterIds);

        // Back in the main menu, start opens character select again.
        Phone.openBar(restored, 3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
        Phone.select(Phone.scene(), 0);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.game().mode);
    }
}
