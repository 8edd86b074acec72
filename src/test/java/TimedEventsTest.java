import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TimedEventsTest
{
    @Test
    public void eventsComeOnTheirRoundsAndJailTurnsCountDown()
    {
        Phone.startToMenu();
        PropertyTradeScreen g = Phone.newGame();
        Phone.dice(g, 2);
        // No effect of round 0's events is left running.
        Arrays.fill(g.landEffect, -1);
        Arrays.fill(g.stockEffect, -1);
        int[] land = g.landPrices[0].clone();
        int[] stocks = g.stockPrices.clone();
        // Land and market events fall to the human in round 34, inflation in round 35.
        g.round = 33;
        // A slot is the round modulo 5 (or 6 for the market), shifted left by 3, plus the player.
        // 34 % 5 = 4 gives 32 + 0, the human.
        g.landEventSlot = (34 % 5 << 3) + 0;
        g.marketEventSlot = (34 % 6 << 3) + 0;
        Phone.place(g, 0, g.jailPositions[g.level], 3);
        Phone.roll(g);
        Phone.waitFor("the jail", () -> g.jailTurns[0] == 3);
        int jail = g.positions[0];

        // Round 34: district 2 rises 20% for two of the human's turns; stocks drift 2% on the
        // human's turn, then fall 22%.
        Phone.waitFor("round 34's events", () -> g.round == 34 && g.stockEffect[0] == -22);
        assertEquals(2, g.jailTurns[0]);
        assertEquals(land[2] + land[2] * 20 / 100, g.landPrices[0][2]);
        assertEquals(20, g.landEffect[0]);
        for (int i = 0; i < 6; i++)
        {
            int drifted = Math.min(g.maxStockPrices[i], stocks[i] + stocks[i] * 2 / 100);
            // The 2% drift applies first and is held at the maximum, then the 22% fall is held at
            // the minimum.
            assertEquals(Math.max(g.minStockPrices[i], drifted - drifted * 22 / 100), g.stockPrices[i]);
        }

        // Round 35: the stock fall ends on the human's turn, then inflation raises land by half.
        int raised = g.landPrices[0][2];
        // Inflation adds half, rounded down: 1001 becomes 1501.
        Phone.waitFor("round 35's inflation", () -> g.round == 35 && g.landPrices[0][0] == land[0] + (land[0] >> 1));
        assertEquals(-1, g.stockEffect[0]);
        assertEquals(1, g.jailTurns[0]);
        assertEquals(raised + (raised >> 1), g.landPrices[0][2]);

        // Round 36: the district rise ends.
        Phone.waitFor("round 36", () -> g.round == 36 && g.landEffect[0] == -1);
        // Only the 20% is taken back, so the inflation stays in the price.
        assertEquals((raised + (raised >> 1)) * 100 / 120, g.landPrices[0][2]);
        assertEquals(0, g.jailTurns[0]);
        assertEquals(jail, g.positions[0]);

        // Round 37: free again.
        Phone.waitForHuman(g);
        assertEquals(37, g.round);
    }
}
