/*
 * Checks the purchase step in front of a new game. A failed payment leaves option1 at 0 and the
 * menu unchanged. A successful one counts three messages into option1 and opens the game scene,
 * and after that start skips the prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest
{
    static boolean flag(Object menu, String name)
    {
        return (Boolean) Phone.get(MenuScreen.class, menu, name);
    }

    @Test
    public void startAsksForPaymentUntilThreeMessagesAreSentThenOpensScene3()
    {
        Phone.startToMenu();
        Object menu = Phone.scene();
        Phone.select(menu, 0);
        Phone.press(Phone.FIRE);
        assertTrue(flag(menu, "payPrompt"));

        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the failed payment", () -> flag(menu, "payFailed") && !flag(menu, "paying"));
        assertFalse(flag(menu, "payDone"));
        assertEquals(0, GameCanvas.option1);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(flag(menu, "payPrompt"));
        assertTrue(Phone.scene() == menu);

        Phone.press(Phone.FIRE);
        // With reply 11 each send succeeds, which takes option1 to 3.
        Phone.set(Loader.class, GameCanvas.helper, "reply", 11);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("three messages sent", () -> flag(menu, "payDone"));
        assertEquals(3, GameCanvas.option1);
        Phone.press(Phone.UP);
        Phone.game();

        // Bought once, start opens scene 3 at once.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForMenu();
        Object next = Phone.scene();
        Phone.select(next, 0);
        Phone.press(Phone.FIRE);
        assertFalse(flag(next, "payPrompt"));
        Phone.game();
    }
}
