/*
 * Drives the bottom-bar screens of one shared game with simulated key presses: the stock market,
 * the card menu and the player info screen. startGame reaches the human's turn once for the whole
 * class. Each test therefore starts from the state the previous one left, and the tests reset the
 * fields they change, such as marketClosed and bankruptMask. waitForStockState polls because the
 * refusal notices go back to another stock state without a key press.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardScreensTest
{
    /**
     * Set once in startGame and shared by every test.
     */
    static PropertyTradeScreen g;

    @BeforeClass
    public static void startGame()
    {
        Phone.startToMenu();
        g = Phone.newGame();
        // Keeps land and market events from coming up in later rounds, where they would change
        // cash and screens between the asserts.
        Phone.noEvents(g);
    }

    static void waitForStockState(int state)
    {
        // Polls until Phone.waitFor's time limit, because states 4 and 6 pass back to 1 or 2 on
        // their own.
        Phone.waitFor("stock screen " + state, () -> g.stockState == state);
    }

    @Test
    public void stockMarketBuysAndSellsAndRefusesWhatCashOrSharesDoNotCover()
    {
        // The market must be open for the list to take input; a closed market also shows mode 6
        // but returns by itself, as checked at the end.
        g.marketClosed = false;
        Phone.openBar(g, 0);
        assertEquals(6, g.mode);
        // UP gives 5 and three DOWN presses give 2 (5, 0, 1, 2), so the cursor wraps over six
        // stocks.
        Phone.press(Phone.UP);
        assertEquals(5, PropertyTradeScreen.cursor);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, PropertyTradeScreen.cursor);
        // Two FIRE presses on stock 2 reach state 1, the buy amount screen.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(1, g.stockState);
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(10, g.tradeAmount);

        // Too little cash: nothing changes, and the amount screen of stock 2 comes back.
        int price = g.stockPrices[2];
        // One unit short of the cost of 10 shares, the largest cash that still fails; state 4 is
        // the refusal notice.
        g.cash[0] = price * 10 - 1;
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, g.stockState);
        assertEquals(price * 10 - 1, g.cash[0]);
        assertEquals(0, g.stockHoldings[0][2]);
        waitForStockState(1);
        assertEquals(2, g.selectedStock);
        // 5000 covers the 10 shares, so the same key now buys them, and the screen falls back to
        // state 0 by itself.
        g.cash[0] = 5000;
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5000 - price * 10, g.cash[0]);
        assertEquals(10, g.stockHoldings[0][2]);
        waitForStockState(0);

        // Too few shares: nothing changes; then 10 are sold.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(2, g.stockState);
        // UP sets an amount above the 10 held, so state 6 refuses the sale; after it returns to
        // state 2, SOFT_LEFT sells all 10 at the buy price and cash is 5000 again.
        Phone.press(Phone.UP);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(6, g.stockState);
        assertEquals(10, g.stockHoldings[0][2]);
        waitForStockState(2);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, g.stockHoldings[0][2]);
        assertEquals(5000, g.cash[0]);
        waitForStockState(0);
        // The right soft key leaves the market for the board, which is mode 1.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, g.mode);

        // A closed market says so and returns by itself.
        g.marketClosed = true;
        Phone.openBar(g, 0);
        assertEquals(6, g.mode);
        Phone.waitFor("the board", () -> g.mode == 1);
        // Reopened for the tests that run after this one.
        g.marketClosed = false;
    }

    @Test
    public void cardsArePickedAimedAndPlayedOrDropped()
    {
        // Before any card is set, state 0 shows and the board comes back without a key.
        Phone.openBar(g, 1);
        assertEquals(0, g.cardMenuState);
        Phone.waitFor("the board", () -> g.mode == 1);

        // Slot 0 holds card 0 and slot 1 holds card 4; player 1 sleeps, so the target list skips
        // it.
        g.cards[0][0] = 0;
        g.cards[0][1] = 4;
        g.sleepTurns[1] = 1;
        Phone.openBar(g, 1);
        assertEquals(1, g.cardMenuState);
        // RIGHT moves to slot 1 and LEFT back to slot 0, so SOFT_LEFT picks card 0, which needs a
        // target (state 2).
        Phone.press(Phone.RIGHT);
        assertEquals(1, g.cardIndex);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, g.cardMenuState);
        // Player 1 sleeps, so the cursor moves on to player 2.
        Phone.press(Phone.DOWN);
        assertEquals(1, PropertyTradeScreen.cursor);
        // FIRE aims at player 2 and shows prompt 3 on the board; confirming it puts player 2 to
        // sleep for 3 turns and moves card 4 down into slot 0, leaving -1 in slot 1.
        Phone.press(Phone.FIRE);
        assertEquals(1, g.mode);
        assertEquals(3, g.promptType);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, g.sleepTurns[2]);
        assertEquals(4, g.cards[0][0]);
        assertEquals(-1, g.cards[0][1]);

        // The market card needs no target; the right soft key drops the prompt, not the card.
        Phone.openBar(g, 1);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, g.promptType);
        // Closing the prompt keeps card 4 in slot 0.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, g.cards[0][0]);
        Phone.openBar(g, 1);
        // Picking the card and then confirming plays it: slot 0 empties and player 0's stock
        // effect becomes -20.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(-1, g.cards[0][0]);
        assertEquals(-20, g.stockEffect[0]);
    }

    @Test
    public void playerInfoShowsCashWealthPlotsStocksAndCards()
    {
        Phone.waitForHuman(g);
        // Bit 1 marks player 1 bankrupt, so the cursor skips it: DOWN goes from 0 to 2 and UP goes
        // back to 0.
        g.bankruptMask = 2;
        g.stockHoldings[2] = new int[] { 0, 10, 0, 0, 0, 20 };
        // Plot values 100 and 300 both count as player 2's, which gives infoLandCount 2.
        g.landStates[g.lands[0][0]] = 100;
        g.landStates[g.lands[1][0]] = 300;
        g.cards[2][0] = 1;
        Phone.openBar(g, 2);
        assertEquals(8, g.mode);
        Phone.press(Phone.DOWN);
        assertEquals(2, PropertyTradeScreen.cursor);
        Phone.press(Phone.UP);
        assertEquals(0, PropertyTradeScreen.cursor);
        // UP from 0 wraps past the bankrupt player to 2, and FIRE opens player 2's details.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, g.infoState);
        // Wealth is cash plus shares at current prices, 10 of stock 1 and 20 of stock 5; land is
        // not added.
        assertEquals(g.cash[2] + 10 * g.stockPrices[1] + 20 * g.stockPrices[5], g.infoWealth);
        assertEquals(2, g.infoLandCount);
        assertEquals(2, g.infoStockCount);
        assertEquals(1, g.infoCardCount);
        // SOFT_LEFT returns to the list; FIRE then SOFT_RIGHT shows that the right key also leaves
        // the details, and a second SOFT_RIGHT goes back to the board.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, g.infoState);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, g.infoState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, g.mode);
        g.bankruptMask = 0;
    }
}
