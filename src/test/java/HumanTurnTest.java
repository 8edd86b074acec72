/*
 * Plays the human's turns on one shared game where every roll walks 3 cells, checking what each
 * kind of square does. Each step waits for the human's turn, sets the land it needs, places the
 * piece 3 cells before the target and rolls. A test therefore depends only on its own setup, not
 * on where earlier turns ended. emptyPlot and price read a plot's road index and its price at the
 * current level.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class HumanTurnTest
{
    static PropertyTradeScreen g;

    @BeforeClass
    public static void startGame()
    {
        Phone.startToMenu();
        g = Phone.newGame();
        // A fixed draw of 2 makes every roll walk 3 cells, which matches the steps passed to
        // Phone.place.
        Phone.dice(g, 2);
    }

    /** Waits for the human's turn, empties all land and returns plot j's road index. */
    static int emptyPlot(int j)
    {
        Phone.waitForHuman(g);
        int road = g.lands[j][0];
        // Clearing land after the wait undoes the computers' purchases from earlier turns.
        Arrays.fill(g.landStates, 0);
        return road;
    }

    static int price(int j)
    {
        return g.landPrices[g.level][g.lands[j][1]];
    }

    @Test
    public void fireWalksTheRolledCellsOntoEmptyLandWhichTheLeftSoftKeyBuys()
    {
        int road = emptyPlot(0);
        Phone.place(g, 0, road, 3);
        // DOWN takes focus off the dice; Phone.roll's UP brings it back before FIRE.
        Phone.press(Phone.DOWN);
        assertFalse(g.diceFocused);
        int cash = g.cash[0];
        int price = price(0);
        Phone.roll(g);
        assertEquals(road, g.positions[0]);
        // Prompt type 1 is the buy offer; SOFT_LEFT pays the level price and sets state 1.
        Phone.waitFor("the offer", () -> g.promptActive && g.promptType == 1);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(cash - price, g.cash[0]);
        assertEquals(1, g.landStates[road]);
    }

    @Test
    public void ownLandOffersTheNextHouseLevel()
    {
        int road = emptyPlot(1);
        // State 1 is the human's own plot at level 1; accepting the offer raises it to 2 for the
        // same price.
        g.landStates[road] = 1;
        Phone.place(g, 0, road, 3);
        int cash = g.cash[0];
        int price = price(1);
        Phone.roll(g);
        Phone.waitFor("the offer", () -> g.promptActive && g.promptType == 1);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(cash - price, g.cash[0]);
        assertEquals(2, g.landStates[road]);
    }

    @Test
    public void anotherPlayersLandPaysTheTollToItsOwner()
    {
        int road = emptyPlot(2);
        // 10 marks the plot as player 1's, so player 1 gets half the price: a price of 1000 gives
        // a toll of 500.
        g.landStates[road] = 10;
        Phone.place(g, 0, road, 3);
        int cash = g.cash[0];
        int ownerCash = g.cash[1];
        int toll = price(2) * 5 / 10;
        Phone.roll(g);
        // Waits for the cash to change, not for a prompt.
        Phone.waitFor("the toll", () -> g.cash[0] != cash);
        assertEquals(cash - toll, g.cash[0]);
        assertEquals(ownerCash + toll, g.cash[1]);
    }

    @Test
    public void specialSquaresDoWhatLandEventSays()
    {
        // Card square: the drawn card (randomInt(5) = 2) is taken with the left soft key and goes
        // beside the card already held.
        Phone.waitForHuman(g);
        Phone.place(g, 0, Phone.square(g, 2), 3);
        g.cardSkipMasks[0] = (byte) (1 << ((g.round % 3 + 1) % 3));
        // Slot 0 already holds card 4, so the drawn card 2 (the fixed 2 % 5) goes into slot 1.
        g.cards[0] = new byte[] { 4, -1, -1, -1, -1 };
        Phone.roll(g);
        Phone.waitFor("the card", () -> g.promptActive && g.promptType == 2);
        Phone.press(Phone.SOFT_LEFT);
        assertArrayEquals(new byte[] { 4, 2, -1, -1, -1 }, g.cards[0]);

        // Random event square: event 2 adds a fifth of the cash.
        Phone.waitForHuman(g);
        Phone.place(g, 0, Phone.square(g, 5), 3);
        int cash = g.cash[0];
        Phone.roll(g);
        Phone.waitFor("the event", () -> g.pendingEvents[4] == 2);
        // Integer division: cash of 1003 gains 1003 * 20 / 100 = 200.
        assertEquals(cash + cash * 20 / 100, g.cash[0]);

        // Rest square: nothing happens and the turn passes.
        Phone.waitForHuman(g);
        int rest = Phone.square(g, 6);
        Phone.place(g, 0, rest, 3);
        int before = g.cash[0];
        Phone.roll(g);
        // The move to player 1 shows that the turn passed with no prompt to answer.
        Phone.waitFor("the next player", () -> g.currentPlayer == 1);
        assertEquals(before, g.cash[0]);
        assertEquals(rest, g.positions[0]);

        // Hospital and jail squares keep the player there three turns.
        Phone.waitForHuman(g);
        // Each level has its own hospital and jail road index.
        Phone.place(g, 0, g.hospitalPositions[g.level], 3);
        Phone.roll(g);
        Phone.waitFor("the hospital", () -> g.hospitalTurns[0] == 3);
        // The piece stays on the square whose map code is 4.
        assertEquals(4, g.mapGrid[g.roadPath[g.positions[0]][0]][g.roadPath[g.positions[0]][1]]);
        // Cleared by hand so later turns are not held.
        g.hospitalTurns[0] = 0;
        Phone.waitForHuman(g);
        Phone.place(g, 0, g.jailPositions[g.level], 3);
        Phone.roll(g);
        Phone.waitFor("the jail", () -> g.jailTurns[0] == 3);
        assertTrue(g.waiting);
        g.jailTurns[0] = 0;
    }
}
