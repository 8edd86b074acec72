/*
 * Runs the game's screen. Each tick first applies any pending scene change and then repaints;
 * paint latches the keys, updates and draws the current Screen, draws two soft-key labels and
 * overlays a column-wipe transition. Key events only set bits in static masks, which latchKeys
 * turns into per-frame snapshots that scenes read through isJustPressed and isHeld. A scene change
 * asked for by requestScene happens later in updateScene, once no transition runs. Settings and
 * saves are int arrays in the RMS store named Rich: settings in record 1, saves in records 2 to
 * 10.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import app.gfx.GfxUtil;
import app.gfx.MusicPlayer;

public final class GameCanvas extends Canvas
{
    static MusicPlayer music = null;
    static boolean musicEnabled = true;

    private static int keysDown = 0;
    /**
     * Collects presses from key events until the next latch, so a key pressed and released between
     * two frames still reaches the scene as just pressed.
     */
    private static int keysPressed = 0;
    private static int keysReleased = 0;
    /**
     * keysHeld and keysPressedLast are the per-frame snapshots that scenes query; they change only
     * in latchKeys and clearKeys.
     */
    private static int keysHeld = 0;
    private static int keysPressedLast = 0;

    private static Screen scene = null;
    private static boolean switchPending = false;
    private static boolean resumePending = false;
    /**
     * Scene number that updateScene builds when switchPending is set: 1 splash, 2 menu, 3 trade
     * game.
     */
    private static int nextScene = 0;
    public  static byte sceneCode = 0;

    public  static boolean inputEnabled = true;
    public  static boolean updating = true;
    public  static boolean rendering = true;

    public  static boolean transitionActive = false;
    /**
     * After startTransition, odd values draw the fade-in and even values the fade-out.
     */
    public  static int transitionType = 0;
    private static int transitionFrame = 0;
    public  static String transitionText = null;

    public  static int frameCount = 0;
    public  static boolean paused = false;

    /**
     * Index 0 is the music switch (1 means on) and indexes 1 to 3 seed option1 to option3; these
     * defaults stay in effect when record 1 cannot be read.
     */
    protected static int[] settings = { 1, 0, 0, 1 };
    protected static int[][] savedData = new int[9][36];
    protected static boolean resumeRequested = false;

    public static Loader helper = new Loader();
    public static int paymentCount = 0;

    public static int option1 = 0;
    public static int option2 = 0;
    public static int option3 = 1;

    public static int[] messageFlags = new int[2];
    public static String[] messages = new String[2];

    GameCanvas()
    {
        // 设置为全屏
        setFullScreenMode(true);

        // 从RMS中读取数据
        readRecord(settings, 1);

        // 初始选项状态
        option1 = settings[1];
        option2 = settings[2];
        option3 = settings[3];

        // 读取之前存储的数据
        for (int i = 0; i < 9; i++)
        {
            // Row i comes from record 2 + i, so the nine rows use records 2 to 10.
            readRecord(savedData[i], 2 + i);
        }

        // 音乐开关
        musicEnabled = settings[0] == 1;

        // 垃圾收集可用内存
        System.gc();

        // 设置字体大小
        GfxUtil.setFontIndex(0);

        // 请求场景
        requestScene(1);
    }

    // 键盘映射
    private static final int keyToBit(int keyCode)
    {
        // Bits 0 to 9 are the digit keys, 10 and 11 are # and *, 12 to 15 the directions, 16 and
        // 17 the soft keys and 18 fire; an unmapped code gives 0, so it changes no mask.
        switch (keyCode)
        {
            // 方向键
            case -1: // UP
                return 1 << 12;

            case -2: // DOWN
                return 1 << 13;

            case -3: // LEFT
                return 1 << 14;

            case -4: // RIGHT
                return 1 << 15;

            case -5: // FIRE
                return 1 << 18;

            case -6: // LEFT_SOFT
                return 1 << 16;

            case -7: // RIGHT_SOFT
                return 1 << 17;

            // 数字键
            case 35: // #
                return 1 << 10;

            case 42: // *
                return 1 << 11;

            case 48: // 0
                return 1 << 0;

            case 49: // 1
                return 1 << 1;

            case 50: // 2
                return 1 << 2;

            case 51: // 3
                return 1 << 3;

            case 52: // 4
                return 1 << 4;

            case 53: // 5
                return 1 << 5;

            case 54: // 6
                return 1 << 6;

            case 55: // 7
                return 1 << 7;

            case 56: // 8
                return 1 << 8;

            case 57: // 9
                return 1 << 9;

            default:
                return 0;
        }
    }

    protected final void keyPressed(int keyCode)
    {
        // 按键无效
        if (Runtime.getRuntime().totalMemory() > 6291456L)
        {
            // Presses are dropped while the runtime's total heap exceeds 6291456 bytes (6 MiB);
            // releases are still handled.
            return;
        }

        if (!inputEnabled)
        {
            clearKeys();
            return;
        }

        int keyMask = keyToBit(keyCode);

        keysPressed |= keyMask;
        keysDown |= keyMask;
    }

    protected final void keyReleased(int keyCode)
    {
        if (!inputEnabled)
        {
            clearKeys();
            return;
        }

        int keyMask = keyToBit(keyCode);

        keysReleased |= keyMask;
        // Only the down bit is cleared; a press recorded since the last latch stays in
        // keysPressed.
        keysDown &= ~keyMask;
    }

    private static final void clearKeys()
    {
        keysDown = 0;
        keysPressed = 0;
        keysReleased = 0;
        keysPressedLast = 0;
        keysHeld = 0;
    }

    private static final void latchKeys()
    {
        // Takes the snapshot once per frame in paint, then clears the collectors so the next frame
        // counts only new presses.
        keysPressedLast = keysPressed;
        keysHeld = keysDown;

        keysPressed = 0;
        keysReleased = 0;
    }

    public static final boolean isJustPressed(int keyMask)
    {
        // The mask may combine several keys; the result is true if any of them was pressed since
        // the previous latch.
        if ((keysPressedLast & keyMask) != 0)
        {
            return true;
        }
        return false;
    }

    public static final boolean isHeld(int keyMask)
    {
        if ((keysHeld & keyMask) != 0)
        {
            return true;
        }
        return false;
    }

    private final void updateScene()
    {
        // The switch waits while a transition runs, so the fade-out and loading text started by
        // requestScene finish before the old scene is released.
        if (switchPending && !transitionActive)
        {
            // 清空状态
            clearMessages();
            // Input stays off until the fade-in started below ends and paint turns it back on.
            inputEnabled = false;

            clearKeys();
            switchPending = false;

            if (music != null)
            {
                music.release();
            }

            if (scene != null)
            {
                scene.release();
            }

            scene = null;
            System.gc();

            // 初始化状态
            paused = false;

            // 渐变切换动作
            startTransition(1);

            // 切换场景
            switch (nextScene)
            {
                // Any other scene number leaves scene null, and paint then does nothing at all.
                case 1:
                    scene = new SplashScreen();
                    break;

                case 2:
                    scene = new MenuScreen();
                    playMusic("/bgm/menu.mid", -1);
                    break;

                case 3:
                    scene = new PropertyTradeScreen();
                    playMusic("/bgm/playing.mid", -1);
                    // On a resume the saved state is loaded into the fresh screen; setSceneCode
                    // below needs scene set, which the line above guarantees.
                    if (resumeRequested)
                    {
                        // 恢复游戏状态
                        ((PropertyTradeScreen)scene).loadGameState();
                        resumeRequested = false;
                        ((PropertyTradeScreen)scene).mode = 1;
                        setSceneCode((byte)1, false);
                    }
                    break;

                default:
                    scene = null;
                    break;
            }

            // 更新当前场景的菜单选项
            updateMenu();

            // 垃圾收集
            System.gc();
        }
        else if (!switchPending && resumePending)
        {
            // Set by setSceneCode and showNotify; turns drawing back on and refreshes the soft-key
            // labels for the new scene code.
            resumePending = false;
            rendering = true;

            // 切换菜单
            updateMenu();

            // 垃圾收集
            System.gc();
        }

        try
        {
            // A short sleep on each tick; an interrupt just ends this call early.
            Thread.sleep(1);
        }
        catch (Exception ex)
        {
            return;
        }
    }

    // 场景跳转
    public static final void requestScene(int nextScene)
    {
        inputEnabled = false;
        clearKeys();
        switchPending = true;

        GameCanvas.nextScene = nextScene;
        // Resetting the code to 0 means a new trade scene shows the back and confirm labels unless
        // a resume sets code 1.
        GameCanvas.sceneCode = 0;

        // The first request, made from the constructor, has no scene to cover, so it skips the
        // fade-out with loading text.
        if (scene != null)
        {
            startTextTransition(2, "数据读取中, 请稍候...");
        }
    }

    // 设置游戏当前状态
    public static final void setSceneCode(byte code, boolean effectFlag)
    {
        // The next updateScene turns rendering back on and rebuilds the soft-key labels for this
        // code.
        resumePending = true;

        if (effectFlag)
        {
            startTransition(1);
        }

        clearMessages();

        // 设置游戏状态
        sceneCode = code;
        // Requires a current scene; it is called only after a scene has been built.
        scene.setMode(sceneCode);

        // 菜单索引设置为0
        PropertyTradeScreen.cursor = 0;
    }

    // 切换效果
    private static final void startTransition(int transitionID)
    {
        transitionActive = true;
        transitionType = transitionID;

        transitionFrame = 0;
        transitionText = null;

        if (transitionType == 2)
        {
            transitionType = 4;
        }
        else if (transitionType <= 2)
        {
            // Adds (r % 3 + 2) << 1 for a random r, that is 4, 6 or 8; for id 1 the type becomes
            // 5, 7 or 9 (all fade-in), for id 0 it becomes 4, 6 or 8 (fade-out).
            transitionType += ((Math.abs(new Random().nextInt())) % 3) + 2 << 1;
        }

        // Type 3 skips the first fade-in frame; the even types stop input, scene updates and
        // drawing while the screen is covered.
        if (transitionType == 3)
        {
            transitionFrame = 1;
        }
        else if (transitionType == 4 || transitionType == 6 || transitionType == 8 || transitionType == 10)
        {
            inputEnabled = false;
            updating = false;
            rendering = false;
        }
    }

    private static final void startTextTransition(int transitionID, String text)
    {
        startTransition(transitionID);
        transitionText = text;
    }

    // 游戏绘制
    protected final void paint(Graphics panel)
    {
        try
        {
            GfxUtil.setFontIndex(0);
            panel.setFont(GfxUtil.font);

            if (scene != null)
            {
                // With input off the keys are cleared instead, so presses made during a transition
                // never reach the scene.
                if (inputEnabled)
                {
                    latchKeys();
                }
                else
                {
                    clearKeys();
                }

                if (updating)
                {
                    scene.update();
                }

                if (rendering)
                {
                    scene.paint(panel);
                    drawMessages(panel);
                }

                frameCount++;

                // 每1500帧进行一次垃圾收集
                if ((frameCount % 1500) == 0)
                {
                    // With GameMIDlet's 100 ms frame delay this is roughly every 150 seconds.
                    System.gc();
                }

                if (transitionActive)
                {
                    // Input is forced off on every frame of a transition and turned back on only
                    // when it ends.
                    inputEnabled = false;
                    boolean endFade = false;

                    // 颜色为黑色
                    panel.setColor(0x0);

                    switch (transitionType)
                    {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 9:
                            // 淡入效果
                            for (int i = 15; i >= 0; i--)
                            {
                                // Sixteen columns 16 px wide cover the 240 px width; at frame f
                                // each bar starts 2f px in and is 16 - 4f wide, e.g. 8 px at f =
                                // 2, and from f = 4 its width is zero or less, so nothing is
                                // drawn.
                                panel.fillRect(i * 16 + transitionFrame * 2, 0, 16 - (transitionFrame << 2), 320);
                            }

                            // 若动画结束
                            if (transitionFrame >= 8)
                            {
                                // The fade-in keeps input off until frame 8, although the bars are
                                // gone from frame 4.
                                transitionActive = false;
                                inputEnabled = true;
                            }
                            break;

                        case 2:
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                            // 淡出效果
                            for (int i = 15; i >= 0; i--)
                            {
                                // Each bar grows from the column centre: width 4f, so 0 at f = 0,
                                // 8 at f = 2 and the full 16 at f = 4.
                                panel.fillRect(i * 16 + 8 - transitionFrame * 2, 0, transitionFrame << 2, 320);
                            }

                            // Ends at frame 5, the first frame where 2f exceeds 8, one frame after
                            // the columns are fully black.
                            if (transitionFrame << 1 > 8)
                            {
                                endFade = true;
                                transitionActive = false;
                                inputEnabled = true;
                            }
                            break;

                        default:
                            break;
                    }

                    if (endFade && transitionText != null)
                    {
                        panel.setColor(0xffffff);
                        GfxUtil.setFontIndex(1);
                        panel.setFont(GfxUtil.font);
                        // The loading text is drawn once, in white, centred on the 240 by 320
                        // screen, on the frame the fade-out ends.
                        panel.drawString(transitionText, (240 - GfxUtil.measureWidth(transitionText)) >> 1,
                                         (320 - GfxUtil.fontHeight) >> 1, 0);
                    }

                    transitionFrame++;
                }
            }
        }
        catch (RuntimeException ex)
        {
            // A runtime error only cuts the current frame short; the next tick paints again.
            ex.printStackTrace();
        }
    }

    public final void tick()
    {
        // The pending scene change is applied before repainting, so the new scene is drawn in the
        // same tick.
        updateScene();
        repaint();
        serviceRepaints();
    }

    protected final void hideNotify()
    {
        paused = true;

        // 停止播放
        if (music != null && music.isPlaying())
        {
            music.stopPlayback();
        }

        // 调整当前状态
        if (nextScene == 3 && ((PropertyTradeScreen)scene).mode == 1)
        {
            // A trade game left in mode 1 is moved to mode 2 with scene code 2 when the canvas is
            // hidden.
            sceneCode = 2;
            ((PropertyTradeScreen)scene).mode = 2;
        }
    }

    protected final void showNotify()
    {
        paused = false;
        // The next updateScene turns rendering back on and refreshes the labels.
        resumePending = true;

        // 开始播放
        if ((nextScene == 2 || (nextScene == 3 && ((PropertyTradeScreen)scene).mode == 1)) &&
            music != null && musicEnabled && !music.isPlaying())
        {
            // Music restarts only on the menu, or in the trade game while it is in mode 1, which
            // hideNotify changes to 2.
            music.startPlayback();
        }
    }

    static final void playMusic(String midFile, int loopCount)
    {
        // 释放上一首音乐
        if (music != null)
        {
            // The previous player is released first, so only one is held at a time.
            music.release();
        }

        music = new MusicPlayer(midFile, "audio/midi", loopCount);
        if (musicEnabled)
        {
            // 播放当前音乐
            music.startPlayback();
        }
    }

    public static final void setMessage(String text, int posIndex)
    {
        // Index 0 is the left label and index 1 the right label.
        GameCanvas.messageFlags[posIndex] = 1;
        messages[posIndex] = text;
    }

    public static final void clearMessages()
    {
        // Only the flags are cleared; the texts stay but are not drawn.
        messageFlags[0] = 0;
        messageFlags[1] = 0;
    }

    public final void updateMenu()
    {
        // 主界面菜单
        if (nextScene == 2)
        {
            // The menu scene shows no labels, and codes without a case here, such as 1, are left
            // with the labels cleared before this call.
            return;
        }

        // 收购界面状态
        if (nextScene == 3)
        {
            // 根据游戏状态设置弹出菜单
            switch (sceneCode)
            {
                case 0:
                case 7:
                case 10:
                    setMessage("返回", 1);
                    setMessage("确定", 0);
                    break;

                case 1:
                    break;

                case 2:
                    setMessage("返回", 1);
                    setMessage("确定", 0);
                    break;

                case 3:
                    setMessage("主菜单", 1);
                    break;
            }
        }
    }

    public final void drawMessages(Graphics panel)
    {
        panel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        panel.setColor(0xffffff);

        // 在底下绘制文字
        if (messageFlags[0] != 0)
        {
            // Anchor 20 is TOP | LEFT; the label sits one pixel above the bottom edge, using
            // GfxUtil's font height.
            panel.drawString(messages[0], 1, 320 - GfxUtil.fontHeight - 1, 20);
        }

        if (messageFlags[1] != 0)
        {
            // The right label is aligned so that its right edge ends one pixel from the screen
            // edge.
            panel.drawString(messages[1], 240 - GfxUtil.measureWidth(messages[1]) - 1,
                             320 - GfxUtil.fontHeight - 1, 20);
        }
    }

    // 从RMS中读取数据信息
    public static final void readRecord(int[] values, int recordID)
    {
        RecordStore store = null;
        ByteArrayInputStream bIn = null;
        DataInputStream dIn = null;

        // Any failure, such as a missing store or record or data shorter than the array, is
        // ignored, and the elements not yet read keep their values.
        try
        {
            // 读取数据
            store = RecordStore.openRecordStore("Rich", false);
            byte[] recordData = store.getRecord(recordID);

            bIn = new ByteArrayInputStream(recordData);
            dIn = new DataInputStream(bIn);

            for (int i = 0; i < values.length; i++)
            {
                values[i] = dIn.readInt();
            }
        }
        catch (Exception ex) { }
        finally
        {
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }

                if (bIn != null)
                {
                    bIn.close();
                }

                if (bIn != null)
                {
                    dIn.close();
                }
            }
            catch (Exception ex) { }
        }
    }

    // 存储数据信息到RMS中
    public static final void writeRecord(int[] values, int recordID)
    {
        RecordStore store = null;
        ByteArrayOutputStream bOut = null;
        DataOutputStream dOut = null;

        try
        {
            // 存储数据信息
            store = RecordStore.openRecordStore("Rich", true);

            // Each int becomes four big-endian bytes, so a 36-int row takes 144 bytes.
            bOut = new ByteArrayOutputStream();
            dOut = new DataOutputStream(bOut);

            for (int i = 0; i < values.length; i++)
            {
                dOut.writeInt(values[i]);
            }

            byte[] recordData = bOut.toByteArray();

            // Record IDs are handed out in order from 1, so empty records pad the store up to the
            // wanted ID; e.g. an empty store written with ID 3 gets two empty records, and this
            // data becomes record 3.
            if (store != null && store.getNumRecords() < recordID)
            {
                while (store.getNumRecords() < recordID - 1)
                {
                    store.addRecord(null, 0, 0);
                }

                store.addRecord(recordData, 0, recordData.length);
            }
            else
            {
                // An existing record is overwritten in place, keeping its ID.
                store.setRecord(recordID, recordData, 0, recordData.length);
            }
        }
        catch (Exception ex)
        {
            // On failure the values are not saved, and only a message is printed.
            System.out.println("Exception!");
        }
        finally
        {
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }

                if (bOut != null)
                {
                    bOut.close();
                }

                if (dOut != null)
                {
                    dOut.close();
                }
            }
            catch (Exception ex) { }

        }
    }

    // 释放资源
    public final void release()
    {
        // Drops the menu sprites, the current scene and the music player, then asks for garbage
        // collection.
        MenuScreen.numberSprites = null;
        MenuScreen.markerSprites = null;

        // 关闭绘制场景
        if (scene != null)
        {
            scene.release();
            scene = null;
        }

        // 关闭播放音乐
        if (music != null)
        {
            music.release();
            music = null;
        }

        // 垃圾收集
        System.gc();
    }
}
