import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitWritesTheOptionsToRecord1AndDestroysTheMidlet()
    {
        Phone.startToMenu();
        Phone.select(Phone.scene(), 5);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to be destroyed", () -> GameMIDlet.gameCanvas == null);
        int[] record = { -1, -1, -1, -1 };
        GameCanvas.readRecord(record, 1);
        assertArrayEquals(new int[] { 1, 0, 0, 1 }, record);
    }
}
