/*
 * Checks the game rules by driving a PropertyTradeScreen board directly instead of through key
 * presses. The rules covered are the board layout of each scene, tolls, buying and building,
 * bankruptcy, random cash events, timed land and stock effects, cards, the computer's card choice,
 * and saving and loading. Each test builds a fresh board with Phone.board(scene, players) and sets
 * its fields by hand. It then calls the screen's methods by name through Phone.call. Where a test
 * fixes the dice with Phone.dice, every random pick is known, so each expected value can be worked
 * out by hand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest
{
    /**
     * Runs once before any test, because Phone.board needs the app already started and at its
     * menu.
     */
    @BeforeClass
    public static void startPhone()
    {
        Phone.startToMenu();
    }

    /**
     * Map cell code at column x, row y. The assertions below show that road squares carry codes 1
     * to 6, a land square carries 1, the hospital 4 and the jail 3, and a plot carries 7 plus its
     * district.
     */
    static int code(PropertyTradeScreen g, int x, int y)
    {
        return g.mapGrid[x][y];
    }

    @Test
    public void everySceneHasAClosedRoadWithItsSquaresAndPlots()
    {
        // Checks the layout of all five scenes, each with three players.
        for (int level = 0; level < 5; level++)
        {
            PropertyTradeScreen g = Phone.board(level, 3);
            int n = g.roadPath.length;
            assertTrue(n >= 43 && n > g.hospitalPositions[level] && n > g.jailPositions[level]);
            boolean[] codes = new boolean[7];
            for (int i = 0; i < n; i++)
            {
                byte[] a = g.roadPath[i], b = g.roadPath[(i + 1) % n];
                // Each road square and the one after it differ by one step in exactly one
                // coordinate. The (i + 1) % n index also checks the last square against the first,
                // so the road must form a closed loop.
                assertEquals(1, Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]));
                codes[code(g, a[0], a[1])] = true;
            }
            for (int c = 1; c < 7; c++)
            {
                assertTrue("scene " + level + " code " + c, codes[c]);
            }
            byte[] hospital = g.roadPath[g.hospitalPositions[level]], jail = g.roadPath[g.jailPositions[level]];
            assertEquals(4, code(g, hospital[0], hospital[1]));
            assertEquals(3, code(g, jail[0], jail[1]));

            // A scene may use fewer plots than it has names for. Every plot is either a back land
            // or a front land, never both or neither.
            assertTrue(g.lands.length <= g.landNames[level].length);
            assertEquals(g.lands.length, g.backLands.length + g.frontLands.length);
            boolean[] districts = new boolean[5];
            for (int j = 0; j < g.lands.length; j++)
            {
                // Plots are held in strictly rising road order. The toll test depends on this
                // order to find neighbouring plots.
                assertTrue(j == 0 || g.lands[j][0] > g.lands[j - 1][0]);
                byte[] road = g.roadPath[g.lands[j][0]], plot = g.landPositions[j];
                assertEquals(1, code(g, road[0], road[1]));
                // Each plot sits one step off its own road square.
                assertEquals(1, Math.abs(road[0] - plot[0]) + Math.abs(road[1] - plot[1]));
                assertEquals(7 + g.lands[j][1], code(g, plot[0], plot[1]));
                districts[g.lands[j][1]] = true;
            }
            // Each of the five districts, 0 to 4, must have at least one plot.
            for (boolean district : districts)
            {
                assertTrue(district);
            }
        }
    }

    @Test
    public void tollAddsTheSameOwnersPlotsInTheUnbrokenRunOnly()
    {
        PropertyTradeScreen g = Phone.board(0, 3);
        int j = 1;
        // Finds the first plot j that has a gap on the road before it and is followed by two plots
        // on the next two road squares. This gives a run of three adjacent plots, j to j+2, plus
        // plot j-1, which is set apart by the gap.
        while (!(g.lands[j - 1][0] < g.lands[j][0] - 1 && g.lands[j + 1][0] == g.lands[j][0] + 1 && g.lands[j + 2][0] == g.lands[j][0] + 2))
        {
            j++;
        }
        int[] price = new int[4];
        for (int k = 0; k < 4; k++)
        {
            price[k] = g.landPrices[0][g.lands[j - 1 + k][1]];
        }
        // As the later assertions show, a land state's digit place marks its owner and the digit's
        // value marks its building level. Here 40, 10, 20 and 30 all belong to one player, at
        // levels 4, 1, 2 and 3.
        g.landStates[g.lands[j - 1][0]] = 40;
        g.landStates[g.lands[j][0]] = 10;
        g.landStates[g.lands[j + 1][0]] = 20;
        g.landStates[g.lands[j + 2][0]] = 30;
        int middle = g.lands[j + 1][0];
        // The toll on the middle plot sums the whole unbroken run at 0.5, 0.8 and 1.7 of each
        // plot's price for levels 1, 2 and 3. The level 4 plot before the gap adds nothing. For
        // example, prices 1000, 1000 and 1000 give 500 + 800 + 1700 = 3000.
        assertEquals(price[1] * 5 / 10 + price[2] * 8 / 10 + price[3] * 17 / 10, Phone.call(g, "calcToll", middle));
        // State 300 belongs to another player, so the third plot drops out and the toll falls to
        // price[1] * 0.5 + price[2] * 0.8.
        g.landStates[g.lands[j + 2][0]] = 300;
        assertEquals(price[1] * 5 / 10 + price[2] * 8 / 10, Phone.call(g, "calcToll", middle));
    }

    @Test
    public void buyingAndBuildingChargeEachLevelsPriceUpToLevel5()
    {
        PropertyTradeScreen g = Phone.board(0, 3);
        int road = g.lands[0][0];
        int p = g.landPrices[0][g.lands[0][1]];
        g.currentPlayer = 1;
        g.positions[1] = (byte) road;
        g.cash[1] = 100000;
        // The cost of the step to each level: buying is p, then building costs p, 2.3p, 4.2p and
        // 6.4p. With p = 1000, the five steps cost 1000, 1000, 2300, 4200 and 6400.
        int[] cost = { p, p, p * 23 / 10, p * 42 / 10, p * 64 / 10 };
        // checkInvestment answers 0 for land nobody owns yet and 1 for the owner's own land below
        // level 5.
        int[] answer = { 0, 1, 1, 1, 1 };
        for (int level = 0; level < 5; level++)
        {
            assertEquals(answer[level], Phone.call(g, "checkInvestment"));
            int cash = g.cash[1];
            Phone.call(g, "buyOrBuild");
            assertEquals(cash - cost[level], g.cash[1]);
            assertEquals((level + 1) * 10, g.landStates[road]);
        }
        // At state 50 (level 5) the answer is 3, and nothing more can be built.
        assertEquals(3, Phone.call(g, "checkInvestment"));

        g.landStates[road] = 40;
        g.cash[1] = p * 64 / 10 - 1;
        // Cash one short of the 6.4p step from level 4 gives -1.
        assertEquals(-1, Phone.call(g, "checkInvestment"));

        // Ownerless land costs 6.4x and keeps its level under the buyer.
        g.landStates[road] = 3000000;
        // One coin short of 6.4p is still not enough to buy the ownerless land.
        assertNotEquals(2, Phone.call(g, "checkInvestment"));
        g.cash[1] = p * 64 / 10;
        assertEquals(2, Phone.call(g, "checkInvestment"));
        Phone.call(g, "buyOrBuild");
        assertEquals(0, g.cash[1]);
        // The buyer now owns the land and keeps its level 3.
        assertEquals(30, g.landStates[road]);
    }

    @Test
    public void bankruptcyTurnsOnlyThatPlayersLandOwnerless()
    {
        PropertyTradeScreen g = Phone.board(0, 3);
        int mine = g.lands[0][0], first = g.lands[1][0], second = g.lands[2][0], empty = g.lands[3][0];
        // State 1 is player 0's land at level 1. It is left alone, as is state 300, which belongs
        // to player 2.
        g.landStates[mine] = 1;
        g.landStates[first] = 20;
        g.landStates[second] = 300;
        g.declareBankruptcy(1);
        assertEquals(1, g.landStates[mine]);
        // Player 1's level-2 land (20) becomes ownerless at the same level (2000000).
        assertEquals(2000000, g.landStates[first]);
        assertEquals(300, g.landStates[second]);
        assertEquals(0, g.landStates[empty]);
        g.declareBankruptcy(2);
        assertEquals(2000000, g.landStates[first]);
        // Player 2's level-3 land (300) becomes 3000000, and the land made ownerless earlier stays
        // as it was.
        assertEquals(3000000, g.landStates[second]);
    }

    @Test
    public void cashEventsTakeOrGiveTheirShareAndTheWholeOfSmallCash()
    {
        PropertyTradeScreen g = Phone.board(0, 3);
        Phone.Dice dice = Phone.dice(g, 0);
        // randomInt(5) picks the event; event 0 loses randomInt(6) + 10 = 10 percent.
        int[] after = { 7200, 6400, 9600, 5600, 9200 };
        for (int event = 0; event < 5; event++)
        {
            dice.fixed = event;
            g.cash[0] = 8000;
            Phone.call(g, "handleRandomEvent");
            assertEquals(after[event], g.cash[0]);
        }
        // By the end of the loop, one of the events has put player 0 in hospital for three turns
        // and on the hospital square.
        assertEquals(3, g.hospitalTurns[0]);
        assertEquals(g.hospitalPositions[0], g.positions[0]);

        dice.fixed = 0;
        // With only 4 in cash, event 0 takes all of it, leaving 0 rather than a negative balance.
        g.cash[0] = 4;
        Phone.call(g, "handleRandomEvent");
        assertEquals(0, g.cash[0]);
        dice.fixed = 2;
        // With 3 in cash, event 2 adds 3, doubling it to 6.
        g.cash[0] = 3;
        Phone.call(g, "handleRandomEvent");
        assertEquals(6, g.cash[0]);
    }

    @Test
    public void aLandRiseEndsAfterTwoOfItsPlayersTurns()
    {
        PropertyTradeScreen g = Phone.board(0, 3);
        Phone.dice(g, 3);
        Phone.noEvents(g);
        g.currentPlayer = 1;
        int price = g.landPrices[0][3];
        // With the dice fixed at 3, this land event raises district 3's price by 20 percent. For
        // example, 1000 becomes 1200.
        Phone.call(g, "applyLandEvent", 2);
        int raised = price + price * 20 / 100;
        assertEquals(raised, g.landPrices[0][3]);
        for (int turn = 0; turn < 3; turn++)
        {
            // With three players, three turns bring play back round to player 1.
            g.nextTurn();
        }
        assertEquals(1, g.currentPlayer);
        // The rise survives player 1's first turn after it started.
        assertEquals(raised, g.landPrices[0][3]);
        for (int turn = 0; turn < 3; turn++)
        {
            g.nextTurn();
        }
        // After player 1's second turn the rise is undone by dividing by 1.2, so 1200 goes back to
        // 1000. A landEffect of -1 marks that no land effect is running.
        assertEquals(raised * 100 / 120, g.landPrices[0][3]);
        assertEquals(-1, g.landEffect[0]);
    }

    @Test
    public void stockEffectsOfBankruptPlayersStillEnd()
    {
        PropertyTradeScreen g = Phone.board(0, 4);
        Phone.noEvents(g);
        // Player 1 plays the falling-market card, then goes bankrupt.
        g.currentPlayer = 1;
        g.cards[1][0] = 4;
        Phone.call(g, "useCard", 1, 0, 0);
        int[] fallen = g.stockPrices.clone();
        // Negative cash together with bit 1 of bankruptMask marks player 1 as bankrupt.
        g.cash[1] = -1;
        g.bankruptMask = 2;
        g.currentPlayer = 0;
        // Player 0's turn passes over bankrupt player 1 to player 2, yet player 1's fall still
        // ends there. Each price is divided by 0.8, capped at its maximum, and stockEffect[0]
        // becomes -1.
        g.nextTurn();
        assertEquals(2, g.currentPlayer);
        assertEquals(-1, g.stockEffect[0]);
        for (int i = 0; i < 6; i++)
        {
            assertEquals(Math.min(g.maxStockPrices[i], fallen[i] * 100 / 80), g.stockPrices[i]);
        }

        // Player 2 closes the market, then goes bankrupt: it opens again on 2's turn.
        Phone.call(g, "applyMarketEvent", 0);
        assertTrue(g.marketClosed);
        g.cash[2] = -1;
        // Bit 2 of the mask now marks player 2 as bankrupt too.
        g.bankruptMask |= 4;
        g.nextTurn();
        g.nextTurn();
        // Two turns move play from player 2 to 3 and then to 0, and the market is still closed.
        assertTrue(g.marketClosed);
        // From player 0, play skips both bankrupt players to reach player 3. Passing player 2's
        // turn reopens the market.
        g.nextTurn();
        assertEquals(3, g.currentPlayer);
        assertFalse(g.marketClosed);
        assertEquals(-1, g.stockEffect[0]);
    }

    @Test
    public void eachCardDoesItsWorkAndLeavesTheHand()
    {
        PropertyTradeScreen g = Phone.board(1, 4);
        g.cards[0] = new byte[] { 0, 1, 2, 3, 4 };
        // useCard plays hand slot 0 at the player given as the second argument and shifts the rest
        // of the hand left. It returns 1 for a card aimed at a player. Card 0 makes the target
        // sleep for three turns.
        assertEquals(1, Phone.call(g, "useCard", 0, 1, 0));
        assertEquals(3, g.sleepTurns[1]);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, -1 }, g.cards[0]);
        // Card 1 jails the target for three turns on the scene's jail square.
        assertEquals(1, Phone.call(g, "useCard", 0, 2, 0));
        assertEquals(3, g.jailTurns[2]);
        assertEquals(g.jailPositions[1], g.positions[2]);
        // Card 2 sends the target to the hospital square for three turns.
        assertEquals(1, Phone.call(g, "useCard", 0, 3, 0));
        assertEquals(3, g.hospitalTurns[3]);
        assertEquals(g.hospitalPositions[1], g.positions[3]);

        // Market cards move every price 20%, within the price limits, and record the real change.
        g.stockPrices = new int[] { 90, 100, 100, 130, 160, 200 };
        // Market cards return 2. The rise lifts 90 to 108, but the cap holds it at 100, so
        // stockChanges[0] records the real change: 10 of 90 rounds down to 11 percent.
        assertEquals(2, Phone.call(g, "useCard", 0, 0, 0));
        assertArrayEquals(new int[] { 100, 120, 120, 150, 180, 240 }, g.stockPrices);
        assertEquals(11, g.stockChanges[0]);
        assertArrayEquals(new int[] { 20, 0 }, g.stockEffect);
        assertEquals(2, Phone.call(g, "useCard", 0, 0, 0));
        // The fall takes 180 to 144, but the floor holds it at 150. That is a 30 of 180 drop,
        // which truncates to -16 percent.
        assertArrayEquals(new int[] { 80, 96, 96, 120, 150, 192 }, g.stockPrices);
        assertEquals(-16, g.stockChanges[4]);
        assertArrayEquals(new int[] { -20, 0 }, g.stockEffect);
        // After the two market cards, every slot holds -1, meaning empty.
        assertArrayEquals(new byte[] { -1, -1, -1, -1, -1 }, g.cards[0]);
    }

    @Test
    public void computerCardsTargetOnlyAnotherPlayerStillInPlay()
    {
        PropertyTradeScreen g = Phone.board(0, 4);
        Phone.Dice dice = Phone.dice(g, 2);
        g.currentPlayer = 1;
        // randomInt(4) = 2: player 2 is the target while it is in play.
        g.cards[1][0] = 0;
        // playAiCard plays the computer player's card at the target its random pick gives. It
        // returns 1 when the card goes to a player.
        assertEquals(1, Phone.call(g, "playAiCard"));
        assertEquals(3, g.sleepTurns[2]);
        g.cards[1][0] = 1;
        // A sleeping target gets no card, and -1 means nothing was played.
        assertEquals(-1, Phone.call(g, "playAiCard"));
        g.sleepTurns[2] = 0;
        // A bankrupt target also gets no card.
        g.cash[2] = -1;
        assertEquals(-1, Phone.call(g, "playAiCard"));
        // randomInt(4) = 1 is the player itself.
        dice.fixed = 5;
        g.cash[2] = 0;
        assertEquals(-1, Phone.call(g, "playAiCard"));
        assertEquals(1, g.cards[1][0]);
        // Market cards wait while the market is closed.
        dice.fixed = 2;
        g.cards[1][0] = 3;
        g.marketClosed = true;
        assertEquals(-1, Phone.call(g, "playAiCard"));
        g.marketClosed = false;
        assertEquals(2, Phone.call(g, "playAiCard"));
    }

    @Test
    public void aSavedGameIsRestoredWhole()
    {
        PropertyTradeScreen g = Phone.board(4, 6);
        Phone.noEvents(g);
        for (int p = 0; p < 6; p++)
        {
            // Player 5 has negative cash and bit 5 set, so it is saved as bankrupt. The other
            // players get distinct values so that any mix-up in the restore would show.
            g.cash[p] = p == 5 ? -1 : 1000 * p + 500;
            g.positions[p] = (byte) (80 + p);
            g.stockHoldings[p][p] = 10 + p;
            g.cards[p][0] = (byte) (p % 5);
            g.sleepTurns[p] = (byte) (p == 1 ? 2 : 0);
            g.jailTurns[p] = (byte) (p == 2 ? 1 : 0);
            g.hospitalTurns[p] = (byte) (p == 3 ? 3 : 0);
        }
        for (int j = 0; j < g.lands.length; j++)
        {
            // Every seventh plot is ownerless at level 3, and the rest get states 0 to 40.
            g.landStates[g.lands[j][0]] = j % 7 == 0 ? 3000000 : (j % 5) * 10;
        }
        g.bankruptMask = 1 << 5;
        g.stockEffect = new int[] { -20, 4 };
        g.landEffect = new int[] { 15, 3, 2, 1 };
        g.round = 12;
        Phone.call(g, "saveGameState");

        // The restored board starts as scene 0 with three players. Its level and player count must
        // therefore come from the saved game.
        PropertyTradeScreen restored = Phone.board(0, 3);
        restored.loadGameState();
        assertEquals(4, restored.level);
        assertEquals(6, restored.playerCount);
        assertArrayEquals(g.cash, restored.cash);
        assertArrayEquals(g.positions, restored.positions);
        assertArrayEquals(g.stockHoldings, restored.stockHoldings);
        assertArrayEquals(g.stockPrices, restored.stockPrices);
        assertArrayEquals(g.stockChanges, restored.stockChanges);
        assertArrayEquals(g.cards, restored.cards);
        assertArrayEquals(g.sleepTurns, restored.sleepTurns);
        assertArrayEquals(g.jailTurns, restored.jailTurns);
        assertArrayEquals(g.hospitalTurns, restored.hospitalTurns);
        assertArrayEquals(g.characterIds, restored.characterIds);
        assertArrayEquals(g.cardSkipMasks, restored.cardSkipMasks);
        assertArrayEquals(g.landStates, restored.landStates);
        assertArrayEquals(g.stockEffect, restored.stockEffect);
        assertArrayEquals(g.landEffect, restored.landEffect);
        assertEquals(g.bankruptMask, restored.bankruptMask);
        assertEquals(g.landEventSlot, restored.landEventSlot);
        // Play goes on with the human's next turn.
        assertEquals(0, restored.currentPlayer);
        // The round is saved before it advances, so loading goes on with round 13 from player 0.
        assertEquals(13, restored.round);
    }
}
