import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator without a window, in this JVM, and presses keys behind
 * GameCanvas's key check by setting its keysPressed bits as keyPressed does.
 */
final class Phone
{
    static final int UP = 1 << 12, DOWN = 1 << 13, LEFT = 1 << 14, RIGHT = 1 << 15;
    static final int SOFT_LEFT = 1 << 16, SOFT_RIGHT = 1 << 17, FIRE = 1 << 18;

    static void start()
    {
        new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "GameMIDlet" })).start();
        waitFor("the canvas", () -> GameMIDlet.gameCanvas != null);
    }

    static void startToMenu()
    {
        start();
        waitFor("the main menu", () -> scene() instanceof MenuScreen && GameCanvas.inputEnabled);
    }

    static Object scene()
    {
        return get(GameCanvas.class, null, "scene");
    }

    static PropertyTradeScreen game()
    {
        waitFor("scene 3", () -> scene() instanceof PropertyTradeScreen);
        return (PropertyTradeScreen) scene();
    }

    static void press(int key)
    {
        waitFor("input", () -> GameCanvas.inputEnabled && !GameCanvas.transitionActive);
        set(GameCanvas.class, null, "keysPressed", key);
        waitFor("the key to be latched", () -> (Integer) get(GameCanvas.class, null, "keysPressed") == 0);
        int frame = GameCanvas.frameCount;
        waitFor("the next frame", () -> GameCanvas.frameCount != frame || GameMIDlet.gameCanvas == null);
    }

    /** Moves the main menu to item col: 0 start, 1 continue, 2 sound, 3 help, 4 about, 5 exit. */
    static void select(Object menu, int col)
    {
        for (int i = 0; (Integer) get(MenuScreen.class, menu, "selectedCol") != col; i++)
        {
            if (i == 6)
            {
                fail("the main menu does not move");
            }
            press(RIGHT);
        }
    }

    /** From the main menu, passes the purchase prompt by having the billing stand-in answer sent. */
    static PropertyTradeScreen enterGame()
    {
        Object menu = scene();
        select(menu, 0);
        press(FIRE);
        if (GameCanvas.option1 < 3)
        {
            set(Loader.class, GameCanvas.helper, "reply", 11);
            press(SOFT_LEFT);
            waitFor("payment", () -> (Boolean) get(MenuScreen.class, menu, "payDone"));
            press(FIRE);
        }
        return game();
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    static Object get(Class<?> type, Object owner, String name)
    {
        try
        {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    static void set(Class<?> type, Object owner, String name, Object value)
    {
        try
        {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
