/*
 * Plays one round of computer turns from a fixed start and checks their trades, walks, purchase
 * and toll. Fixed draws make each choice predictable, and Phone.place sets positions so that each
 * walk of 2 ends on a chosen plot.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ComputerTurnsTest
{
    @Test
    public void computerPlayersTradeWalkBuyAndPayThenTheTurnComesBack()
    {
        Phone.startToMenu();
        PropertyTradeScreen g = Phone.newGame();
        // randomInt(n) is 1 % n: computers buy stock 1 twice, 11 shares each time, and walk 2.
        Phone.dice(g, 1);
        Phone.noEvents(g);
        Arrays.fill(g.landStates, 0);
        int bought = g.lands[0][0];
        int owned = g.lands[3][0];
        // State 1 marks the human's plot, so player 2 pays player 0 half the plot's level 0 price.
        g.landStates[owned] = 1;
        Phone.place(g, 0, Phone.square(g, 6), 2);
        Phone.place(g, 1, bought, 2);
        Phone.place(g, 2, owned, 2);
        int[] cash = g.cash.clone();
        int toll = g.landPrices[0][g.lands[3][1]] * 5 / 10;
        int share = g.stockPrices[1];
        Phone.roll(g);

        Phone.waitForHuman(g);
        assertEquals(1, g.round);
        // 22 shares come from two buys of 11.
        assertEquals(22, g.stockHoldings[1][1]);
        assertEquals(22, g.stockHoldings[2][1]);
        assertEquals(bought, g.positions[1]);
        assertEquals(owned, g.positions[2]);
        assertEquals(10, g.landStates[bought]);
        assertEquals(cash[0] + toll, g.cash[0]);
        assertEquals(cash[2] - toll - 22 * share, g.cash[2]);
    }
}
