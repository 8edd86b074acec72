/*
 * Holds the shared text and number drawing state for the game's graphics: a system font picked by
 * size index, and a sprite sheet of digit glyphs. The static block ranks the three system font
 * sizes by height. setFontIndex loads one of them into font and fontHeight, which measureWidth,
 * wrapText and drawStyledString then use; measureWidth returns 0 until a font is selected.
 * setDigits must run before drawNumber draws anything. Loaders read PNG images and raw byte ranges
 * from the jar.
 */
package app.gfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GfxUtil
{
	/**
	 * Index into fontSizes, where -1 means no font is selected; the static block starts it at -1.
	 */
	private static int fontIndex;
	/**
	 * Font size constants ordered by rendered height, shortest first, as built by
	 * computeFontSizes.
	 */
	private static int[] fontSizes;
	public static SpriteSheet digitSheet;
	/**
	 * Region id of the zero glyph in digitSheet; digit d is drawn from region digitBase + d.
	 */
	private static int digitBase;
	public static int digitSpacing;

	public static int fontHeight;

	public static Font font;

	/**
	 * Ranks the system font sizes by measured height, since a larger size constant need not give a
	 * taller font. Example: heights of 14 for small, 12 for medium and 20 for large give order {1,
	 * 0, 2} and the result {SIZE_MEDIUM, SIZE_SMALL, SIZE_LARGE}.
	 */
	public static final int[] computeFontSizes()
	{
		// --- 0: small / 1: medium / 2: large
		int[] order =
		{ 0, 1, 2 };
		int[] heights = new int[3];
		heights[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		heights[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
		heights[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();

		for (int i = 0; i < 3; i++)
		{
			if (heights[order[0]] > heights[i])
			{
				order[0] = i;
			}
			if (heights[order[2]] < heights[i])
			{
				order[2] = i;
			}
		}
		// The three indices sum to 3, so the middle one is what remains; equal heights can push it
		// out of range, hence the clamps below.
		order[1] = 3 - (order[0]) - (order[2]);

		if (order[1] < 0)
		{
			order[1] = 0;
		}
		if (order[1] > 2)
		{
			order[1] = 2;
		}
		int[] sizes =
		{ Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
		for (int i = 0; i < 3; i++)
		{
			order[i] = sizes[order[i]];
		}
		return order;
	}

	public static final void setFontIndex(int i)
	{
		// Returning on a repeat call avoids fetching the same font again.
		if (i == fontIndex)
		{
			return;
		}
		fontIndex = i;

		if (fontIndex == -1)
		{
			font = null;
			fontHeight = 0;
			return;
		}
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSizes[fontIndex]);
		fontHeight = font.getHeight();

	}

	static
	{
		fontSizes = computeFontSizes();
		fontIndex = -1;
	}

	public static final void setDigits(SpriteSheet ss, int spacing, int first)
	{
		digitBase = first;
		digitSheet = ss;
		digitSpacing = spacing;
		if (GfxUtil.digitSheet != null)
		{
			GfxUtil.digitSheet.getRegionHeight(0);
		}
	}

	public static final int measureWidth(String text)
	{
		if (fontIndex == -1)
		{
			return 0;
		}
		return font.stringWidth(text);
	}

	/**
	 * Splits text into lines no wider than width pixels in the current font; a '|' forces a break
	 * and is not kept. Lines are gathered in a Vector and then copied to an array of exactly count
	 * entries, so empty text gives an empty array.
	 */
	public static final String[] wrapText(String text, int width)
	{
		String[] strings = null;

		int count = 0;

		Vector temp = new Vector();
		int i = 0;
		StringBuffer str = new StringBuffer();
		char c;

		while (i < text.length())
		{
			c = text.charAt(i);
			if (c == '|')
			{
				temp.addElement(str.toString());
				str = new StringBuffer();
				i++;
				count++;
				continue;
			}

			str.append(text.charAt(i));
			int currentWidth = measureWidth(str.toString());
			i++;

			// The last character made the line too wide, so it is dropped and i steps back so that
			// it starts the next line. Example: if only three characters fit, "abcd" gives "abc"
			// and "d".
			if (currentWidth > width)
			{
				str.setLength(str.length() - 1);
				i--;
				temp.addElement(str.toString());
				str = new StringBuffer();
				count++;
			}

			if (i == text.length() && str.length() > 0)
			{
				temp.addElement(str.toString());
				count++;
			}
		}
		strings = new String[count];
		for (i = 0; i < count; i++)
		{
			strings[i] = (String) temp.elementAt(i);
		}
		temp.removeAllElements();
		return strings;
	}

	/**
	 * Draws nb right-aligned in a field of digits cells starting at x; negative values are drawn
	 * as 0. numDigits is found by dividing by 10 until the value reaches zero, so 0 still counts
	 * as one digit.
	 */
	public static final void drawNumber(Graphics g, int nb, int x, int y, int digits, boolean padding)
	{
		if (digitSheet == null)
		{
			return;
		}
		int numDigits = 0;
		if (nb < 0)
		{
			nb = 0;
		}
		int n = nb;
		if (n < 0)
		{
			n = 0;
		}
		do
		{
			n /= 10;
			numDigits++;
		}
		while (n != 0);
		n = nb;
		int dx = digitSheet.getRegionWidth(digitBase) + digitSpacing;
		for (int i = 0; i < numDigits; i++)
		{
			n = nb;
			for (int a = i; a != 0; a--)
			{
				n = n / 10; // shift the wanted digit into the ones place
			}
			// Digit i counts from the ones place and goes into the cell i places from the right
			// edge, each cell being dx pixels wide.
			digitSheet.drawRegionTransformed(g, digitBase + n % 10, x + (digits - 1 - i) * dx, y, Sprite.TRANS_NONE);
		}
		if (padding)
		{
			// Leading cells get the digitBase glyph; for example, 7 with digits 3 shows two of
			// that glyph and then 7.
			int nbPadding = digits - numDigits;
			for (int i = 0; i < nbPadding; i++)
			{
				digitSheet.drawRegionTransformed(g, digitBase, x + i * dx, y, Sprite.TRANS_NONE);
			}
		}
	}

	public static final Image loadImage(String res)
	{
		Image img = null;

		try
		{
			// Read through GfxUtil's class, as loadBytes is, so the game's jar is found from any thread.
			img = Image.createImage(GfxUtil.class.getResourceAsStream("/" + res + ".png"));
		}
		catch (IOException e)
		{
			System.out.println("file:" + res);
		}

		return img;
	}

	public static final void drawOutlinedString(Graphics g, String text, int x, int y, int color, int outlinedPixels)
	{
		if (outlinedPixels != 0)
		{
			int dx, dy;
			int currentPixel = 1;
			dx = x - 1;
			dy = y - 1;
			g.setColor(color);

			// each bit of outlinedPixels selects one offset of the 3x3 neighbourhood, row by row
			do
			{

				if ((currentPixel & outlinedPixels) != 0)
				{
					g.drawString(text, dx, dy, Graphics.TOP | Graphics.LEFT);
				}
				// The offset moves left to right, then down a row, and the method returns after
				// the ninth offset, so only bits 0 to 8 are read.
				if (++dx > x + 1)
				{
					dx = x - 1;
					if (++dy > y + 1)
					{
						return;
					}
				}
			}
			while ((currentPixel <<= 1) != 0);

		}

	}

	/**
	 * Bits 9 to 17 of outlinedPixels pick the offsets drawn in outlineColor first, and bits 0 to 8
	 * pick those drawn in color on top. Example: (0x1EF << 9) | 0x10 outlines all eight neighbours
	 * and draws the text once at (x, y).
	 */
	public static final void drawStyledString(Graphics g, String text, int x, int y, int color, int outlineColor, int outlinedPixels)
	{

		g.setFont(font);
		drawOutlinedString(g, text, x, y, outlineColor, outlinedPixels >> 9);
		drawOutlinedString(g, text, x, y, color, outlinedPixels);
	}

	/**
	 * Draws four lines of 7, 5, 3 and 1 pixels that narrow toward the tip; any other direction
	 * sets the colour but draws nothing.
	 */
	public static final void drawArrow(Graphics g, int x, int y, int direction, int color)
	{
		g.setColor(color);
		for (int i = 0; i < 4; i++)
		{
			switch (direction)
			{
			case 0:
				// down-pointing arrow
				g.drawLine(x - 3 + i, y - 1 + i, x + 3 - i, y - 1 + i);
				break;
			case 1:
				// right-pointing arrow
				g.drawLine(x - 1 + i, y - 3 + i, x - 1 + i, y + 3 - i);
				break;
			case 2:
				// upward-pointing arrow
				g.drawLine(x - 3 + i, y + 1 - i, x + 3 - i, y + 1 - i);
				break;
			case 3:
				// left-pointing arrow
				g.drawLine(x + 1 - i, y - 3 + i, x + 1 - i, y + 3 - i);
				break;

			}
		}

	}

	/**
	 * Skips offset bytes and then reads size bytes one at a time. An IOException, including
	 * running out of data, is printed, and the array comes back with the unread bytes left at
	 * zero; the result is null only if the failure happens before the array is allocated.
	 */
	public static final byte[] loadBytes(String fileName, int offset, int size)
	{
		// The resource is resolved through GfxUtil's class, so fileName is an absolute path in the
		// game's jar.
		InputStream is = GfxUtil.class.getResourceAsStream("/" + fileName);

		DataInputStream dis = new DataInputStream(is);
		byte[] array = null;
		try
		{

			dis.skip(offset);
			array = new byte[size];
			for (int i = 0; i < size; i++)
			{
				array[i] = dis.readByte();
			}
		}
		catch (final IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch (final IOException ex)
			{
			}
		}
		return array;
	}
}
