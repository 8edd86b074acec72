/*
 * Runs the title menu as one Screen whose static sub-mode picks what update and paint do: the main
 * button strip, help text, sound toggle, about page, or a brief no-save notice. loadAssets, called
 * by the constructor, prepares images, sprite sheets, the one-row button grid and the help panel.
 * update reads GameCanvas key edges to move a column index, and handleAction turns the chosen icon
 * into a scene request, a sub-mode change, saved settings or an exit flag. A pay prompt overlays
 * the main mode and takes all of its input while shown, polling GameCanvas.helper until state 11
 * has been seen three times or state 12 appears.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.gfx.GfxUtil;
import app.gfx.SpriteSheet;

public final class MenuScreen implements Screen
{

    /**
     * Static, so the sub-mode is shared by every MenuScreen instance and survives a new instance
     * being built; inside this class only setMode writes it.
     */
    private static int mode = 0;

    /**
     * Sub-mode values taken by mode; 3 is not handled by any case here.
     */
    private static final byte MD_MAIN      = 0;   // Main menu
    private static final byte MD_HELP      = 1;   // Help/instructions
    private static final byte MD_SOUND     = 2;   // Sound settings
    private static final byte MD_ABOUT     = 4;   // About screen
    private static final byte MD_NO_RECORD = 5;   // No saved game

    /**
     * Action ids passed to handleAction, not sprite indices: ICON_ABOUT is 5 but sits in column 4
     * of the grid, and paint picks the sprite by column.
     */
    private static final byte ICON_START    = 0;
    private static final byte ICON_CONTINUE = 1;
    private static final byte ICON_SOUND    = 2;
    private static final byte ICON_HELP     = 3;
    private static final byte ICON_ABOUT    = 5;
    private static final byte ICON_EXIT     = 6;

 // Labels for menu items

    private String[] labels = {
        "确定", "返回", "声音控制",
        "游戏帮助" , "关于游戏"
    };

    private ScrollText textPanel    = null;           // Scrollable text panel for help

    private Image coverImage = null;                // Menu background image
    private Image asideImage = null;              // Menu bar image
    public Image backImage = null;               // Sub-screen background image
    private String[] serviceText = {               // Service phone number text
        "客服电话:012-34567890",
    };

    /**
     * Holds only -1, so menuGrid gets exactly one row, and no icon id ever equals an entry; the
     * focus searches in update therefore never match and leave the selection as it is.
     */
    private int[] focusTargets = { -1
    };

    /**
     * Sized from focusTargets in loadAssets and filled by initLayout; selectedRow and selectedCol
     * index into it.
     */
    private int[][] menuGrid = null;                  // 2D grid: menuGrid[group][item]

    private SpriteSheet menuSprites   = null;                // Menu button sprites
    public static SpriteSheet  markerSprites = null;    // Selection marker sprites

    private int selectedRow = 0;                  // Selected group row in grid
    private int selectedCol = 0;                  // Selected item column in grid

    static SpriteSheet numberSprites = null;  // Digit sprites for number display

    /**
     * Counts painted frames of the no-record notice and goes back to 0 when the notice returns to
     * the main menu.
     */
    int timer   = 0;

    /**
     * payPrompt shows the overlay, paying means sends are in progress, payFailed shows the retry
     * text, and payDone shows success and waits for a key; retryCount counts the sends made after
     * the first.
     */
    private boolean payPrompt;
    private boolean paying;
    private boolean payFailed;
    private boolean payDone;
    private int retryCount;

    /**
     * Initializes the menu grid layout mapping selections to actions.
     */
    private void initLayout()
    {
        // Column order here is the left-to-right order of the strip, and column i is drawn with
        // menu sprite region i, so this row must stay six long to match the six regions loaded.
        menuGrid[0] = new int[] { ICON_START, ICON_CONTINUE, ICON_SOUND, ICON_HELP, ICON_ABOUT, ICON_EXIT };
    }

    /**
     * Handles the action for a button selection.
     */
    private void handleAction(int iconIdx)
    {
        switch (iconIdx)
        {
            case ICON_START:
                // Values below 3 show the pay prompt first; a completed pay flow sets option1 to
                // 3, so later starts go straight to scene 3.
                if (GameCanvas.option1 < 3)
                {
                    payPrompt = true;
                }
                else
                {
                    GameCanvas.music.stopPlayback();
                    GameCanvas.requestScene(3);
                }
                break;

            case ICON_HELP:
                // Reset so help always opens at its first line.
                textPanel.firstLine = 0;
                GameCanvas.setSceneCode(MD_HELP, false);
                break;

            case ICON_SOUND:
                GameCanvas.setSceneCode(MD_SOUND, false);
                break;

            case ICON_CONTINUE:
                // A nonzero first save entry counts as a saved game; otherwise the no-record
                // notice is shown, and paint returns it to the main mode after 16 painted frames.
                if (GameCanvas.savedData[0][0] != 0)
                {
                    GameCanvas.resumeRequested = true;
                    GameCanvas.music.stopPlayback();
                    GameCanvas.requestScene(3);
                }
                else
                {
                    GameCanvas.setSceneCode(MD_NO_RECORD, false);
                }
                break;

            case ICON_ABOUT:
                GameCanvas.setSceneCode(MD_ABOUT, false);
                break;

            case ICON_EXIT:
                // Options are copied into settings slots 1 to 3 and written before the stop flag
                // is raised, so the choices persist across runs.
                GameCanvas.settings[1] = GameCanvas.option1;
                GameCanvas.settings[2] = GameCanvas.option2;
                GameCanvas.settings[3] = GameCanvas.option3;
                GameCanvas.writeRecord(GameCanvas.settings, 1);
                GameMIDlet.stopRequested = true;
                break;
        }
    }

    /**
     * Creates a new menu screen, loading all resources.
     */
    public MenuScreen()
    {
        loadAssets();
    }

    /**
     * Sets the current menu mode (main, help, sound, about, no record).
     */
    public final void setMode( byte newMode )
    {
        mode = newMode;
    }

    /**
     * Loads images, SpriteSheets, and initializes the menu grid.
     * The help text content is set here.
     */
    public final void loadAssets()
    {

        // Frame delay and the GameCanvas flags are reset here because another scene may have
        // changed them; the splash screen uses a delay of 200.
        GameMIDlet.frameDelay = 100;
        GameCanvas.inputEnabled  = true;
        GameCanvas.updating      = true;
        GameCanvas.rendering     = true;
        GameCanvas.frameCount    = 0;

        // Must come before initLayout, which writes row 0.
        menuGrid = new int[focusTargets.length][];
        initLayout();

        coverImage   = GfxUtil.loadImage( "cover" );
        asideImage   = GfxUtil.loadImage( "aside" );
        backImage   = GfxUtil.loadImage( "back" );

        // Built only when absent, so repeated loadAssets calls on the same instance reuse the
        // sheet; release clears it.
        if (menuSprites == null)
        {
            menuSprites = new SpriteSheet( GfxUtil.loadImage( "menu" ), 6 );
            for (int i = 0; i < 6; i++)
            {
                // The menu image is a vertical strip of six 99x28 buttons; region i starts at y =
                // 28 * i, so region 5 starts at y 140.
                menuSprites.addRegion( 0, 28 * i, 99, 28 );
            }
        }

        numberSprites = new SpriteSheet( GfxUtil.loadImage( "number" ), 10 );
        for (int i = 0; i < 10; i++)
        {
            // Digits sit side by side in 10x12 cells, so digit 7 starts at x 70.
            numberSprites.addRegion( i * 10, 0, 10, 12 );
        }

        markerSprites = new SpriteSheet( GfxUtil.loadImage( "side" ), 2 );
        // Two 9x13 markers side by side; the sound screen draws region 1.
        markerSprites.addRegion( 0, 0, 9, 13 );
        markerSprites.addRegion( 9, 0, 9, 13 );

        GfxUtil.setFontIndex( 0 );

        // Not scrollable, so setText wraps to 234 minus two 4-pixel paddings, 226 pixels, with no
        // scrollbar deduction.
        textPanel = new ScrollText( 5, 52, 234, 260, 0x000000, 0xFF000000, 0x202020, 0, false );
        // Wrapped lines that start with ^ are drawn centred at x 120 by ScrollText.paint with the
        // caret removed; the others are drawn left-aligned.
        textPanel.setText( "^【游戏背景】|这里是赚钱的天堂，在这个天堂里，可以体会到房地产的暴力，股市的扣人心弦，还有不遵守纪律的惩罚！赚钱有道，要保持良好的赚钱心态哦！|^【游戏说明】|选择所钟爱的人物，进入到疯狂赚钱的行列吧！|^【游戏操作】|点击屏幕上的骰子，股市或者是道具，就可以对游戏进行操作。骰子是用来决定你的前进路线，股市是可以让你迅速赚钱或者亏本，至于道具么，就是让你陷害他人的哦！|^【卡片说明】|呜呜眠卡|使对手原地休息三天。|牢狱卡|把对手送进监狱三天。|霉运卡|把对手送进医院三天。|飘红卡|使所有的股票上涨20％。|黑市卡|使所有的股票下跌20％。");

        System.gc();
    }

    /**
     * Updates menu state each frame: handles navigation input and action dispatch.
     */
    public final void update()
    {
        switch (mode)
        {
            case MD_MAIN:

                if (GameCanvas.inputEnabled)
                {

                    // Payment prompt
                    if (payPrompt)
                    {
                        // While sending, the confirm and cancel keys are ignored. After success
                        // the mask -1, which has every bit set, is used so that any key stops the
                        // music and starts scene 3.
                        if (paying || payDone)
                        {
                            if (payDone && GameCanvas.isJustPressed( -1 ))
                            {
                                GameCanvas.music.stopPlayback();
                                GameCanvas.requestScene( 3 );
                            }
                        }
                        else if (GameCanvas.isJustPressed( 1 << 16 ))
                        {
                            // Confirm, also reached after a failure: it clears the old result,
                            // resets retryCount and sends the first message.
                            payPrompt = true;
                            paying    = true;
                            payFailed = false;
                            payDone   = false;
                            retryCount = 0;
                            GameCanvas.helper.play(1);
                        }
                        else if (GameCanvas.isJustPressed( 1 << 17 ))
                        {
                            // Cancel closes the prompt, clears every pay flag and hands input back
                            // to the main strip.
                            payPrompt = false;
                            paying    = false;
                            payFailed = false;
                            payDone   = false;
                            retryCount = 0;
                        }

                        if (paying && GameCanvas.helper != null)
                        {
                            // One message sent; three are needed in total
                            if (GameCanvas.helper.getState() == 11)
                            {
                                // Trace: confirm sends once with retryCount 0; a state 11 sends
                                // again and sets it to 1, another sends again and sets 2, and the
                                // third ends the flow as paid. payFailed is also set then, but
                                // paint checks payDone first and shows the success text.
                                if (retryCount < 2)
                                {
                                    GameCanvas.helper.play(1);
                                    retryCount++;
                                }
                                else
                                {
                                    paying    = false;
                                    payFailed = true;
                                    payDone   = true;
                                    GameCanvas.option1 = 3;
                                }
                            }
                            else if (GameCanvas.helper.getState() == 12)
                            {
                                // State 12 stops sending and shows the failure text with the
                                // yes/no choice; confirming restarts from the first send.
                                paying    = false;
                                payFailed = true;
                                payDone   = false;
                            }
                            else if (GameCanvas.helper.getState() == -1)
                            {
                                System.out.println("-1");
                            }
                        }
                        // Returning here keeps the strip from moving or acting while the prompt is
                        // up.
                        return;
                    }

                    // Main menu navigation and selection
                    if (GameCanvas.isJustPressed( 1 << 17 ))
                    {
                        // Looks for the cell that holds focusTargets[selectedRow] and moves the
                        // selection there; with the one-entry focusTargets no cell matches.
                        for (int y = 0; y < menuGrid.length; y++)
                        {
                            if (menuGrid[y] != null)
                            {
                                boolean found = false;
                                for (int x = 0; x < menuGrid[y].length; x++)
                                {
                                    if (menuGrid[y][x] == focusTargets[selectedRow])
                                    {
                                        selectedRow = y;
                                        selectedCol = x;
                                        found       = true;
                                        break;
                                    }
                                }
                                if (found)
                                {
                                    break;
                                }
                            }
                        }
                    }
                    else if (GameCanvas.isJustPressed( 327680 ))
                    {
                        // 327680 is bits 16 and 18 together. The action runs first, then a similar
                        // search may jump to column 0 of a matching row; no icon equals -1, so the
                        // column is kept.
                        handleAction( menuGrid[selectedRow][selectedCol] );
                        for (int y = 0; y < focusTargets.length; y++)
                        {
                            if (menuGrid[selectedRow][selectedCol] == focusTargets[y] && menuGrid[y] != null)
                            {
                                selectedRow = y;
                                selectedCol = 0;
                                break;
                            }
                        }
                    }
                    else if (GameCanvas.isJustPressed( 4096 ) || GameCanvas.isJustPressed( 16384 ))
                    {
                        // Moves left with wraparound: from column 0 it goes to the last column, 5
                        // with six icons.
                        selectedCol--;
                        if (selectedCol < 0)
                        {
                            selectedCol = menuGrid[selectedRow].length - 1;
                        }
                    }
                    else if (GameCanvas.isJustPressed( 8192 ) || GameCanvas.isJustPressed( 32768 ))
                    {
                        // Moves right with wraparound back to column 0.
                        selectedCol++;
                        if (selectedCol >= menuGrid[selectedRow].length)
                        {
                            selectedCol = 0;
                        }
                    }
                }
                break;

            case MD_HELP:

                // Help text scrolling and return

                textPanel.scroll();

                if (GameCanvas.isJustPressed( 1 << 17 ))
                {
                    setMode( MD_MAIN );
                }
                break;

            case MD_SOUND:
                // Sound on/off toggle
                if (GameCanvas.isJustPressed( 458784 ))
                {
                    // Saves the current music flag as 1 or 0 in settings slot 0 before leaving the
                    // sound screen.
                    GameCanvas.settings[0] = GameCanvas.musicEnabled ? 1 : 0;
                    GameCanvas.writeRecord( GameCanvas.settings, 1 );
                    setMode( MD_MAIN );
                }
                else if (GameCanvas.isJustPressed( 4096 ) || GameCanvas.isJustPressed( 16384 ))
                {
                    // The left-side keys turn sound on and start playback only when it is not
                    // already playing.
                    GameCanvas.musicEnabled = true;
                    if (!GameCanvas.music.isPlaying())
                    {
                        GameCanvas.music.startPlayback();
                    }
                }
                else if (GameCanvas.isJustPressed( 8192 ) || GameCanvas.isJustPressed( 32768 ))
                {
                    GameCanvas.musicEnabled = false;
                    GameCanvas.music.stopPlayback();
                }
                break;

            case MD_ABOUT:
                // Return from about screen

                if (GameCanvas.isJustPressed( 1 << 17 ))
                {
                    setMode( MD_MAIN );
                }
                break;

        }
    }

    /**
     * Renders the current menu screen based on the active sub-mode.
     */
    public final void paint( Graphics g )
    {
        switch (mode)
        {
            case MD_MAIN:
                // Anchor 20 is TOP|LEFT in MIDP Graphics, so the cover is drawn from the screen
                // origin.
                g.drawImage( coverImage, 0, 0, 20 );
                g.drawImage( asideImage, 51, 220, 20 );

                // Only the selected button is drawn, centred: a 99-pixel region lands at x = (240
                // - 99) >> 1 = 70, at y 219, over the bar drawn at y 220.
                menuSprites.drawRegionClipped(  g, selectedCol, (240 - menuSprites.getRegionWidth(selectedCol)) >> 1, 219 );

                // Draw payment prompt
                if (payPrompt)
                {
                    g.setColor( 0x000000 );
                    // The overlay covers the screen from y 88 down to its 320-pixel bottom; anchor
                    // 17 centres each text line horizontally at x 120 from its top.
                    g.fillRect( 0, 88, 240, 232 );
                    g.setColor( 0xffffff );
                    if (payDone)
                    {
                        g.drawString( "缴费成功", 120, 115, 17 );
                        g.drawString( "按任意键继续", 120, 145, 17 );
                        // After success this return skips the yes/no and sending lines.
                        return;
                    }
                    else
                    {
                        if (payFailed && !payDone)
                        {
                            g.drawString( "缴费失败", 120, 115, 17 );
                            g.drawString( "是否重试", 120, 145, 17 );
                        }
                        else
                        {
                            g.drawString( "立即进入，参加", 120, 100, 17 );
                            g.drawString( "富豪激情对对碰", 120, 120, 17 );
                            g.drawString( "仅需3元[示例破解](连续发送", 120, 140, 17 );
                            g.drawString( "3条信息,1元/次)", 120, 160, 17 );
                        }
                    }

                    // While sending, a centred status line replaces the choices; otherwise the two
                    // options sit in the bottom corners, since anchors 36 and 40 are BOTTOM|LEFT
                    // and BOTTOM|RIGHT.
                    if (paying)
                    {
                        g.drawString( "正在缴费..", 120, 318, 33 );
                    }
                    else
                    {
                        g.drawString( "是", 2, 318, 36 );
                        g.drawString( "否", 238, 318, 40 );
                    }
                }
                break;

            case MD_HELP:
                // Help screen
                g.drawImage(backImage, 0, 0 , 20);
                textPanel.paint( g );

                // The up arrow shows when lines are hidden above; the down arrow shows when
                // firstLine plus visibleLines leaves lines below. They sit at y 307 and 313.
                if (textPanel.firstLine != 0)
                {
                    GfxUtil.drawArrow( g, 120, 320 - 13, 2, 255 );
                }

                if (textPanel.firstLine + textPanel.visibleLines < textPanel.lines.length)
                {
                    GfxUtil.drawArrow( g, 120, 320 - 7, 0, 255 );
                }

                g.setColor( 0x404A4E );
                // Header separator: a two-pixel outline with a lighter line through its middle;
                // the sound and about screens draw the same pattern a little lower.
                g.drawRect( 0, 42, 239, 2 );
                g.setColor( 0xd5d5d5 );
                g.drawLine( 0, 43, 239, 43 );
                g.setColor( 0x000000 );
                g.setFont(GfxUtil.font);
                g.drawString( labels[3], 120 , 13, 17 );
                g.setColor( 0xffffff );
                // Right-aligned by hand: x is 240 minus the string width minus 1, and y is one
                // font height plus 1 pixel above the bottom.
                g.drawString( labels[1], 240 - GfxUtil.measureWidth( labels[1] )-1, 320 - GfxUtil.fontHeight-1, 20 );
                break;

            case MD_SOUND:
                g.drawImage(backImage, 0, 0 , 20);
                g.setColor( 0x404A4E );
                g.drawRect( 0, 48, 239, 2 );
                g.setColor( 0xd5d5d5 );
                g.drawLine( 0, 49, 239, 49 );
                g.setColor( 0x000000 );
                g.setFont(GfxUtil.font);
                g.drawString( labels[2], 120 , 18, 17 );
                GfxUtil.setFontIndex( 1 );
                GfxUtil.drawStyledString( g, "声音 开", 90, 95, 0, 0xFF64FF, 0x015410 );
                GfxUtil.drawStyledString( g, "声音 关", 90, 130, 0, 0xFF64FF, 0x015410 );
                // The marker sits 25 pixels left of the on/off rows and 2 pixels lower, beside
                // whichever row matches musicEnabled.
                if (GameCanvas.musicEnabled)
                {
                    markerSprites.drawRegionClipped( g, 1, 65, 97);
                }
                else
                {
                    markerSprites.drawRegionClipped( g, 1, 65, 132);
                }
                g.setColor( 0xffffff );
                g.drawString( labels[1], 240 - GfxUtil.measureWidth( labels[1] )-1, 320 - GfxUtil.fontHeight-1, 20 );
                g.drawString( labels[0], 1 , 320 - GfxUtil.fontHeight, 20 );
                break;

            case MD_ABOUT:
                g.drawImage(backImage, 0, 0 , 20);
                for (int i = 0; i < serviceText.length; i++)
                {
                    // Each service line is centred 20 pixels below the previous one, starting at y
                    // 80.
                    g.drawString( serviceText[i], 120, 80 + 20 * i, 17 );
                }
                g.setColor( 0x404A4E );
                g.drawRect( 0, 36, 239, 2 );
                g.setColor( 0xd5d5d5 );
                g.drawLine( 0, 37, 239, 37 );
                g.setColor( 0x000000 );
                g.setFont(GfxUtil.font);
                g.drawString( labels[4], 120 , 10, 17 );
                g.setColor( 0xffffff );
                g.drawString( labels[1], 240 - GfxUtil.measureWidth( labels[1] )-1, 320 - GfxUtil.fontHeight-1, 20 );
                break;

            case MD_NO_RECORD:
                g.setColor( 0x000000 );
                g.fillRect( 0, 0, 240, 320 );
                g.setColor( 0xffffff );
                g.drawString( "无存储记录", 120, 100, 17 );
                // Show the notice for a few frames, then return to the main menu
                timer++;
                // timer counts paint calls, not updates; it passes 15 on the 16th painted frame
                // and is reset so the next notice lasts as long.
                if (timer > 15)
                {
                    timer = 0;
                    setMode( MD_MAIN );
                }
                break;
        }
    }

    /**
     * Releases all menu resources and runs garbage collection.
     */
    public final void release()
    {

        // Drops these references so the images and text can be collected; the static sprite sheets
        // and mode are not touched here.
        coverImage = null;
        asideImage = null;
        backImage  = null;
        menuSprites = null;
        labels  = null;
        serviceText = null;
        textPanel   = null;
        System.gc();
    }
}
