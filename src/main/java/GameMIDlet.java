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
        }

        System.gc();

        notifyDestroyed();
    }

    public final void run()
    {
        long lastTime;

        try
        {
            while (!stopRequested)
            {
                lastTime = System.currentTimeMillis();
                if (gameCanvas != null)
                {
                    gameCanvas.tick();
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

        // Reset so a later run of the loop does not exit at once; destroyApp then frees the canvas
        // and ends the MIDlet.
        stopRequested = false;
        destroyApp(true);
    }
}
