/*
 * Cuts one Image into numbered rectangular regions and draws them by id. addRegion fills the slots
 * in order, each stored as x, y, width and height. The size getters fall back to the whole image's
 * size when a stored width or height is zero.
 */
package app.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	public int count;
	private int[][] regions;

	private int cursor;
	private Image image;

	public SpriteSheet(Image image, int spriteCount)
	{
		count = spriteCount;
		regions = new int[count][4];
		cursor = 0;
		this.image = image;
	}

	public final int getRegionWidth(int id)
	{
		if (regions[id][2] == 0)
		{
			return image.getWidth();
		}
		return regions[id][2];
	}

	public final int getRegionHeight(int id)
	{
		if (regions[id][3] == 0)
		{
			return image.getHeight();
		}
		return regions[id][3];
	}

	/**
	 * Returns true while slots remain, so a caller can keep adding until it gets false. A
	 * non-positive size maps the slot to the whole image; with no image, it creates a 1x1 one and
	 * leaves the slot at zero.
	 */
	public final boolean addRegion(int x, int y, int width, int height)
	{
		if (cursor >= count)
		{
			return false;
		}
		if (width > 0 && height > 0)
		{
			regions[cursor][0] = x;
			regions[cursor][1] = y;
			regions[cursor][2] = width;
			regions[cursor][3] = height;
		}
		else
		{
			if (image == null)
			{
				image = Image.createImage(1, 1);
			}
			else
			{
				regions[cursor][0] = 0;
				regions[cursor][1] = 0;
				regions[cursor][2] = image.getWidth();
				regions[cursor][3] = image.getHeight();
			}
		}
		return (++cursor < count);
	}

	public final void drawRegionClipped(Graphics g, int id, int x, int y)
	{
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		g.setClip(x, y, getRegionWidth(id), getRegionHeight(id));
		// The whole image is shifted so the region's corner lands at (x, y), and the clip set
		// above hides everything else.
		g.drawImage(image, x - regions[id][0], y - regions[id][1], Graphics.TOP | Graphics.LEFT);
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public final void drawRegionTransformed(Graphics g, int id, int x, int y, int transformOptions)
	{
		g.drawRegion(image, regions[id][0], regions[id][1], regions[id][2], regions[id][3], transformOptions, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
