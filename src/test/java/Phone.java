import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator without a window, in this JVM, and presses keys behind
 * GameCanvas's key check by setting its keysPressed bits as keyPressed does.
 */
final class Phone
{
    /**
     * These are the keysPressed bits that keyPressed sets, and press writes one of them.
     */
    static final int UP = 1 << 12, DOWN = 1 << 13, LEFT = 1 << 14, RIGHT = 1 << 15;
    static final int SOFT_LEFT = 1 << 16, SOFT_RIGHT = 1 << 17, FIRE = 1 << 18;

    static void start()
    {
        // The emulator runs on its own thread so the test can go on. The system class loader makes
        // the MIDlet's classes the ones the test sees, so their static fields are shared.
        new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "GameMIDlet" })).start();
        waitFor("the canvas", () -> GameMIDlet.gameCanvas != null);
    }

    static void startToMenu()
    {
        start();
        waitForMenu();
    }

    static void waitForMenu()
    {
        // inputEnabled is needed too, because press waits on it before any key.
        waitFor("the main menu", () -> scene() instanceof MenuScreen && GameCanvas.inputEnabled);
    }

    static Object scene()
    {
        return get(GameCanvas.class, null, "scene");
    }

    static PropertyTradeScreen game()
    {
        // Waits out the transition so that keys reach the new scene.
        waitFor("scene 3", () -> scene() instanceof PropertyTradeScreen && !GameCanvas.transitionActive);
        return (PropertyTradeScreen) scene();
    }

    static void press(int key)
    {
        waitFor("input", () -> GameCanvas.inputEnabled && !GameCanvas.transitionActive);
        set(GameCanvas.class, null, "keysPressed", key);
        // The canvas clears keysPressed when it takes the key. The wait for the next frame then
        // lets that frame's update finish before the caller checks any state.
        waitFor("the key to be latched", () -> (Integer) get(GameCanvas.class, null, "keysPressed") == 0);
        int frame = GameCanvas.frameCount;
        // Also ends when the canvas is gone, as it is after exit.
        waitFor("the next frame", () -> GameCanvas.frameCount != frame || GameMIDlet.gameCanvas == null);
    }

    /** Moves the main menu to item col: 0 start, 1 continue, 2 sound, 3 help, 4 about, 5 exit. */
    static void select(Object menu, int col)
    {
        // Only RIGHT is pressed. Six presses cover a full wrap over the six items, so needing more
        // means the menu is stuck.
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
        // option1 below 3 means the purchase is not done; it becomes 3 once payment succeeds.
        if (GameCanvas.option1 < 3)
        {
            set(Loader.class, GameCanvas.helper, "reply", 11);
            press(SOFT_LEFT);
            waitFor("payment", () -> (Boolean) get(MenuScreen.class, menu, "payDone"));
            set(Loader.class, GameCanvas.helper, "reply", 12);
            press(FIRE);
        }
        return game();
    }

    /** From the main menu: character 0, scene 0, three players; returns once the human may roll. */
    static PropertyTradeScreen newGame()
    {
        PropertyTradeScreen g = enterGame();
        // The three FIREs take the default character, scene and player count.
        press(FIRE);
        press(FIRE);
        press(FIRE);
        waitForHuman(g);
        return g;
    }

    static void waitForHuman(PropertyTradeScreen g)
    {
        // All four must hold before a key reaches the human's turn.
        waitFor("the human's turn", () -> g.mode == 1 && g.currentPlayer == 0 && !g.waiting && !g.promptActive);
    }

    /** A Random whose nextInt gives fixed while that is 0 or more, so randomInt(n) is fixed % n. */
    static final class Dice extends Random
    {
        /**
         * volatile because the test thread sets it while the game thread draws.
         */
        volatile int fixed = -1;

        public int nextInt()
        {
            // Only nextInt() is overridden, so draws through other Random methods stay random.
            return fixed >= 0 ? fixed : super.nextInt();
        }
    }

    /** Every random draw of g gives fixed from now on: each roll walks fixed + 1 cells. */
    static Dice dice(PropertyTradeScreen g, int fixed)
    {
        Dice dice = new Dice();
        dice.fixed = fixed;
        g.random = dice;
        return dice;
    }

    /** Stops the land and market events of nextTurn from coming up in the next rounds. */
    static void noEvents(PropertyTradeScreen g)
    {
        g.landEventSlot = 7;
        g.marketEventSlot = 7;
    }

    /** Road index of the first square with the given map code. */
    static int square(PropertyTradeScreen g, int code)
    {
        for (int i = 0; i < g.roadPath.length; i++)
        {
            if (g.mapGrid[g.roadPath[i][0]][g.roadPath[i][1]] == code)
            {
                return i;
            }
        }
        throw new AssertionError("no square " + code);
    }

    /** Places player p so that a walk of steps cells ends on road index target. */
    static void place(PropertyTradeScreen g, int p, int target, int steps)
    {
        // The road length is added before % so that a target below steps wraps round instead of
        // going negative. With length 40, target 1 and 3 steps, the start is 38.
        g.positions[p] = (byte) ((target - steps + g.roadPath.length) % g.roadPath.length);
    }

    /** The human rolls: up focuses the dice, FIRE rolls; waits for the piece to stop. */
    static void roll(PropertyTradeScreen g)
    {
        press(UP);
        press(FIRE);
        waitFor("the walk", () -> !g.moving);
    }

    /** On the human's turn, opens button k of the bottom bar: 0 stocks, 1 cards, 2 info, 3 pause. */
    static void openBar(PropertyTradeScreen g, int k)
    {
        waitForHuman(g);
        // DOWN moves focus to the bar, whose first button is 0.
        press(DOWN);
        for (int i = 0; i < k; i++)
        {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Scheduled actions of a board that are kept instead of run. */
    static final List<TimerTask> tasks = new ArrayList<TimerTask>();

    /**
     * A board of level with players set up as the player count screen does, outside the running
     * MIDlet; its timer keeps the scheduled actions in tasks. Player 0 is to move.
     */
    static PropertyTradeScreen board(int level, int players)
    {
        PropertyTradeScreen g = new PropertyTradeScreen();
        g.level = level;
        g.playerCount = players;
        call(g, "initPlayers");
        call(g, "randomizeChars", 0);
        call(g, "loadMapData");
        g.currentPlayer = 0;
        // A daemon timer does not hold the JVM open. Only this overload of schedule is kept; tests
        // run the tasks themselves.
        g.timer = new Timer(true)
        {
            public void schedule(TimerTask task, long delay)
            {
                tasks.add(task);
            }
        };
        return g;
    }

    static Object call(Object owner, String name, Object... args)
    {
        for (Method m : owner.getClass().getDeclaredMethods())
        {
            // Methods are matched by name and argument count only, and the first match is called.
            if (m.getName().equals(name) && m.getParameterCount() == args.length)
            {
                try
                {
                    m.setAccessible(true);
                    return m.invoke(owner, args);
                }
                catch (ReflectiveOperationException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        // A 90-second limit on each wait turns a hang into a failed test.
        long end = System.currentTimeMillis() + 90000;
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
            // A null owner reads a static field.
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
