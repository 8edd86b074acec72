import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet implements Runnable
{
    public static int frameDelay = 100;
    public static boolean stopRequested = false;
    public static GameCanvas gameCanvas;

    public GameMIDlet()
    {
        gameCanvas = new GameCanvas();

        //设置显示界面
        Display.getDisplay(this).setCurrent(gameCanvas);

        //启动执行线程
        Thread gameThread = new Thread(this);
        gameThread.start();
    }

    public final void startApp()
    {
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
        if (gameCanvas != null)
        {
            gameCanvas.release();
            gameCanvas = null;
            // Ends the game thread's loop also when the platform destroys the MIDlet.
            stopRequested = true;
        }

        System.gc();

        notifyDestroyed();
    }

    public final void run()
    {
        long lastTime;
        GameCanvas canvas;

        try
        {
            while (!stopRequested)
            {
                lastTime = System.currentTimeMillis();
                // Read once, so a destroyApp on another thread cannot null it between check and call.
                canvas = gameCanvas;
                if (canvas != null)
                {
                    canvas.tick();
                }
                // Measures how long tick() took; sleeping only the remainder keeps frames about
                // frameDelay ms apart, e.g. a 30 ms tick with frameDelay 100 sleeps 70 ms, and a
                // slow tick is never slept at all.
                if ((lastTime = System.currentTimeMillis() - lastTime) < frameDelay)
                {
                    Thread.sleep(frameDelay - lastTime);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // A stop from the game leaves the canvas for destroyApp to free before it ends the MIDlet;
        // after the platform's destroyApp it is gone. The reset keeps a later run of the loop from
        // exiting at once.
        if (gameCanvas != null)
        {
            destroyApp(true);
        }
        stopRequested = false;
    }
}
