/*
 * Shows a logo centred on a white 240x320 screen and, after 12 update calls, asks GameCanvas for
 * scene 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.gfx.GfxUtil;

public final class SplashScreen implements Screen
{

    private Image logoImage;
    private int timer;
    private int logoX, logoY;
    
    boolean done = false;
    
    public SplashScreen()
    {
        // The frame delay is set slower than the menu's 100, and the GameCanvas flags are turned
        // on only after the logo has loaded.
        GameMIDlet.frameDelay = 200;
        GameCanvas.frameCount   = 0;
        loadLogo();
        GameCanvas.updating    = true;
        GameCanvas.rendering   = true;
        GameCanvas.inputEnabled  = true;
    }

    public final void loadLogo()
    {
        logoImage = GfxUtil.loadImage( "logo" );
        timer = 0;
        // Centres the logo and lifts it 12 pixels: a 100x60 image lands at x 70, y 130 - 12 = 118.
        logoX = (240 - logoImage.getWidth()) >> 1;
        logoY = ((320 - logoImage.getHeight()) >> 1) - 12;
    }

    public final void setMode( byte mode )
    {
    }

    public final void update()
    {
        if (timer >= 12)
        {
            done = true;
        }
        // done stays true, so once timer reaches 12 every later update requests scene 2 again.
        if (done)
        {
            GameCanvas.requestScene(2);
        }
        else
        {
            timer++;
        }
    }

    public final void paint( Graphics g )
    {

        g.setColor( 0xffffff );
        g.fillRect( 0, 0, 240, 320 );
        g.drawImage( logoImage, logoX, logoY, 20 );
    }

    public final void release()
    {
        if (logoImage != null)
        {
            logoImage = null;
        }
        System.gc();
    }
}
