import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitWritesTheOptionsToRecord1AndDestroysTheMidlet()
    {
        Phone.startToMenu();
        Phone.select(Phone.scene(), 5);
        Phone.press(Phone.FIRE);
        // Both must hold: the canvas is dropped and the run loop has returned.
        Phone.waitFor("the MIDlet to be destroyed", () -> GameMIDlet.gameCanvas == null && gameThread() == null);
        int[] record = { -1, -1, -1, -1 };
        GameCanvas.readRecord(record, 1);
        // Slot 0 holds the music setting (1 is on), written again on exit.
        assertArrayEquals(new int[] { 1, 0, 0, 1 }, record);
    }

    /** The stack of the thread in GameMIDlet.run, or null once that thread has ended. */
    static StackTraceElement[] gameThread()
    {
        // The game thread is found by a GameMIDlet.run frame in its stack.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement frame : stack)
            {
                if (frame.getClassName().equals("GameMIDlet") && frame.getMethodName().equals("run"))
                {
                    return stack;
                }
            }
        }
        return null;
    }

    @Test
    public void thePlatformDestroyingTheMidletEndsTheGameThread() throws Exception
    {
        Phone.startToMenu();
        // Frames three seconds apart, so the platform's destroyApp comes while the thread sleeps; the
        // wait for a new frame lets a shorter sleep begun before the change end first.
        GameMIDlet.frameDelay = 3000;
        int frame = GameCanvas.frameCount;
        Phone.waitFor("the next frame", () -> GameCanvas.frameCount != frame);
        // Frame 0 is the innermost one, so this holds only while run is inside sleep.
        Phone.waitFor("the game thread to sleep", () -> gameThread()[0].getMethodName().equals("sleep"));
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        Phone.waitFor("the game thread to end", () -> gameThread() == null);
        // Ending through destroyApp leaves stopRequested false.
        assertFalse(GameMIDlet.stopRequested);
    }
}
