/*
 * Checks each main menu item on the menu instance kept from startup: the wrap over six items,
 * continue with nothing saved, the sound switch and its record, help paging, and about. Fields are
 * read by reflection, and mode() reads MenuScreen's static mode, which is 0 for the plain menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest
{
    /**
     * Captured once, so the tests can show that Phone.scene() is still this same menu.
     */
    static Object menu;

    @BeforeClass
    public static void startGame()
    {
        Phone.startToMenu();
        menu = Phone.scene();
    }

    static int mode()
    {
        return (Integer) Phone.get(MenuScreen.class, null, "mode");
    }

    @Test
    public void leftAndRightMoveOverTheSixItemsAndWrap()
    {
        Phone.select(menu, 0);
        // LEFT from 0 wraps to 5 and RIGHT from 5 goes back to 0.
        Phone.press(Phone.LEFT);
        assertEquals(5, Phone.get(MenuScreen.class, menu, "selectedCol"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.get(MenuScreen.class, menu, "selectedCol"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get(MenuScreen.class, menu, "selectedCol"));
    }

    @Test
    public void continueWithNoSavedGameSaysSoThenReturns()
    {
        Phone.select(menu, 1);
        Phone.press(Phone.FIRE);
        // Mode 5 is the no-record notice; it returns to mode 0 by itself, on the same menu object.
        Phone.waitFor("no record notice", () -> mode() == 5);
        Phone.waitFor("the main menu", () -> mode() == 0);
        assertTrue(Phone.scene() == menu);
    }

    @Test
    public void soundTurnsMusicOnAndOffAndFireWritesTheSetting()
    {
        Phone.select(menu, 2);
        Phone.press(Phone.FIRE);
        assertEquals(2, mode());
        // On the sound screen DOWN and RIGHT turn music off, and UP and LEFT turn it on.
        Phone.press(Phone.DOWN);
        assertFalse(GameCanvas.musicEnabled);
        assertFalse(GameCanvas.music.isPlaying());
        Phone.press(Phone.UP);
        assertTrue(GameCanvas.musicEnabled);
        assertTrue(GameCanvas.music.isPlaying());
        Phone.press(Phone.RIGHT);
        assertFalse(GameCanvas.musicEnabled);
        Phone.press(Phone.FIRE);
        assertEquals(0, mode());
        // FIRE writes the setting to field 0 of record 1: 0 for off, 1 for on. The -1 fill shows
        // that the read replaced it.
        int[] record = { -1, -1, -1, -1 };
        GameCanvas.readRecord(record, 1);
        assertEquals(0, record[0]);
        Phone.select(menu, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        assertTrue(GameCanvas.music.isPlaying());
        Phone.press(Phone.FIRE);
        GameCanvas.readRecord(record, 1);
        assertEquals(1, record[0]);
    }

    @Test
    public void helpPagesTheTextAndTheRightSoftKeyReturns()
    {
        Phone.select(menu, 3);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, mode());
        ScrollText text = (ScrollText) Phone.get(MenuScreen.class, menu, "textPanel");
        // A single DOWN reaches the last page, lines minus visible lines, which is above 0 only if
        // the text is longer than one page.
        Phone.press(Phone.DOWN);
        assertEquals(text.lines.length - text.visibleLines, text.firstLine);
        assertTrue(text.firstLine > 0);
        Phone.press(Phone.UP);
        assertEquals(0, text.firstLine);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, mode());

        // Two '|' in a row give an empty line, which paints as a blank line.
        ScrollText blank = new ScrollText(5, 52, 234, 260, 0x000000, 0xFF000000, 0x202020, 0, false);
        blank.setText("^a||b");
        blank.paint(Image.createImage(240, 320).getGraphics());
        assertEquals("", blank.lines[1]);
    }

    @Test
    public void aboutShowsTheServiceTextAndTheRightSoftKeyReturns()
    {
        Phone.select(menu, 4);
        Phone.press(Phone.FIRE);
        assertEquals(4, mode());
        assertTrue(((String[]) Phone.get(MenuScreen.class, menu, "serviceText"))[0].startsWith("客服电话"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, mode());
    }
}
