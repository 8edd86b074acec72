import javax.microedition.lcdui.Graphics;

import app.gfx.GfxUtil;

/**
 * Text panel that scrolls by page. Lines starting with ^ are centred.
 */
public final class ScrollText
{

    // Position & dimensions
    public int x;
    public int y;
    public int width;
    public int height;

    // Text content
    public String[] lines;

    public boolean scrollable;
    // Layout metrics
    public int visibleLines;
    public int padding = 4;
    public int lineSpacing = 3;
    public int scrollbarWidth = 5;
    public int textWidth;

    // Colors & style
    public int textColor;
    public int scrollbarColor = 0xFFFFFFFF;
    public int thumbColor = 0xFF378100;
    private int style;

    // Mutable scroll state
    public int firstLine;

    /**
     * Full constructor for scrollable text area.
     *
     * @param x           left edge of the widget
     * @param y           top edge of the widget
     * @param width       widget width in pixels
     * @param height      widget height in pixels
     * @param textColor   RGB color for text rendering
     * @param scrollColor unused
     * @param thumbColor  unused
     * @param style       visual style flags
     * @param scrollable  whether a scrollbar is drawn
     */
    public ScrollText( int x, int y, int width, int height,
            int textColor, int scrollColor, int thumbColor, int style, boolean scrollable )
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.style = style;
            this.scrollable = scrollable;
            
    }

    /**
     * Parses and wraps the given text into lines fitting the available width.
     *
     * @param text the raw text to display
     */
    public final void setText( String text )
    {
        lines = null;
        textWidth = width - (padding * 2);
        if (scrollable)
        {
            textWidth -= scrollbarWidth;
        }
        String[] wrappedLines = GfxUtil.wrapText( text, textWidth );
        setLines( wrappedLines );
    }

    /**
     * Sets the text from a pre-wrapped array of lines.
     * Recalculates the number of visible lines and adjusts dimensions if needed.
     *
     * @param lineArray the wrapped text lines
     */
    public final void setLines( String[] lineArray )
    {
        int totalLines = lineArray.length;
        lines = lineArray;
        // One spacing is added back because the last line needs no gap after it. For a 16-pixel
        // font: (260 - 8 + 3) / (16 + 3) = 13.
        visibleLines = ((height - (padding * 2)) + lineSpacing) / (GfxUtil.fontHeight + lineSpacing);
        // The cap keeps paint from indexing past the last line.
        if (visibleLines > totalLines)
        {
            visibleLines = totalLines;
        }
        // A low nibble of 1 shrinks the width to the widest line plus padding. A high nibble of
        // 0x10 fits the height to the visible lines.
        if ((style & 0x0F) == 1)
        {
            int maxLineWidth = 0;
            for (int i = 0; i < totalLines; i++)
            {
                int lineW = GfxUtil.measureWidth( lines[i] );
                if (lineW > maxLineWidth)
                {
                    maxLineWidth = lineW;
                }
            }
            width = maxLineWidth + (2 * padding);
        }
        if ((style & 0xF0) == 16)
        {
            height = (visibleLines * (GfxUtil.fontHeight + lineSpacing)) + (1 * padding);
        }
    }

    /**
     * Renders the text lines and scrollbar onto the graphics context.
     *
     * @param g the Graphics context
     */
    public final void paint( Graphics g )
    {
        int lineStep = GfxUtil.fontHeight + lineSpacing;
        // Relies on firstLine + visibleLines <= lines.length, which scroll maintains.
        for (int i = firstLine; i < firstLine + visibleLines; i++)
        {
            g.setColor( textColor );
            g.setFont(GfxUtil.font);
            if (lines[i].startsWith( "^" ))
            {
                // Centred lines use the fixed x 120, whatever this panel's x and width are.
                g.drawString( lines[i].substring( 1 ), 120, y + (lineStep * (i - firstLine)), 17 );
            }
            else
            {
                g.drawString( lines[i], x + padding, y + (lineStep * (i - firstLine)), 20 );
            }
        }
        if (scrollable)
        {
            int scrollX = (width - padding) - scrollbarWidth;
            int scrollY = y;
            int scrollH = height - 5;
            g.setColor( scrollbarColor );
            g.drawRect( scrollX, scrollY, scrollbarWidth, scrollH );
            // Counts the possible firstLine positions. With 20 lines and 13 visible there are 8
            // positions, so each thumb is about scrollH/8 tall.
            int totalScrollable = lines.length - visibleLines + 1;
            int yThumb = scrollY + ((scrollH * firstLine) / totalScrollable);
            int hThumb = (scrollY + ((scrollH * (firstLine + 1)) / totalScrollable)) - yThumb;
            int thumbW = scrollbarWidth - 1;
            if (thumbW < 1)
            {
                thumbW = 1;
            }
            g.setColor( thumbColor );
            g.fillRect( scrollX + 1, yThumb, thumbW, hThumb );
        }
    }

    /**
     * Handles UP/DOWN key scrolling by a page (visibleLines - 1).
     */
    public final void scroll()
    {
        if (lines == null || lines.length == 0)
        {
            return;
        }
        if (GameCanvas.isJustPressed( 4096 ))
        {
            // A page step of visibleLines - 1 keeps one line of overlap. With one visible line the
            // step is 0.
            firstLine -= visibleLines - 1;
            if (firstLine < 0)
            {
                firstLine = 0;
                return;
            }
        }
        else if (GameCanvas.isJustPressed( 8192 ))
        {
            firstLine += visibleLines - 1;
            if (firstLine + visibleLines > lines.length)
            {
                // Clamps to the last page. Because visibleLines never exceeds lines.length, the
                // result is never negative.
                firstLine = lines.length - visibleLines;
            }
        }
    }
}
