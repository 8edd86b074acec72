/*
 * Checks three ways a game ends: computers that cannot pay a toll, computers already in debt when
 * their turn comes, and the human unable to pay. game() starts a fresh game from the menu for each
 * test, with every roll walking 3 cells and no land owned. Each test ends back at the menu so the
 * next one can start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest
{
    @BeforeClass
    public static void startPhone()
    {
        Phone.startToMenu();
    }

    /** A new game where every roll walks 3 cells and all land is empty. */
    static PropertyTradeScreen game()
    {
        Phone.waitForMenu();
        PropertyTradeScreen g = Phone.newGame();
        Phone.dice(g, 2);
        Phone.noEvents(g);
        Arrays.fill(g.landStates, 0);
        return g;
    }

    @Test
    public void computersWhoCannotPayGoBankruptAndTheWinScreenShows()
    {
        PropertyTradeScreen g = game();
        int first = g.lands[0][0], second = g.lands[3][0], theirs = g.lands[6][0];
        g.landStates[first] = 1;
        g.landStates[second] = 1;
        g.landStates[theirs] = 20;
        // Both computers land on the human's plots with no cash; bits 1 and 2 of bankruptMask give
        // 6.
        g.cash[1] = 0;
        g.cash[2] = 0;
        Phone.place(g, 0, Phone.square(g, 6), 3);
        Phone.place(g, 1, first, 3);
        Phone.place(g, 2, second, 3);
        Phone.roll(g);

        Phone.waitFor("the win screen", () -> g.mode == 3);
        assertEquals(6, g.bankruptMask);
        assertEquals(2000000, g.landStates[theirs]);
        // The human's plot keeps its state 1, while the plot held by a bankrupt player changes.
        assertEquals(1, g.landStates[first]);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
    }

    @Test
    public void computersMarkedBankruptWhenTheirTurnIsSkippedAlsoBringTheWinScreen()
    {
        PropertyTradeScreen g = game();
        // Negative cash is enough for their turns to mark them bankrupt, with no toll involved.
        g.cash[1] = -1;
        g.cash[2] = -1;
        Phone.place(g, 0, Phone.square(g, 6), 3);
        Phone.roll(g);

        Phone.waitFor("the win screen", () -> g.mode == 3);
        assertEquals(6, g.bankruptMask);
        assertNotNull(g.winImage);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
    }

    @Test
    public void theHumanWhoCannotPayLosesAndFireReturnsToTheMenu()
    {
        PropertyTradeScreen g = game();
        int theirs = g.lands[0][0];
        g.landStates[theirs] = 10;
        // The human walks onto player 1's plot with no cash; the toll drives cash below 0 and mode
        // 5 shows.
        g.cash[0] = 0;
        Phone.place(g, 0, theirs, 3);
        Phone.roll(g);

        Phone.waitFor("the loss screen", () -> g.mode == 5);
        assertTrue(g.cash[0] < 0);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
    }
}
