/*
 * Runs a property, stock and card board game in which player 0 is the human and every other player
 * is played by the computer, together with the character, scene and player-count pickers that come
 * before a game and the pause, stock, card and info screens used during one. The mode field picks
 * the branch that update and paint take each frame. Turn progress is driven by ActionTask objects
 * queued on a java.util.Timer, so game state is changed both from the frame loop and from the
 * Timer thread. nextTurn fills pendingEvents and processTurnStep walks them one per call; it then
 * either frees the human's dice or has a computer player trade, play a card or roll, after which
 * startMove, stepPlayer and landEvent settle the cell that was reached. Ownership and house level
 * are packed into one int per road cell, and saveGameState and loadGameState copy all turn state
 * to and from GameCanvas.savedData row by row.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.gfx.GfxUtil;
import app.gfx.SpriteSheet;

public final class PropertyTradeScreen
implements Screen {
    /**
     * Source for dice, computer choices and events, read through randomInt. release and both
     * result-screen preparers set it to null, so nothing that draws a random number may run after
     * them.
     */
    Random random = new Random();
    /**
     * One Timer serves all delayed turn steps. java.util.Timer runs its tasks one after another on
     * its own background thread, not on the thread that calls update and paint.
     */
    Timer timer = new Timer();
    /**
     * Chooses the branch in update and paint: 0 character pick, 1 board, 2 pause menu, 3 win
     * image, 5 lose image, 6 stock market, 7 cards, 8 player info, 9 scene pick, 10 player-count
     * pick.
     */
    byte mode = 0;
    /**
     * Three pause-menu labels. The middle one follows GameCanvas.musicEnabled when the screen is
     * built and is rewritten whenever the pause menu toggles music.
     */
    String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", GameCanvas.musicEnabled ? "\u58f0\u97f3 \u5f00" : "\u58f0\u97f3 \u5173",
            "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    /**
     * Static, so one cursor is shared by every selection list in every mode. Each list clamps or
     * wraps it to its own range, and the constructor resets it to 0.
     */
    static int cursor;
    /**
     * Character index 0..5 picked in mode 0; randomizeChars gives it to player 0.
     */
    int selectedCharacter;
    /**
     * Scene index 0..4 picked in mode 9. It selects the row of landPrices and startingCash, the
     * map and road data in loadMapData, the name tables, and the jail and hospital cells.
     */
    int level;
    /**
     * Set to cursor + 3 in mode 10, so 3..6, or read from saved data. It sizes every per-player
     * array.
     */
    int playerCount;
    /**
     * Serves as the focused board button 0..3 in mode 1, and as the 0/1 choice in the save and
     * buy/sell dialogs.
     */
    int menuIndex;
    /**
     * True while the human's selection is on the dice rather than on the button row; nextTurn
     * resets it to true.
     */
    boolean diceFocused;
    /**
     * Starts at -1 so that the first increment, at the start of player 0's first turn, makes it 0.
     * The event slots, the price rise and the card skip test are keyed to it.
     */
    int round = -1;
    /**
     * Packed as (round offset 0..4 << 3) + player. The land event fires on the turn where round %
     * 5 equals the high part and the current player equals the low three bits.
     */
    int landEventSlot;
    /**
     * Packed like landEventSlot, but the round offset is 0..5 and is checked against round % 6.
     */
    int marketEventSlot;
    /**
     * Value 6..11 passed to startMove. The first five counted steps animate the dice, so the token
     * moves stepTarget - 5 cells.
     */
    int stepTarget;
    /**
     * Dice sprite region 0..5 drawn on the board. It settles at stepTarget - 6, one less than the
     * number of cells moved.
     */
    int diceFace;
    /**
     * Counts dice frames first (up to 5) and then cells walked, until it equals stepTarget.
     */
    int stepCount;
    /**
     * True from startMove until the step count reaches stepTarget and landEvent runs.
     */
    boolean moving;
    /**
     * Blocks the human's dice and menu keys during moves and events. processTurnStep clears it
     * when player 0 may act, and startMove and loadMapData set it.
     */
    boolean waiting;
    /**
     * True while a buy, draw or card-use message waits, so the human's navigation keys are
     * ignored.
     */
    boolean promptActive;
    /**
     * Set by the market-close event. It keeps the trading screen and computer trading shut until
     * the triggering player's next turn begins.
     */
    boolean marketClosed;
    /**
     * Prompt served by updatePrompt: 1 buy or build, 2 keep a drawn card, 3 use a card; 0 and -1
     * have no case there.
     */
    int promptType;
    /**
     * Player a card is aimed at, the player shown in the info screen, or the player sent to
     * hospital by a random event.
     */
    int targetPlayer;
    int cardIndex;
    /**
     * Card id 0..4 that was last drawn or played; showTargetReaction uses it to pick the reaction
     * text.
     */
    int currentCard;
    int cardCount;
    /**
     * Card screen state: 0 no cards, 1 browsing the hand, 2 choosing a target.
     */
    int cardMenuState;
    // 每格路面的地产状态：数字的位数表示所有者，最高位为房屋等级，>=1000000 表示无主
    int[] landStates;
    /**
     * Per land index, the map column and row where its owner marker and house are drawn.
     */
    byte[][] landPositions;
    /**
     * Per land index, [road cell, district 0..4]. Entry order matters, because calcToll treats
     * neighbouring entries with consecutive cells as one street.
     */
    byte[][] lands;
    /**
     * Per road cell, [column, row] into mapGrid. positions index this array and wrap at its
     * length.
     */
    byte[][] roadPath;
    /**
     * Land indices whose houses are painted before the players; frontLands are painted after them,
     * so houses and tokens overlap in map order.
     */
    byte[] backLands;
    byte[] frontLands;
    /**
     * Starting cash for each player, per level.
     */
    int[] startingCash = {8000, 10000, 10000, 12000, 12000};
    /**
     * [level][district] base price. Buy and build costs and tolls are multiples of it, and land
     * events scale it in place.
     */
    int[][] landPrices = {{52, 93, 66, 32, 47}, {61, 88, 97, 63, 35}, {71, 57, 69, 112, 94}, {93, 42, 69, 101, 78},
            {54, 76, 98, 62, 121}};
    /**
     * Road cell index, per level, where the hospital card and the hospital random event put a
     * player.
     */
    byte[] hospitalPositions = {6, 35, 23, 57, 26};
    /**
     * Road cell index, per level, where the jail card puts its target.
     */
    byte[] jailPositions = {25, 3, 31, 20, 84};
    /**
     * Six stocks, with one column per stock in each of these arrays. Every change is clamped to
     * [minStockPrices, maxStockPrices], and stockVolatility bounds the random per-round percent in
     * nextTurn.
     */
    int[] maxStockPrices = {100, 300, 200, 150, 180, 250};
    int[] minStockPrices = {40, 20, 10, 120, 150, 150};
    int[] stockPrices = {80, 150, 100, 130, 160, 200};
    int[] stockVolatility = {15, 40, 50, 10, 5, 10};
    /**
     * Last percent change per stock, shown in the market table. It holds the real change after
     * clamping, not the requested one.
     */
    int[] stockChanges;
    /**
     * Market sub-screen: 0 list, 1 buy amount, 2 sell amount, 3 bought, 4 buy refused, 5 sold, 6
     * sell refused.
     */
    int stockState;
    int selectedStock;
    /**
     * Shares per trade; every path resets it to 10 or keeps it from going lower.
     */
    int tradeAmount;
    /**
     * 0 lists the players and 1 shows the totals below, which are worked out once when a player is
     * chosen.
     */
    int infoState;
    int infoWealth;
    int infoLandCount;
    int infoStockCount;
    int infoCardCount;
    /**
     * Indexed by character id, not by player, so lookups go through
     * characterNames[characterIds[p]].
     */
    String[] characterNames = {"\u67e5\u67d0", "\u5948\u7f8e", "\u62c9\u742a", "\u571f\u4ec1", "\u6bd5\u592b", "\u94b1\u90ce"};
    String[] sceneNames;
    String[][] districtNames;
    String[][] landNames;
    String[][] stockNames;
    String[] cardNames;
    /**
     * Player indices in paint order. A lower map column comes first, and within the same column a
     * higher row comes first, so tokens lower on screen cover those above.
     */
    int[] drawOrder;
    volatile int currentPlayer;
    /**
     * May drop below zero. A negative balance ends the game for player 0, and it gets computer
     * players skipped and flagged in bankruptMask.
     */
    int[] cash;
    int[][] stockHoldings;
    /**
     * [player][slot], five slots, -1 for empty. addCardToHand and useCard keep hands packed to the
     * left.
     */
    byte[][] cards;
    /**
     * Turns left asleep; like jailTurns and hospitalTurns, nextTurn spends one per turn and the
     * player does not move on that turn.
     */
    byte[] sleepTurns;
    byte[] jailTurns;
    byte[] hospitalTurns;
    /**
     * Road cell index of each player's token.
     */
    byte[] positions;
    /**
     * One of bits 0..2 per player; drawCard hands out nothing when round % 3 equals that bit's
     * position.
     */
    byte[] cardSkipMasks;
    byte[] characterIds;
    /**
     * Bit p is set once computer player p is found with negative cash at the start of a turn;
     * nothing here sets bit 0.
     */
    byte bankruptMask;
    // 股价效果：[0] 百分比，[1] 触发的玩家
    int[] stockEffect;
    // 地价效果：[0] 百分比，[1] 触发的玩家，[2] 地区（100 表示全部），[3] 剩余回合
    int[] landEffect;
    /**
     * Per-turn slots: 0 land event, 1 market event, 2 price rise, 3 status (0 asleep, 1 jailed, 2
     * hospitalised), 4 last random-cell outcome; -1 means empty.
     */
    int[] pendingEvents;
    /**
     * Slot processTurnStep handled last; nextTurn sets it to -1 so the walk begins at slot 0.
     */
    int eventIndex;
    /**
     * Popup layout 0..3 for drawPopup; -1 hides the popup.
     */
    int messageStyle;
    String[] messageLines;
    /**
     * Rows used: 0 land events, 1 market events, 2 price rise, 3 status notes, 4 random-cell
     * outcomes, 5 card outcomes, 6 reactions after a card.
     */
    String[][] eventTexts;
    /**
     * Screen point that the isometric projection is measured from.
     */
    int mapOffsetX;
    int mapOffsetY; // 屏幕Y坐标偏移
    int cameraY; // 摄像机Y坐标。每个单格的Y坐标为偶数。
    int cameraX; // 摄像机X坐标。每个单格的X坐标为偶数。
    /**
     * Built by loadMapData as 17 columns by 18 rows of cell codes: 1 road, 2..6 special cells,
     * 7..11 land, 12..19 decorations.
     */
    byte[][] mapGrid;
    Image backgroundImage; // 大背景
    SpriteSheet characterSprites; // 玩家人物图像
    SpriteSheet nameSprites; // 玩家名字图像
    Image grassImage; // 草地
    Image roadImage; // 路地
    Image landImage; // 房地产
    Image[] colorImages; // 不同颜色标记
    Image[] houseImages; // 房子
    Image[] otherImages; // 其他装饰
    Image[][] charImages; // 每个玩家的人物4个图
    SpriteSheet placeSprites; // 地图上的提示图
    SpriteSheet diceSprites; // 骰子
    SpriteSheet buttonSprites; // 按钮
    Image cardImage; // 卡
    Image winImage;
    Image loseImage;
    /**
     * True while a second-step dialog is open: the save-on-exit question in mode 2 or the buy/sell
     * choice in mode 6.
     */
    boolean confirming;
    /**
     * Frame counter for timed screens; each timed state resets it to 0 on entry.
     */
    int tickCounter;
    /**
     * The five payment fields drive the dialog for scenes above GameCanvas.option3 in mode 9;
     * paymentAttempts counts the extra request sent after the first success.
     */
    private boolean paymentPrompt;
    private boolean paying;
    private boolean paymentFinished;
    private boolean paymentSucceeded;
    private int paymentAttempts;

    /**
     * Builds the text tables and loads images, leaving the screen in mode 0 with no game set up.
     * The per-player arrays and map data come later, from mode 10 or loadGameState, and board
     * painting needs them.
     */
    public PropertyTradeScreen() {
        String[] descriptions = {"\u67e5\u67d0\u662f\u95fd\u5357\u8bed\u5973\u4eba\u7684\u610f\u601d\uff0c\u5c11\u5987\u7c7b\u578b\u7684\u5973\u4eba\u5427\uff0c\u6bd4\u8f83\u666e\u901a\u3002",
                "\u770b\u8fd9\u540d\u5b57\u5c31\u77e5\u9053\u662f\u4e2a\u7f8e\u5973\u3002^_^",
                "\u6d3b\u6cfc\u53ef\u7231\u7684\u4e00\u4e2a\u5c0f\u5973\u751f\uff1a\uff09",
                "\u610f\u601d\u5c31\u662f\u571f\u4eba\u5566\uff0c\u54e6\u5df4\u6851\u4e4b\u7c7b\u7684\u5f62\u8c61",
                "\u6709\u70b9\u641e\u7b11\u7684\uff0c\u4eba\u7269\u6a21\u578b\u5c31\u662f\u6bd5\u798f\u5251\u5566\uff1a\uff09",
                "\u4e00\u4e2a\u9614\u7ef0\u7684\u8001\u677f\uff0c\u5927\u809a\u5b50\uff0c\u633a\u56a3\u5f20\u7684\u3002"};
        this.sceneNames = new String[]{"\u51b0\u706b\u5c9b", "\u4fa0\u5ba2\u5c9b", "\u534e\u5c71", "\u767e\u82b1\u8c37",
                "\u5149\u660e\u9876"};
        this.districtNames = new String[][]{{"\u5f52\u4e91\u5e84", "\u65e0\u91cf\u5802", "\u9ed1\u9f99\u5173", "\u5317\u5e1d\u6e21",
                "\u6076\u864e\u6c9f"},
                {"\u78a7\u87ba\u5821", "\u65ad\u80a0\u6c60", "\u9526\u7ee3\u5cf0", "\u51cc\u9704\u575b",
                "\u7ea2\u6885\u6751"},
                {"\u4f53\u5143\u6bbf", "\u94dc\u74e6\u53a2", "\u5e0c\u5937\u5323", "\u897f\u7384\u95e8",
                "\u7405\u74b0\u6d1e"},
                {"\u67d4\u60c5\u9662", "\u5c0f\u955c\u6e56", "\u6d2a\u96f7\u5bab", "\u90dd\u5bb6\u5e84",
                "\u96e8\u82b1\u89c2"},
                {"\u6f6d\u5934\u94fa", "\u8d4f\u5fc3\u697c", "\u6b63\u6c14\u8f69", "\u77f3\u4f5b\u5e99",
                "\u9752\u9633\u5d16"}};
        this.landNames = new String[][]{{"\u767d\u4e91\u5e84", "\u4fdd\u534e\u5c71", "\u7fe0\u5c4f\u5c71", "\u7fe0\u5ca9\u5cf0",
                "\u5927\u80dc\u5173", "\u5b9d\u6708\u5802", "\u5927\u667a\u5802", "\u5f97\u80dc\u5802",
                "\u6cd5\u6167\u5802", "\u7fe0\u5bd2\u5173", "\u6cd5\u534e\u5173", "\u7a0b\u5bb6\u5173",
                "\u5317\u9099\u5173", "\u62b1\u5b50\u5173", "\u5012\u9a6c\u6e21", "\u9493\u9c7c\u6e21",
                "\u98ce\u9675\u6e21", "\u78a7\u6843\u6e21", "\u53c2\u5408\u6e21", "\u78a7\u78f7\u6c9f",
                "\u8c7a\u72fc\u6c9f", "\u7545\u6625\u6c9f", "\u7fe0\u5fae\u6c9f", "\u65ad\u80a0\u6c9f"},
                {"\u78a7\u6843\u5821", "\u8c7a\u72fc\u5821", "\u7985\u667a\u5821", "\u7545\u6625\u5821",
                "\u8d64\u971e\u5821", "\u7fe0\u5fae\u5821", "\u5927\u6811\u6c60", "\u6076\u864e\u6c60",
                "\u91d1\u83b2\u6c60", "\u60ca\u795e\u6c60", "\u666f\u9633\u5cf0", "\u4e5d\u8d6b\u5cf0",
                "\u83ca\u7554\u5cf0", "\u7edd\u60c5\u5cf0", "\u67af\u8349\u5cf0", "\u9686\u798f\u575b",
                "\u9f99\u5bb6\u575b", "\u9f99\u9a79\u575b", "\u67ef\u5bb6\u575b", "\u82e6\u8336\u575b",
                "\u9601\u5cf0\u6751", "\u9526\u534e\u6751", "\u5cfb\u6781\u6751", "\u5cad\u658b\u6751",
                "\u4e50\u5bff\u6751", "\u68a8\u9999\u6751"},
                {"\u5929\u9f99\u6bbf", "\u94c1\u4f5b\u6bbf", "\u94c1\u7434\u6bbf", "\u94c1\u638c\u6bbf",
                "\u542c\u9999\u6bbf", "\u901a\u5143\u6bbf", "\u4e07\u5b89\u53a2", "\u4e07\u52ab\u53a2",
                "\u4e07\u5999\u53a2", "\u738b\u76d8\u53a2", "\u671b\u6d77\u53a2", "\u95ee\u83ca\u5323",
                "\u4e4c\u91d1\u5323", "\u65e0\u76f8\u5323", "\u4e94\u9738\u5323", "\u897f\u94c1\u5323",
                "\u5e0c\u5937\u95e8", "\u867e\u5cd9\u95e8", "\u4ed9\u6101\u95e8", "\u4ed9\u798f\u95e8",
                "\u9999\u96ea\u95e8", "\u83b2\u82b1\u6d1e", "\u7075\u7352\u6d1e", "\u8fd8\u65bd\u6d1e",
                "\u56de\u5fc3\u6d1e", "\u706b\u70f7\u6d1e"},
                {"\u6e05\u9759\u9662", "\u6e05\u97f3\u9662", "\u60c5\u82b1\u9662", "\u7434\u97f5\u9662",
                "\u7fa4\u7389\u9662", "\u91d1\u9876\u9662", "\u718a\u8033\u6e56", "\u7384\u51a5\u6e56",
                "\u6f14\u6559\u6e56", "\u6c34\u4ed9\u6e56", "\u9e33\u9e2f\u6e56", "\u53e4\u4f5b\u5bab",
                "\u4f51\u5723\u5bab", "\u8377\u5858\u5bab", "\u51a0\u76d6\u5bab", "\u5251\u6e56\u5bab",
                "\u9986\u5a03\u5e84", "\u4e1a\u6597\u5e84", "\u82f1\u534e\u5e84", "\u6d8c\u6cc9\u5e84",
                "\u5e7d\u5170\u5e84", "\u5343\u67f3\u89c2", "\u6f5c\u9f99\u89c2", "\u9752\u98ce\u89c2",
                "\u9752\u9f99\u89c2", "\u5e73\u9633\u89c2"},
                {"\u83ab\u5398\u94fa", "\u6c90\u738b\u94fa", "\u62c8\u82b1\u94fa", "\u725b\u5bb6\u94fa",
                "\u7f25\u7f08\u94fa", "\u9ed1\u6728\u697c", "\u5c1a\u81b3\u697c", "\u820d\u8eab\u697c",
                "\u8eab\u6212\u697c", "\u5c71\u836a\u697c", "\u7d2b\u70df\u8f69", "\u9189\u4ed9\u8f69",
                "\u5750\u5fd8\u8f69", "\u949f\u7cb9\u8f69", "\u4e2d\u5cb3\u8f69", "\u79cd\u5fb7\u8f69",
                "\u8bd5\u5251\u5e99", "\u677e\u98ce\u5e99", "\u677e\u97f6\u5e99", "\u5bff\u5eb7\u5e99",
                "\u53cc\u5854\u5e99", "\u6e05\u9759\u5d16", "\u5510\u52aa\u5d16", "\u6c85\u9675\u5d16",
                "\u65e5\u7cbe\u5d16", "\u4e09\u4f11\u5d16", "\u5999\u76f8\u5d16"}};
        this.stockNames = new String[][]{{"\u5929\u9f99\u773c\u955c", "\u6c90\u738b\u897f\u88e4", "\u725b\u5bb6\u725b\u4ed4",
                "\u9189\u4ed9\u9152\u4e1a", "\u79cd\u5fb7\u836f\u4e1a", "\u677e\u98ce\u96c6\u56e2"},
                {"\u78a7\u6843\u6c34\u679c", "\u5343\u67f3\u5a31\u4e50", "\u9ed1\u6728\u7535\u5668",
                "\u9686\u798f\u5feb\u9910", "\u6c34\u4ed9\u82b1\u8349", "\u4e07\u5999\u65c5\u6e38"},
                {"\u666f\u9633\u77f3\u4e1a", "\u4e4c\u91d1\u4e94\u91d1", "\u7fe0\u5bd2\u51b7\u996e",
                "\u8377\u5858\u9152\u5e97", "\u6d8c\u6cc9\u7269\u4e1a", "\u949f\u7cb9\u666f\u89c2"},
                {"\u4e07\u5b89\u5546\u57ce", "\u91d1\u9876\u5730\u4ea7", "\u718a\u8033\u9910\u996e",
                "\u671b\u6d77\u5e3d\u4e1a", "\u6f5c\u9f99\u6148\u5584", "\u7d2b\u70df\u96c6\u56e2"},
                {"\u5c1a\u81b3\u7d20\u98df", "\u98ce\u9675\u6c7d\u8f66", "\u9986\u5a03\u513f\u7ae5",
                "\u677e\u97f6\u889c\u4e1a", "\u5e0c\u5937\u57f9\u8bad", "\u5999\u76f8\u5305\u88c5"}};
        this.cardNames = new String[]{"\u545c\u545c\u7720\u5361", "\u7262\u72f1\u5361", "\u9709\u8fd0\u5361", "\u98d8\u7ea2\u5361",
                "\u9ed1\u5e02\u5361"};
        String[][] cardDescriptions = {{"\u4f7f\u5bf9\u624b\u7761\u7720\u4e09\u56de\u5408"},
                {"\u4f7f\u5bf9\u624b\u5750\u7262\u4e09\u56de\u5408"},
                {"\u4f7f\u5bf9\u624b\u53bb\u533b\u9662\u4e09\u56de\u5408"}, {"\u80a1\u5e02\u5168\u7ebf\u98d8\u7ea2"},
                {"\u80a1\u5e02\u5168\u7ebf\u4e0b\u8dcc"}};
        // -1 makes the first nextTurn land on player 0; initPlayers sets it the same way.
        this.currentPlayer = -1;
        this.eventTexts = new String[][]{{"\u53d7\u5230\u98d3\u98ce\u5f3a\u70c8\u88ad\u51fb\uff0c \u4e00\u5e26\u623f\u5c4b\u53d7\u5230\u6467\u6bc1\u3002",
                "\u5343\u5e74\u4e00\u9047\u6d2a\u6c34\u4f7f\u5f97\u4e00\u5e26\u623f\u5c4b\u906d\u5230\u6bc1\u706d\u6027\u88ad\u51fb\u3002",
                "\u653f\u5e9c\u9f13\u52b1\u623f\u5730\u4ea7\u6295\u8d44\uff0c\u4e00\u5e26\u623f\u5730\u4ea7\u4e0a\u626c20\uff05\u3002",
                " \u65c5\u6e38\u5927\u6f6e\u5e2d\u5377\u5168\u56fd\uff0c\u4e00\u5e26\u623f\u5730\u4ea7\u4e0a\u626c 15\uff05\u3002",
                "\u7206\u53d1\u91d1\u878d\u5371\u673a\uff0c\u5168\u90e8\u623f\u5730\u4ea7\u4e0b\u964d20\uff05\u3002"},
                {"\u80a1\u5e02\u505c\u5e02\u4e00\u8f6e\uff0c\u6240\u6709\u7684\u73b0\u91d1\u4e0d\u80fd\u8fdb\u5165",
                "\u6295\u8d44\u5546\u770b\u597d\u672c\u571f\u80a1\u5e02\uff0c\u5168\u90e8\u80a1\u7968\u4e0a\u6da8",
                "\u5238\u5546\u643a\u6b3e\u9003\u8dd1\uff0c\u5168\u90e8\u80a1\u7968\u4e0b\u8dcc",
                "\u7206\u53d1\u91d1\u878d\u5371\u673a\uff0c\u5168\u90e8\u80a1\u7968\u4e0b\u8dcc50\uff05"},
                {"\u53d7\u901a\u8d27\u81a8\u80c0\u5f71\u54cd\uff0c\u5168\u90e8\u7269\u4ef7\u4e0a\u6da8150\uff05\uff0c\u80a1\u7968\u4ef7\u683c\u4e0a\u8c03120%\u3002"},
                {"\u7761\u7720\u4e2d", "\u5750\u7262\u4e2d", "\u4f4f\u9662\u4e2d"},
                {"\u5c0f\u5077\u5077\u8d70\u94b1\u5305\uff0c\u73b0\u91d1\u635f\u5931",
                "\u88ab\u8f66\u649e\u5230\uff0c\u4f4f\u9662\u4e09\u5929\uff0c\u73b0\u91d1\u635f\u5931",
                " \u6361\u5230\u7ea2\u5305\uff0c\u73b0\u91d1\u589e\u52a0 ",
                "\u653f\u5e9c\u62bd\u53d6\u7a0e\u6536\uff0c\u73b0\u91d1\u51cf\u5c11",
                "\u653f\u5e9c\u5956\u52b1\u6295\u8d44\uff0c\u73b0\u91d1\u589e\u52a0"},
                {"\u539f\u5730\u4f11\u606f\u4e09\u5929\u3002", "\u88ab\u9001\u8fdb\u76d1\u72f1\u4e09\u5929\u3002",
                "\u88ab\u9001\u8fdb\u533b\u9662\u4e09\u5929\u3002",
                "\uff0c\u6240\u6709\u7684\u80a1\u7968\u4e0a\u6da820\uff05\u3002",
                "\uff0c\u6240\u6709\u7684\u80a1\u7968\u4e0b\u8dcc20\uff05\u3002"},
                {"ZZZzzz", "\u51a4\u6789\u554a\uff01", "\u6211\u8981\u51fa\u9662"}};
        // Projection origin: every map, marker and token position is offset from (16, 140).
        this.mapOffsetX = 16;
        this.mapOffsetY = 140;
        this.mapGrid = null;
        this.backgroundImage = null;
        this.confirming = false;
        // Sets the frame delay to 80. Input, update and render stay off while loadImages runs, so
        // no frame sees half-loaded images, and they are switched back on at the end.
        GameMIDlet.frameDelay = 80;
        GameCanvas.inputEnabled = false;
        GameCanvas.updating = false;
        GameCanvas.rendering = false;
        GameCanvas.frameCount = 0;
        this.loadImages();
        // Starts every list at its first entry.
        PropertyTradeScreen.cursor = 0;
        GfxUtil.setDigits(MenuScreen.numberSprites, 1, 0);
        GfxUtil.setFontIndex(1);
        GameCanvas.inputEnabled = true;
        GameCanvas.updating = true;
        GameCanvas.rendering = true;
    }

    /**
     * Drops image and map references so they can be collected; the screen cannot be painted or
     * updated after this.
     */
    @Override
    public final void release() {
        this.mapGrid = null;
        this.random = null;
        this.backgroundImage = null;
        this.characterSprites = null;
        this.nameSprites = null;
        this.grassImage = null;
        this.roadImage = null;
        this.landImage = null;
        this.colorImages = null;
        this.houseImages = null;
        this.otherImages = null;
        this.charImages = null;
        this.placeSprites = null;
        this.diceSprites = null;
        this.buttonSprites = null;
        this.cardImage = null;
        this.winImage = null;
        this.loseImage = null;
    }

    @Override
    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Allocates every per-player array and fills in starting values. It must run after playerCount
     * and level are set and before loadMapData, whose draw-order sort reads positions.
     */
    private void initPlayers() {
        this.currentPlayer = -1;
        this.cash = new int[this.playerCount];
        this.stockHoldings = new int[this.playerCount][6];
        this.cards = new byte[this.playerCount][5];
        for (int i = 0; i < this.playerCount; ++i) {
            // Example: level 1 gives each player 10000.
            this.cash[i] = this.startingCash[this.level];
            for (int j = 0; j < 5; ++j) {
                // -1 marks an empty card slot.
                this.cards[i][j] = -1;
            }
        }
        this.sleepTurns = new byte[this.playerCount];
        this.jailTurns = new byte[this.playerCount];
        this.hospitalTurns = new byte[this.playerCount];
        this.positions = new byte[this.playerCount];
        this.cardSkipMasks = new byte[this.playerCount];
        for (int i = 0; i < this.playerCount; ++i) {
            // Random start cell 0..42, so every road path must have at least 43 cells for these to
            // index roadPath.
            this.positions[i] = (byte) this.randomInt(43);
            int shift = this.randomInt(3);
            // shift 0..2 gives a mask of 1, 2 or 4; drawCard compares it with round % 3.
            this.cardSkipMasks[i] = (byte) (1 << shift);
        }
        this.bankruptMask = 0;
        this.characterIds = new byte[this.playerCount];
        this.stockEffect = new int[2];
        this.landEffect = new int[4];
        // The seven-pass loop fills pendingEvents and also stockEffect and landEffect, stopping at
        // their shorter lengths; -1 means no effect.
        this.pendingEvents = new int[7];
        for (int i = 0; i < 7; ++i) {
            if (i < 2) {
                this.stockEffect[i] = -1;
            }
            if (i < 4) {
                this.landEffect[i] = -1;
            }
            this.pendingEvents[i] = -1;
        }
        this.messageLines = new String[7];
        this.stockChanges = new int[6];
        for (int i = 0; i < 6; ++i) {
            // Java's % keeps the sign of nextInt, so the first shown changes are -5..5.
            this.stockChanges[i] = this.random.nextInt() % 6;
        }
    }

    /**
     * Cuts sheets into fixed regions: six 30x30 portraits in a row, six 42x15 name strips in a
     * column, five 33x33 place marks, six 16x16 dice faces and four 21x29 buttons.
     */
    private void loadImages() {
        this.backgroundImage = GfxUtil.loadImage("back");
        this.characterSprites = new SpriteSheet(GfxUtil.loadImage("char"), 6);
        for (int i = 0; i < 6; ++i) {
            this.characterSprites.addRegion(30 * i, 0, 30, 30);
        }
        this.nameSprites = new SpriteSheet(GfxUtil.loadImage("name"), 6);
        for (int i = 0; i < 6; ++i) {
            this.nameSprites.addRegion(0, 15 * i, 42, 15);
        }
        this.grassImage = GfxUtil.loadImage("grass");
        this.roadImage = GfxUtil.loadImage("road");
        this.landImage = GfxUtil.loadImage("land");
        this.houseImages = new Image[4];
        for (int i = 0; i < 4; ++i) {
            this.houseImages[i] = GfxUtil.loadImage("house" + i);
        }
        this.otherImages = new Image[8];
        for (int i = 0; i < 8; ++i) {
            this.otherImages[i] = GfxUtil.loadImage("other" + i);
        }
        this.placeSprites = new SpriteSheet(GfxUtil.loadImage("place"), 5);
        for (int i = 0; i < 5; ++i) {
            this.placeSprites.addRegion(33 * i, 0, 33, 33);
        }
        this.diceSprites = new SpriteSheet(GfxUtil.loadImage("dice"), 6);
        for (int i = 0; i < 6; ++i) {
            this.diceSprites.addRegion(16 * i, 0, 16, 16);
        }
        this.buttonSprites = new SpriteSheet(GfxUtil.loadImage("button"), 4);
        for (int i = 0; i < 4; ++i) {
            this.buttonSprites.addRegion(21 * i, 0, 21, 29);
        }
        this.cardImage = GfxUtil.loadImage("card");
        // Requests a collection once the large loads are done.
        System.gc();
    }

    /**
     * Frees the character sheet and card image before loading the win image.
     */
    private void prepareWinScreen() {
        this.random = null;
        this.characterSprites = null;
        this.cardImage = null;
        this.winImage = GfxUtil.loadImage("win");
    }

    public final void prepareLoseScreen() {
        this.random = null;
        this.characterSprites = null;
        this.cardImage = null;
        this.loseImage = GfxUtil.loadImage("lose");
    }

    /**
     * Mirrors saveGameState. Row 0 is read first because playerCount and level size and select
     * everything else, then initPlayers and loadMapData allocate, and their fresh values are
     * overwritten row by row.
     */
    public final void loadGameState() {
        this.playerCount = GameCanvas.savedData[0][0];
        this.level = GameCanvas.savedData[0][1];
        this.initPlayers();
        // loadMapData makes a new zeroed landStates, so the land rows can only be restored after
        // it.
        this.loadMapData();
        this.round = GameCanvas.savedData[0][2];
        this.landEventSlot = GameCanvas.savedData[0][3];
        this.marketEventSlot = GameCanvas.savedData[0][4];
        for (int i = 0; i < this.lands.length; ++i) {
            // Row 1 holds one state per land entry, in lands order, and is written back to that
            // entry's road cell.
            this.landStates[this.lands[i][0]] = GameCanvas.savedData[1][i];
        }
        // Row 2: six prices, then six last changes.
        for (int i = 0; i < 12; ++i) {
            if (i < 6) {
                this.stockPrices[i] = GameCanvas.savedData[2][i];
            } else {
                this.stockChanges[i - 6] = GameCanvas.savedData[2][i];
            }
        }
        // Row 3: each player's cash, then each player's position.
        for (int i = 0; i < 2 * this.playerCount; ++i) {
            if (i < this.playerCount) {
                this.cash[i] = GameCanvas.savedData[3][i];
            } else {
                this.positions[i - this.playerCount] = (byte) GameCanvas.savedData[3][i];
            }
        }
        for (int i = 0; i < this.playerCount; ++i) {
            for (int j = 0; j < 6; ++j) {
                // Row 4 is row-major with six stocks per player; for example player 2, stock 3 is
                // at 2 * 6 + 3 = 15.
                this.stockHoldings[i][j] = GameCanvas.savedData[4][i * 6 + j];
            }
        }
        for (int i = 0; i < this.playerCount; ++i) {
            for (int j = 0; j < 5; ++j) {
                // Row 5 has five slots per player; for example player 1, slot 4 is at 9.
                this.cards[i][j] = (byte) GameCanvas.savedData[5][i * 5 + j];
            }
        }
        // Row 6: sleep counters, then jail counters, then hospital counters, one block of
        // playerCount each.
        for (int i = 0; i < 3 * this.playerCount; ++i) {
            if (i < this.playerCount) {
                this.sleepTurns[i] = (byte) GameCanvas.savedData[6][i];
            } else if (i < 2 * this.playerCount) {
                this.jailTurns[i - this.playerCount] = (byte) GameCanvas.savedData[6][i];
            } else {
                this.hospitalTurns[i - 2 * this.playerCount] = (byte) GameCanvas.savedData[6][i];
            }
        }
        // Row 7: card skip masks, then character ids.
        for (int i = 0; i < 2 * this.playerCount; ++i) {
            if (i < this.playerCount) {
                this.cardSkipMasks[i] = (byte) GameCanvas.savedData[7][i];
            } else {
                this.characterIds[i - this.playerCount] = (byte) GameCanvas.savedData[7][i];
            }
        }
        // Row 8: bankruptMask, then the two stockEffect values and the four landEffect values.
        this.bankruptMask = (byte) GameCanvas.savedData[8][0];
        this.stockEffect[0] = GameCanvas.savedData[8][1];
        this.stockEffect[1] = GameCanvas.savedData[8][2];
        this.landEffect[0] = GameCanvas.savedData[8][3];
        this.landEffect[1] = GameCanvas.savedData[8][4];
        this.landEffect[2] = GameCanvas.savedData[8][5];
        this.landEffect[3] = GameCanvas.savedData[8][6];
        // initPlayers left currentPlayer at -1, so this starts player 0's turn and adds one to the
        // restored round.
        this.nextTurn();
        // Images are named from character id and frame; for example id 3, frame 2 loads "char32".
        this.charImages = new Image[this.playerCount][4];
        for (int i = 0; i < this.playerCount; ++i) {
            for (int j = 0; j < 4; ++j) {
                this.charImages[i][j] = GfxUtil.loadImage("char" + this.characterIds[i] + j);
            }
        }
        this.colorImages = new Image[this.playerCount];
        for (int i = 0; i < this.playerCount; ++i) {
            this.colorImages[i] = GfxUtil.loadImage("color" + this.characterIds[i]);
        }
    }

    /**
     * Copies turn state into GameCanvas.savedData row by row, then stores row i as record 2 + i.
     * The layout must stay in step with loadGameState.
     */
    private void saveGameState() {
        GameCanvas.savedData[0][0] = this.playerCount;
        GameCanvas.savedData[0][1] = this.level;
        GameCanvas.savedData[0][2] = this.round;
        GameCanvas.savedData[0][3] = this.landEventSlot;
        GameCanvas.savedData[0][4] = this.marketEventSlot;
        // Land states are stored in lands order, so only land cells are kept.
        for (int i = 0; i < this.lands.length; ++i) {
            GameCanvas.savedData[1][i] = this.landStates[this.lands[i][0]];
        }
        for (int i = 0; i < 12; ++i) {
            if (i < 6) {
                GameCanvas.savedData[2][i] = this.stockPrices[i];
            } else {
                GameCanvas.savedData[2][i] = this.stockChanges[i - 6];
            }
        }
        for (int i = 0; i < 2 * this.playerCount; ++i) {
            if (i < this.playerCount) {
                GameCanvas.savedData[3][i] = this.cash[i];
            } else {
                GameCanvas.savedData[3][i] = this.positions[i - this.playerCount];
            }
        }
        for (int i = 0; i < this.playerCount; ++i) {
            for (int j = 0; j < 6; ++j) {
                GameCanvas.savedData[4][i * 6 + j] = this.stockHoldings[i][j];
            }
        }
        for (int i = 0; i < this.playerCount; ++i) {
            for (int j = 0; j < 5; ++j) {
                GameCanvas.savedData[5][i * 5 + j] = this.cards[i][j];
            }
        }
        for (int i = 0; i < 3 * this.playerCount; ++i) {
            if (i < this.playerCount) {
                GameCanvas.savedData[6][i] = this.sleepTurns[i];
            } else if (i < 2 * this.playerCount) {
                GameCanvas.savedData[6][i] = this.jailTurns[i - this.playerCount];
            } else {
                GameCanvas.savedData[6][i] = this.hospitalTurns[i - 2 * this.playerCount];
            }
        }
        for (int i = 0; i < 2 * this.playerCount; ++i) {
            if (i < this.playerCount) {
                GameCanvas.savedData[7][i] = this.cardSkipMasks[i];
            } else {
                GameCanvas.savedData[7][i] = this.characterIds[i - this.playerCount];
            }
        }
        GameCanvas.savedData[8][0] = this.bankruptMask;
        GameCanvas.savedData[8][1] = this.stockEffect[0];
        GameCanvas.savedData[8][2] = this.stockEffect[1];
        GameCanvas.savedData[8][3] = this.landEffect[0];
        GameCanvas.savedData[8][4] = this.landEffect[1];
        GameCanvas.savedData[8][5] = this.landEffect[2];
        GameCanvas.savedData[8][6] = this.landEffect[3];
        // Writes every savedData row.
        for (int i = 0; i < GameCanvas.savedData.length; ++i) {
            GameCanvas.writeRecord(GameCanvas.savedData[i], 2 + i);
        }
    }

    /**
     * Player 0 keeps the picked character. Each other player draws from 0..5 until it gets an id
     * no earlier player holds; with at most six players and six characters a free id is left each
     * time.
     */
    private void randomizeChars(int character) {
        this.characterIds[0] = (byte) character;
        for (int i = 1; i < this.playerCount; ++i) {
            int taken;
            int candidate;
            do {
                taken = 0;
                candidate = this.randomInt(6);
                for (int j = 0; j < i; ++j) {
                    if (candidate == this.characterIds[j]) {
                        taken = 1;
                    }
                }
            } while (taken != 0);
            this.characterIds[i] = (byte) candidate;
        }
        // Four facing frames per player, named "char" + id + frame.
        this.charImages = new Image[this.playerCount][4];
        for (int i = 0; i < this.playerCount; ++i) {
            for (int j = 0; j < 4; ++j) {
                this.charImages[i][j] = GfxUtil.loadImage("char" + this.characterIds[i] + j);
            }
        }
        // One ownership colour per player, named after the character id.
        this.colorImages = new Image[this.playerCount];
        for (int i = 0; i < this.playerCount; ++i) {
            this.colorImages[i] = GfxUtil.loadImage("color" + this.characterIds[i]);
        }
    }

    // 所有者由地产状态的位数决定
    private int getLandOwner(int cell) {
        // Counts decimal digits: 1..9 gives owner 0, 10..99 owner 1, and so on to 100000 and
        // above, owner 5. Unowned states (1000000 and up) also return 5, so callers rule them out
        // first; 0 returns 0.
        if (this.landStates[cell] >= 10) {
            if (this.landStates[cell] >= 100) {
                if (this.landStates[cell] >= 1000) {
                    if (this.landStates[cell] >= 10000) {
                        if (this.landStates[cell] >= 100000) {
                            return 5;
                        }
                        return 4;
                    }
                    return 3;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Returns the district of the road cell, or -1 when the cell is not land.
     */
    private int getDistrict(int cell) {
        // Scans from the end, so if a cell appeared twice the later entry would win.
        for (int i = this.lands.length - 1; i >= 0; --i) {
            if (this.lands[i][0] == cell) {
                return this.lands[i][1];
            }
        }
        return -1;
    }

    /**
     * Returns the index into lands, which also indexes landNames[level] and landPositions; -1 for
     * cells that are not land.
     */
    private int getLandIndex(int cell) {
        for (int i = this.lands.length - 1; i >= 0; --i) {
            if (this.lands[i][0] == cell) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The leading digit is the house level. Levels 1..5 give 0.5, 0.8, 1.7, 3.2 and 6.2 times the
     * district price, with integer division; for example price 93 at level 3 gives 93 * 17 / 10 =
     * 158. A state of 0 gives 0.
     */
    private int getBaseToll(int cell) {
        int digit;
        for (digit = this.landStates[cell]; digit > 9; digit /= 10) {}
        switch (digit) {
            case 1:
                return this.landPrices[this.level][this.getDistrict(cell)] * 5 / 10;
            case 2:
                return this.landPrices[this.level][this.getDistrict(cell)] * 8 / 10;
            case 3:
                return this.landPrices[this.level][this.getDistrict(cell)] * 17 / 10;
            case 4:
                return this.landPrices[this.level][this.getDistrict(cell)] * 32 / 10;
            case 5:
                return this.landPrices[this.level][this.getDistrict(cell)] * 62 / 10;
            default:
                return 0;
        }
    }

    /**
     * Charges the current player for the cell they stand on and writes their ownership into
     * landStates. It does not test cash; checkInvestment does that before the offer.
     */
    private void buyOrBuild() {
        // Unowned land keeps its house level in the millions digit. Dividing by 1000000 recovers
        // the level, and multiplying by 10^player gives it to the buyer; for example player 2 pays
        // 6.4 times the price for 3000000 and the cell becomes 300.
        if (this.landStates[this.positions[this.currentPlayer]] >= 1000000) {
            this.cash[this.currentPlayer] -= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 64 / 10;
            int ownerUnit = 1;
            for (int j = 0; j < this.currentPlayer; ++j) {
                ownerUnit *= 10;
            }
            this.landStates[this.positions[this.currentPlayer]] = this.landStates[this.positions[this.currentPlayer]] / 1000000 * ownerUnit;
            return;
        }
        // For empty or owned land the leading digit is the current level: 0 costs the price to
        // buy, 1 costs the price again for the first house, and 2, 3 and 4 cost 2.3, 4.2 and 6.4
        // times it.
        int digit;
        for (digit = this.landStates[this.positions[this.currentPlayer]]; digit > 9; digit /= 10) {}
        switch (digit) {
            case 0:
                this.cash[this.currentPlayer] -= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])];
                break;
            case 1:
                this.cash[this.currentPlayer] -= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])];
                break;
            case 2:
                this.cash[this.currentPlayer] -= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 23 / 10;
                break;
            case 3:
                this.cash[this.currentPlayer] -= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 42 / 10;
                break;
            case 4:
                this.cash[this.currentPlayer] -= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 64 / 10;
                break;
            default:
                break;
        }
        // Adding 10^player raises the leading digit by one: 0 becomes 10^player (bought), and 200
        // becomes 300 for player 2.
        int ownerUnit = 1;
        for (int k = 0; k < this.currentPlayer; ++k) {
            ownerUnit *= 10;
        }
        this.landStates[this.positions[this.currentPlayer]] += ownerUnit;
    }

    /**
     * Starts from the base toll of the landed cell and adds the base tolls of neighbouring land of
     * the same owner. It scans outward along lands only while entries hold consecutive road cells.
     */
    private int calcToll(int cell) {
        int toll = this.getBaseToll(cell);
        // ownerUnit is 10^owner, found from the digit count. A cell of that owner holds a value
        // from ownerUnit to 5 * ownerUnit.
        int ownerUnit = this.landStates[cell] >= 10
                ? this.landStates[cell] >= 100 ? this.landStates[cell] >= 1000 ? this.landStates[cell] >= 10000 ? this.landStates[cell] >= 100000 ? 100000 : 10000 : 1000 : 100 : 10 : 1;
        // k ends at the last lands entry for this cell.
        int k = 0;
        for (int i = 0; i < this.lands.length; ++i) {
            if (this.lands[i][0] == cell) {
                k = i;
            }
        }
        // 相邻且属于同一所有者的地块一并计费
        for (int i = k; i > 0 && this.lands[i - 1][0] == cell - (k - i + 1); --i) {
            // Example: owner 2, so ownerUnit is 100. A neighbour holding 300 counts; one holding
            // 20 (owner 1) or 3000000 (unowned) does not.
            if (this.landStates[this.lands[i - 1][0]] >= ownerUnit && this.landStates[this.lands[i - 1][0]] <= ownerUnit * 5) {
                toll += this.getBaseToll(this.lands[i - 1][0]);
            }
        }
        // Stops at the first entry whose cell breaks the run, even if later entries belong to the
        // same owner.
        for (int i = k; i < this.lands.length - 1 && this.lands[i + 1][0] == cell + (i - k + 1); ++i) {
            if (this.landStates[this.lands[i + 1][0]] >= ownerUnit && this.landStates[this.lands[i + 1][0]] <= ownerUnit * 5) {
                toll += this.getBaseToll(this.lands[i + 1][0]);
            }
        }
        return toll;
    }

    /**
     * Moves the toll with no floor, so the payer can go below zero; handleLandOnTile tests for
     * that right after.
     */
    private void pay(int owner, int toll) {
        this.cash[this.currentPlayer] -= toll;
        this.cash[owner] += toll;
        this.showMessage(0, "  \u652f\u4ed8\u8fc7\u8def\u8d39\u7ed9" + this.characterNames[this.characterIds[owner]] + "|  " + toll + "\u5143\uff01", this.currentPlayer == 0, 0);
    }

    private void addCardToHand(int card) {
        int i;
        // When the hand is full, every card shifts left, the oldest is dropped, and the new card
        // goes into slot 4; otherwise it goes into the first free slot.
        for (i = 0; i < 4 && this.cards[this.currentPlayer][i] != -1; ++i) {
            // Example: a full hand [0,1,2,3,4] receiving card 2 becomes [1,2,3,4,2].
            // [3,1,-1,-1,-1] receiving 0 becomes [3,1,0,-1,-1].
            if (this.cards[this.currentPlayer][4] != -1) {
                this.cards[this.currentPlayer][i] = this.cards[this.currentPlayer][i + 1];
            }
        }
        this.cards[this.currentPlayer][i] = (byte) card;
    }

    /**
     * user plays the card in slot of their hand on target. Returns 1 for cards 0..2, which target a
     * player and have a follow-up scheduled here. Returns 2 for the market cards 3 and 4. The hand
     * is compacted afterwards.
     */
    private int useCard(int user, int target, int slot) {
        // currentCard is set before the slot is cleared, so showTargetReaction can still pick the
        // reaction for this card.
        byte card = (byte) (this.currentCard = this.cards[user][slot]);
        // Player 0 is named with a fixed string instead of a character name.
        String targetName = target == 0 ? "\u60a8" : this.characterNames[this.characterIds[target]];
        switch (card) {
            case 0:
                // Cards 0..2 give the target a three-turn counter. The jail and hospital cards
                // also move the target's token to that level's jail or hospital cell.
                this.sleepTurns[target] = 3;
                this.showMessage(0, this.characterNames[this.characterIds[user]] + "\u5bf9" + targetName + "\u4f7f\u7528\u4e86" + this.cardNames[card] + "\uff0c" + targetName + this.eventTexts[5][card], this.currentPlayer == 0, 0);
                break;
            case 1:
                this.jailTurns[target] = 3;
                this.positions[target] = this.jailPositions[this.level];
                this.showMessage(0, this.characterNames[this.characterIds[user]] + "\u5bf9" + targetName + "\u4f7f\u7528\u4e86" + this.cardNames[card] + "\uff0c" + targetName + this.eventTexts[5][card], this.currentPlayer == 0, 0);
                break;
            case 2:
                this.hospitalTurns[target] = 3;
                this.positions[target] = this.hospitalPositions[this.level];
                this.showMessage(0, this.characterNames[this.characterIds[user]] + "\u5bf9" + targetName + "\u4f7f\u7528\u4e86" + this.cardNames[card] + "\uff0c" + targetName + this.eventTexts[5][card], this.currentPlayer == 0, 0);
                break;
            case 3:
                // Raises each price 20%, capped at its maximum, and stores the real change.
                // Example: 90 with maximum 100 becomes 108, is capped to 100, and the change is 10
                // * 100 / 90 = 11.
                for (int i = 0; i < 6; ++i) {
                    int oldPrice = this.stockPrices[i];
                    this.stockPrices[i] += this.stockPrices[i] * 20 / 100;
                    if (this.stockPrices[i] > this.maxStockPrices[i]) {
                        this.stockPrices[i] = this.maxStockPrices[i];
                    }
                    this.stockChanges[i] = (this.stockPrices[i] - oldPrice) * 100 / oldPrice;
                }
                // Recording the percent and the user lets nextTurn divide the change back out when
                // the user's next turn begins.
                this.stockEffect[0] = 20;
                this.stockEffect[1] = user;
                this.showMessage(0, this.characterNames[this.characterIds[user]] + "\u4f7f\u7528\u4e86" + this.cardNames[card] + this.eventTexts[5][card], this.currentPlayer == 0, 0);
                break;
            case 4:
                // Lowers each price 20%, held at its minimum. Example: 50 with minimum 40 becomes
                // 40, change -20.
                for (int i = 0; i < 6; ++i) {
                    int oldPrice = this.stockPrices[i];
                    this.stockPrices[i] -= this.stockPrices[i] * 20 / 100;
                    if (this.stockPrices[i] < this.minStockPrices[i]) {
                        this.stockPrices[i] = this.minStockPrices[i];
                    }
                    this.stockChanges[i] = (this.stockPrices[i] - oldPrice) * 100 / oldPrice;
                }
                this.stockEffect[0] = -20;
                this.stockEffect[1] = user;
                this.showMessage(0, this.characterNames[this.characterIds[user]] + "\u4f7f\u7528\u4e86" + this.cardNames[card] + this.eventTexts[5][card], this.currentPlayer == 0, 0);
                break;
            default:
                break;
        }
        // Clears the played slot and shifts later slots left so the hand stays packed; for example
        // [0,3,1,-1,-1] playing slot 1 leaves [0,1,-1,-1,-1].
        this.cards[user][slot] = -1;
        for (int i = slot; i < 4; ++i) {
            this.cards[user][i] = this.cards[user][i + 1];
            this.cards[user][i + 1] = -1;
        }
        // Player-targeting cards queue ActionTask code 4 after 1.2 s and return 1. Market cards
        // return 2 and leave the next step to the caller.
        if (card <= 2) {
            this.timer.schedule(new ActionTask(this, 4), 1200L);
            return 1;
        }
        return 2;
    }

    /**
     * Moves the camera onto the target, shows the reaction for currentCard, then queues the next
     * step. It uses the generic action if the target is the current player, ActionTask code 5 on
     * the human's turn, and code 2 on a computer player's turn.
     */
    public final void showTargetReaction() {
        // Shift binds looser than minus, so this is (row - 2) * 4, or 0 near the top. For example
        // row 5 gives 12, and on the next line column 7 gives (7 - 3) * 4 = 16.
        this.cameraY = this.roadPath[this.positions[this.targetPlayer]][1] > 2 ? this.roadPath[this.positions[this.targetPlayer]][1] - 2 << 2 : 0;
        this.cameraX = this.roadPath[this.positions[this.targetPlayer]][0] > 3 ? this.roadPath[this.positions[this.targetPlayer]][0] - 3 << 2 : 0;
        this.showMessage(0, this.eventTexts[6][this.currentCard], this.currentPlayer == 0, 3);
        if (this.targetPlayer == this.currentPlayer) {
            this.scheduleAction(0, 1500);
            return;
        }
        if (this.currentPlayer == 0) {
            this.timer.schedule(new ActionTask(this, 5), 1500L);
            return;
        }
        this.timer.schedule(new ActionTask(this, 2), 1500L);
    }

    /**
     * Tells what the current player may do on their cell: 2 buy unowned land, 0 buy empty land, 1
     * build the next level, 3 already at level 5, -1 not enough cash. Costs match buyOrBuild.
     */
    private int checkInvestment() {
        if (this.landStates[this.positions[this.currentPlayer]] >= 1000000 && this.cash[this.currentPlayer] >= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 64 / 10) {
            return 2;
        }
        int digit;
        // The unowned test above runs first; otherwise the leading digit picks the cost to compare
        // against.
        for (digit = this.landStates[this.positions[this.currentPlayer]]; digit > 9; digit /= 10) {}
        switch (digit) {
            case 0:
                if (this.cash[this.currentPlayer] >= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])]) {
                    return 0;
                }
                break;
            case 1:
                if (this.cash[this.currentPlayer] >= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])]) {
                    return 1;
                }
                break;
            case 2:
                if (this.cash[this.currentPlayer] >= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 23 / 10) {
                    return 1;
                }
                break;
            case 3:
                if (this.cash[this.currentPlayer] >= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 42 / 10) {
                    return 1;
                }
                break;
            case 4:
                if (this.cash[this.currentPlayer] >= this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 64 / 10) {
                    return 1;
                }
                break;
            case 5:
                return 3;
            default:
                break;
        }
        return -1;
    }

    /**
     * Works out the same price buyOrBuild will charge. A computer player buys at once; the human
     * gets a type 1 prompt that updatePrompt answers.
     */
    private void offerPurchase() {
        this.promptActive = true;
        int price = 0;
        int digit;
        for (digit = this.landStates[this.positions[this.currentPlayer]]; digit > 9; digit /= 10) {}
        switch (digit) {
            case 0:
                price = this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])];
                break;
            case 1:
                price = this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])];
                break;
            case 2:
                price = this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 23 / 10;
                break;
            case 3:
                price = this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 42 / 10;
                break;
            case 4:
                price = this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 64 / 10;
                break;
            default:
                break;
        }
        // Unowned land costs 6.4 times the price whatever level its digit holds.
        if (this.landStates[this.positions[this.currentPlayer]] >= 1000000) {
            price = this.landPrices[this.level][this.getDistrict(this.positions[this.currentPlayer])] * 64 / 10;
        }
        // A computer player buys at once and the turn goes on after 1.5 s. The message below is
        // still shown, but with showKeys false, so no confirm keys are set.
        if (this.currentPlayer != 0) {
            this.buyOrBuild();
            this.scheduleAction(0, 1500);
        }
        if (this.landStates[this.positions[this.currentPlayer]] >= 1000000) {
            this.showMessage(1, "\u60a8\u8981\u8d2d\u4e70\u65e0\u4e3b\u7684\u623f\u4ea7\u5417\uff1f|\u8d39\u7528\uff1a" + price, this.currentPlayer == 0, 2);
            return;
        }
        // The wording depends on the level: 0 offers the land, 1 the first house, higher levels
        // another storey.
        if (digit == 0) {
            this.showMessage(1, "\u60a8\u8981\u8d2d\u4e70" + this.landNames[this.level][this.getLandIndex(this.positions[this.currentPlayer])] + "\u5417\uff1f|\u8d39\u7528\uff1a" + price, this.currentPlayer == 0, 2);
            return;
        }
        if (digit == 1) {
            this.showMessage(1, "\u60a8\u8981\u5728" + this.landNames[this.level][this.getLandIndex(this.positions[this.currentPlayer])] + "\u76d6\u623f\u5b50\u5417\uff1f|\u8d39\u7528\uff1a" + price, this.currentPlayer == 0, 2);
            return;
        }
        if (digit > 1) {
            this.showMessage(1, "\u60a8\u8981\u5728" + this.landNames[this.level][this.getLandIndex(this.positions[this.currentPlayer])] + "\u52a0\u76d6\u623f\u5c4b\u5417\uff1f|\u8d39\u7528\uff1a" + price, this.currentPlayer == 0, 2);
        }
    }

    /**
     * Card cell: a computer player keeps a random card 0..4 at once, while the human's card waits
     * in currentCard until the type 2 prompt is confirmed.
     */
    private void drawCard() {
        this.promptActive = true;
        // The mask 1 << s shifted right by round % 3 equals 1 only when round % 3 == s. Example:
        // mask 4 (s = 2) on round 5 gives 4 >> 2 = 1, so nothing is drawn and the turn goes on.
        if (this.cardSkipMasks[this.currentPlayer] >> this.round % 3 == 1) {
            this.scheduleAction(0, 1000);
            return;
        }
        int card = this.randomInt(5);
        if (this.currentPlayer != 0) {
            this.addCardToHand(card);
            this.scheduleAction(0, 1500);
        } else {
            this.currentCard = card;
        }
        this.showMessage(2, "\u83b7\u5f97" + this.cardNames[card], this.currentPlayer == 0, 2);
    }

    /**
     * Stores target and slot for updatePrompt's type 3 prompt and asks the human to confirm; the
     * card comes from player 0's hand.
     */
    private void askUseCard(int user, int targetPlayer, int cardIndex) {
        this.promptActive = true;
        this.targetPlayer = targetPlayer;
        this.cardIndex = cardIndex;
        // Cards 0..2 name the target in the question; cards 3 and 4 affect the whole market and
        // name no one.
        byte card = this.cards[0][cardIndex];
        this.currentCard = card;
        switch (card) {
            case 0:
                this.showMessage(3, "\u8981\u5bf9" + this.characterNames[this.characterIds[targetPlayer]] + "\u4f7f\u7528" + this.cardNames[card] + "\u5417\uff1f", this.currentPlayer == 0, 2);
                return;
            case 1:
                this.showMessage(3, "\u8981\u5bf9" + this.characterNames[this.characterIds[targetPlayer]] + "\u4f7f\u7528" + this.cardNames[card] + "\u5417\uff1f", this.currentPlayer == 0, 2);
                return;
            case 2:
                this.showMessage(3, "\u8981\u5bf9" + this.characterNames[this.characterIds[targetPlayer]] + "\u4f7f\u7528" + this.cardNames[card] + "\u5417\uff1f", this.currentPlayer == 0, 2);
                return;
            case 3:
                this.showMessage(3, "\u8981\u4f7f\u7528" + this.cardNames[card] + "\u5417\uff1f", this.currentPlayer == 0, 2);
                return;
            case 4:
                this.showMessage(3, "\u8981\u4f7f\u7528" + this.cardNames[card] + "\u5417\uff1f", this.currentPlayer == 0, 2);
                break;
            default:
                break;
        }
    }

    private void tradeAiStocks() {
        int choice;
        // choice 0, one chance in three, skips trading for this turn.
        if ((choice = this.randomInt(3)) == 0) {
            return;
        }
        // Buys one to three times. Each buy picks a random stock and takes 10 + extra shares, if
        // half the cash exceeds ten shares' cost. Example: cash 5000, price 100: half is 2500 >
        // 1000, extra = randomInt((2500 - 1000) / 100) is 0..14, so 10..24 shares.
        if (this.cash[this.currentPlayer] > 1000 && choice == 1) {
            int times = this.randomInt(3) + 1;
            for (int i = 0; i < times; ++i) {
                int stock = this.randomInt(6);
                if (this.cash[this.currentPlayer] >> 1 > this.stockPrices[stock] * 10) {
                    int extra = this.randomInt(((this.cash[this.currentPlayer] >> 1) - this.stockPrices[stock] * 10) / this.stockPrices[stock]);
                    this.stockHoldings[this.currentPlayer][stock] += extra + 10;
                    this.cash[this.currentPlayer] -= this.stockPrices[stock] * (extra + 10);
                }
            }
        } else if (this.cash[this.currentPlayer] >= 100 && choice != 2) {
            if (this.cash[this.currentPlayer] >= 250 && choice != 2) {
                if (choice == 2) {
                    for (int i = 0; i < 6; ++i) {
                        if (this.stockHoldings[this.currentPlayer][i] > 10 && this.stockChanges[i] > 0) {
                            int amount = this.randomInt(this.stockHoldings[this.currentPlayer][i] - 10) + 1;
                            this.stockHoldings[this.currentPlayer][i] -= amount + 10;
                            this.cash[this.currentPlayer] += this.stockPrices[i] * (amount + 10);
                        }
                    }
                }
            } else {
                // Reached with choice 1 and cash 100..249: sells whole holdings of stocks whose
                // last change is above -5%.
                for (int i = 0; i < 6; ++i) {
                    if (this.stockHoldings[this.currentPlayer][i] > 0 && this.stockChanges[i] > -5) {
                        this.cash[this.currentPlayer] += this.stockPrices[i] * this.stockHoldings[this.currentPlayer][i];
                        this.stockHoldings[this.currentPlayer][i] = 0;
                    }
                }
            }
        } else {
            // Reached when choice is 2 or cash is below 100: sells all holdings at current prices.
            for (int i = 0; i < 6; ++i) {
                if (this.stockHoldings[this.currentPlayer][i] > 0) {
                    this.cash[this.currentPlayer] += this.stockPrices[i] * this.stockHoldings[this.currentPlayer][i];
                    this.stockHoldings[this.currentPlayer][i] = 0;
                }
            }
        }
    }

    /**
     * Returns -1 when no card is played (one chance in three, empty hand, no valid target in eight
     * draws, or market closed); otherwise returns useCard's result.
     */
    private int playAiCard() {
        if (this.randomInt(3) == 0) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < 5; ++i) {
            if (this.cards[this.currentPlayer][i] >= 0) {
                ++count;
            }
        }
        if (count == 0) {
            return -1;
        }
        int target = 0;
        // Choosing from 0..count-1 works because hands are packed to the left.
        int slot = this.randomInt(count);
        if (this.cards[this.currentPlayer][slot] <= 2) {
            // Up to eight random draws look for a target that is not the player, not asleep,
            // jailed or hospitalised, and not below zero cash. The ninth pass returns before
            // testing.
            int tries = 0;
            do {
                target = this.randomInt(this.playerCount);
                if (++tries > 8) {
                    return -1;
                }
            } while (target == this.currentPlayer || this.sleepTurns[target] > 0 || this.jailTurns[target] > 0 || this.hospitalTurns[target] > 0 || this.cash[target] < 0);
            this.targetPlayer = target;
        } else if (this.marketClosed) {
            return -1;
        }
        return this.useCard(this.currentPlayer, target, slot);
    }

    /**
     * Advances one cell, wrapping to 0 after the last, re-sorts paint order, and scrolls the
     * camera by 4 units, one cell, when the token nears the edge of the view.
     */
    private void stepPlayer() {
        ++this.stepCount;
        this.positions[this.currentPlayer]++;
        if (this.positions[this.currentPlayer] >= this.roadPath.length) {
            this.positions[this.currentPlayer] = 0;
        }
        this.sortDrawOrder(this.currentPlayer, false);
        // Horizontal: scrolls left when the column is less than one cell right of the camera and
        // cameraX > 8, and right when it is more than five cells right and cameraX < 56.
        if (this.cameraX > 8 && this.roadPath[this.positions[this.currentPlayer]][0] - (this.cameraX >> 2) < 1) {
            this.cameraX -= 4;
        } else if (this.cameraX < 56 && this.roadPath[this.positions[this.currentPlayer]][0] - (this.cameraX >> 2) > 5) {
            this.cameraX += 4;
        }
        // Vertical: scrolls up when the row is less than one cell past the camera and cameraY > 8,
        // then returns so only one vertical scroll happens per step.
        if (this.cameraY > 8 && this.roadPath[this.positions[this.currentPlayer]][1] - (this.cameraY >> 2) < 1) {
            this.cameraY -= 4;
            return;
        }
        if (this.cameraX < 60 && this.roadPath[this.positions[this.currentPlayer]][1] - (this.cameraY >> 2) > 4) {
            this.cameraY += 4;
        }
    }

    /**
     * Closes the last turn and opens the next. It advances currentPlayer, checks for loss and win,
     * skips bankrupt computer players, moves the camera, ages effects, moves stock prices, fills
     * pendingEvents and queues ActionTask code 1 after 0.5 s.
     */
    public final void nextTurn() {
        this.diceFocused = true;
        this.menuIndex = 0;
        this.messageStyle = -1;
        this.promptType = -1;
        this.promptActive = false;
        // Increment first, then modulo: -1 becomes 0, and the last player wraps to 0.
        this.currentPlayer = ++this.currentPlayer % this.playerCount;
        // Player 0 below zero loses at once.
        if (this.cash[0] < 0) {
            this.prepareLoseScreen();
            GameCanvas.setSceneCode((byte) 5, false);
            return;
        }
        // With bits 1..playerCount-1 all set, the mask equals (1 << playerCount) - 2; with 4
        // players that is 14, 0b1110. Bit 0 is not set here, so this means every computer player
        // is out.
        if (this.bankruptMask >= (1 << this.playerCount) - 2) {
            this.prepareWinScreen();
            GameCanvas.setSceneCode((byte) 3, false);
            return;
        }
        // 跳过已破产的电脑玩家，并结算他们触发的效果
        while (this.currentPlayer != 0 && this.cash[this.currentPlayer] < 0) {
            this.bankruptMask |= 1 << this.currentPlayer;
            // An effect started by a player who is now bankrupt still counts down and ends on that
            // player's skipped turns.
            if (this.landEffect[3] >= 0 && this.currentPlayer == this.landEffect[1]) {
                this.landEffect[3]--;
                if (this.landEffect[3] == 0) {
                    if (this.landEffect[2] == 100) {
                        for (int i = 0; i < this.landPrices[this.level].length; ++i) {
                            this.landPrices[this.level][i] = this.landPrices[this.level][i] * 100 / (100 + this.landEffect[0]);
                        }
                    } else {
                        this.landPrices[this.level][this.landEffect[2]] = this.landPrices[this.level][this.landEffect[2]] * 100 / (100 + this.landEffect[0]);
                    }
                    for (int i = 0; i < 4; ++i) {
                        this.landEffect[i] = -1;
                    }
                }
            }
            if (this.stockEffect[0] != -1 && this.currentPlayer == this.stockEffect[1]) {
                // A closed market stores -100 in stockEffect[0], and the reversal would then
                // divide by zero, so the closed case only reopens the market.
                if (this.marketClosed) {
                    this.marketClosed = false;
                } else {
                    for (int i = 0; i < 6; ++i) {
                        this.stockPrices[i] = this.stockPrices[i] * 100 / (100 + this.stockEffect[0]);
                        if (this.stockPrices[i] > this.maxStockPrices[i]) {
                            this.stockPrices[i] = this.maxStockPrices[i];
                        }
                        if (this.stockPrices[i] < this.minStockPrices[i]) {
                            this.stockPrices[i] = this.minStockPrices[i];
                        }
                    }
                }
                for (int i = 0; i < 2; ++i) {
                    this.stockEffect[i] = -1;
                }
            }
            // The loop stops at player 0 at the latest, because player 0 is never skipped here.
            this.currentPlayer = ++this.currentPlayer % this.playerCount;
        }
        this.sortDrawOrder(this.currentPlayer, false);
        // Centers the view near the new player's cell; same formula as moveCamera.
        this.cameraY = this.roadPath[this.positions[this.currentPlayer]][1] > 2 ? this.roadPath[this.positions[this.currentPlayer]][1] - 2 << 2 : 0;
        this.cameraX = this.roadPath[this.positions[this.currentPlayer]][0] > 3 ? this.roadPath[this.positions[this.currentPlayer]][0] - 3 << 2 : 0;
        // round grows only when player 0's turn begins. Every 5th and 6th round a new land or
        // market slot is drawn for the coming window.
        if (this.currentPlayer == 0) {
            ++this.round;
            if (this.round % 5 == 0) {
                // Example: draws 3 and 2 give slot (3 << 3) + 2 = 26, which fires on player 2's
                // turn when round % 5 == 3.
                this.landEventSlot = (this.randomInt(5) << 3) + this.randomInt(this.playerCount);
            }
            if (this.round % 6 == 0) {
                this.marketEventSlot = (this.randomInt(6) << 3) + this.randomInt(this.playerCount);
            }
        }
        // Checked again because the skip loop may have set more bankrupt bits.
        if (this.cash[0] < 0) {
            GameCanvas.setSceneCode((byte) 5, false);
            return;
        }
        if (this.bankruptMask >= (1 << this.playerCount) - 2) {
            this.prepareWinScreen();
            GameCanvas.setSceneCode((byte) 3, false);
            return;
        }
        // landEffect[3] counts down on the triggering player's turns; at 0 the price is divided
        // back by (100 + percent) / 100. Example: 80 raised 20% is 96, and 96 * 100 / 120 = 80; a
        // 20% fall takes 80 to 64, and 64 * 100 / 80 = 80. District 100 means every district.
        if (this.landEffect[3] >= 0 && this.currentPlayer == this.landEffect[1]) {
            this.landEffect[3]--;
            if (this.landEffect[3] == 0) {
                if (this.landEffect[2] == 100) {
                    for (int i = 0; i < this.landPrices[this.level].length; ++i) {
                        this.landPrices[this.level][i] = this.landPrices[this.level][i] * 100 / (100 + this.landEffect[0]);
                    }
                } else {
                    this.landPrices[this.level][this.landEffect[2]] = this.landPrices[this.level][this.landEffect[2]] * 100 / (100 + this.landEffect[0]);
                }
                for (int i = 0; i < 4; ++i) {
                    this.landEffect[i] = -1;
                }
            }
        }
        // With no stock effect running, prices drift once per round on player 0's turn by -v..v
        // percent, from nextInt % (v + 1). Example: price 150 with change -25 becomes 150 + 150 *
        // -25 / 100 = 150 - 37 = 113, then clamped.
        if (this.stockEffect[0] == -1) {
            if (this.currentPlayer == 0) {
                for (int i = 0; i < 6; ++i) {
                    this.stockChanges[i] = this.random.nextInt() % (this.stockVolatility[i] + 1);
                    this.stockPrices[i] += this.stockPrices[i] * this.stockChanges[i] / 100;
                    if (this.stockPrices[i] > this.maxStockPrices[i]) {
                        this.stockPrices[i] = this.maxStockPrices[i];
                    }
                    if (this.stockPrices[i] < this.minStockPrices[i]) {
                        this.stockPrices[i] = this.minStockPrices[i];
                    }
                }
            }
        } else if (this.currentPlayer == this.stockEffect[1]) {
            if (this.marketClosed) {
                this.marketClosed = false;
            } else {
                for (int i = 0; i < 6; ++i) {
                    this.stockPrices[i] = this.stockPrices[i] * 100 / (100 + this.stockEffect[0]);
                    if (this.stockPrices[i] > this.maxStockPrices[i]) {
                        this.stockPrices[i] = this.maxStockPrices[i];
                    }
                    if (this.stockPrices[i] < this.minStockPrices[i]) {
                        this.stockPrices[i] = this.minStockPrices[i];
                    }
                }
            }
            for (int i = 0; i < 2; ++i) {
                this.stockEffect[i] = -1;
            }
        }
        // Slots are refilled each turn; earlier values do not carry over.
        for (int i = 0; i < 7; ++i) {
            this.pendingEvents[i] = -1;
        }
        if (this.round % 5 == this.landEventSlot >> 3 && (this.landEventSlot & 7) == this.currentPlayer) {
            this.pendingEvents[0] = this.randomInt(5);
            // Drawn events 0 and 1 are dropped one time in five and one time in three.
            if (this.pendingEvents[0] == 0 && this.randomInt(5) == 0) {
                this.pendingEvents[0] = -1;
            } else if (this.pendingEvents[0] == 1 && this.randomInt(3) == 0) {
                this.pendingEvents[0] = -1;
            }
        }
        if (this.round % 6 == this.marketEventSlot >> 3 && (this.marketEventSlot & 7) == this.currentPlayer) {
            this.pendingEvents[1] = this.randomInt(4);
        }
        // Price rise every 35 rounds, skipping round 0, on player 0's turn.
        if (this.round > 0 && this.round % 35 == 0 && this.currentPlayer == 0) {
            this.pendingEvents[2] = 1;
        }
        // At most one status shows per turn, checked as sleep, then jail, then hospital, and that
        // counter loses one turn.
        if (this.sleepTurns[this.currentPlayer] > 0) {
            this.pendingEvents[3] = 0;
            this.sleepTurns[this.currentPlayer]--;
        } else if (this.jailTurns[this.currentPlayer] > 0) {
            this.pendingEvents[3] = 1;
            this.jailTurns[this.currentPlayer]--;
        } else if (this.hospitalTurns[this.currentPlayer] > 0) {
            this.pendingEvents[3] = 2;
            this.hospitalTurns[this.currentPlayer]--;
        }
        // processTurnStep pre-increments eventIndex, so -1 makes its first pass look at slot 0.
        this.eventIndex = -1;
        this.timer.schedule(new ActionTask(this, 1), 500L);
    }

    /**
     * Starts a dice roll and a move of stepTarget - 5 cells; update animates the dice during the
     * first five counts. waiting stays set so the human cannot act during the move.
     */
    public final void startMove(int stepTarget) {
        this.stepTarget = stepTarget;
        this.stepCount = 0;
        this.moving = true;
        this.waiting = true;
    }

    /**
     * Settles the cell under the current player. mapGrid codes 2..6 mean card, jail, hospital,
     * random event and a plain pause; land cells go to handleLandOnTile; any other cell goes on
     * after one second.
     */
    private void landEvent() {
        if (this.mapGrid[this.roadPath[this.positions[this.currentPlayer]][0]][this.roadPath[this.positions[this.currentPlayer]][1]] > 1 && this.mapGrid[this.roadPath[this.positions[this.currentPlayer]][0]][this.roadPath[this.positions[this.currentPlayer]][1]] < 7) {
            switch (this.mapGrid[this.roadPath[this.positions[this.currentPlayer]][0]][this.roadPath[this.positions[this.currentPlayer]][1]]) {
                case 2:
                    this.drawCard();
                    break;
                case 3:
                    this.jailPlayer(this.currentPlayer);
                    break;
                case 4:
                    this.hospitalize(this.currentPlayer);
                    break;
                case 5:
                    this.handleRandomEvent();
                    break;
                case 6:
                    this.pauseTurn();
                    break;
                default:
                    break;
            }
            return;
        }
        if (this.getLandIndex(this.positions[this.currentPlayer]) != -1) {
            this.handleLandOnTile();
            return;
        }
        this.scheduleAction(0, 1000);
    }

    /**
     * The token is already on the jail cell, so only the three-turn counter is set. Style 3 text
     * is shown and the turn goes on after 1.5 s.
     */
    public final void jailPlayer(int player) {
        this.jailTurns[player] = 3;
        this.showMessage(0, "\u5728\u6b64\u5750\u7262\u4e09\u5929", player == 0, 3);
        this.scheduleAction(0, 1500);
    }

    /**
     * Landing on the hospital cell: sets three turns, shows style 3 text and goes on after 1.5 s.
     */
    public final void hospitalize(int player) {
        this.hospitalTurns[player] = 3;
        this.showMessage(0, "\u5728\u6b64\u4f4f\u9662\u4e09\u5929", player == 0, 3);
        this.scheduleAction(0, 1500);
    }

    public final void pauseTurn() {
        this.scheduleAction(0, 1500);
    }

    /**
     * Chooses between buying, building, paying a toll or nothing on the land cell under the
     * current player. Each branch either leaves a prompt for the human or queues the next step.
     */
    private void handleLandOnTile() {
        // Zero means never bought.
        if (this.landStates[this.positions[this.currentPlayer]] <= 0) {
            if (this.checkInvestment() == 0) {
                this.offerPurchase();
                return;
            }
            this.showMessage(0, "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u8d44\u91d1\u6709\u9650\uff0c\u4e0d\u80fd\u8fdb\u884c\u623f\u4ea7\u6295\u8d44\uff01", false, 0);
            this.scheduleAction(0, 1500);
            return;
        }
        // Unowned land, left by a bankrupt player, can be bought only with result 2, which checks
        // the 6.4x price.
        if (this.landStates[this.positions[this.currentPlayer]] >= 1000000) {
            if (this.checkInvestment() == 2) {
                this.offerPurchase();
                return;
            }
            this.showMessage(0, "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u8d44\u91d1\u6709\u9650\uff0c\u4e0d\u80fd\u8fdb\u884c\u623f\u4ea7\u6295\u8d44\uff01", false, 0);
            this.scheduleAction(0, 1500);
            return;
        }
        // On their own land the player may only build the next level.
        if (this.currentPlayer == this.getLandOwner(this.positions[this.currentPlayer])) {
            int result;
            if ((result = this.checkInvestment()) == 1) {
                this.offerPurchase();
                return;
            }
            if (result == 3) {
                this.showMessage(0, "\u623f\u5c4b\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7\uff01", false, 0);
                this.scheduleAction(0, 1500);
                return;
            }
            if (result < 0) {
                this.showMessage(0, "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u8d44\u91d1\u6709\u9650\uff0c\u4e0d\u80fd\u8fdb\u884c\u623f\u4ea7\u6295\u8d44\uff01", false, 0);
                this.scheduleAction(0, 1500);
                return;
            }
        } else {
            // The owner collects nothing while asleep, jailed or hospitalised.
            if (this.sleepTurns[this.getLandOwner(this.positions[this.currentPlayer])] > 0) {
                this.showMessage(0, this.characterNames[this.characterIds[this.getLandOwner(this.positions[this.currentPlayer])]] + "\u7761\u7720\u4e2d\uff0c\u514d\u4ed8\u8fc7\u8def\u8d39", this.currentPlayer == 0, 0);
                this.scheduleAction(0, 1500);
                return;
            }
            if (this.jailTurns[this.getLandOwner(this.positions[this.currentPlayer])] > 0) {
                this.showMessage(0, this.characterNames[this.characterIds[this.getLandOwner(this.positions[this.currentPlayer])]] + "\u5750\u7262\u4e2d\uff0c\u514d\u4ed8\u8fc7\u8def\u8d39", this.currentPlayer == 0, 0);
                this.scheduleAction(0, 1500);
                return;
            }
            if (this.hospitalTurns[this.getLandOwner(this.positions[this.currentPlayer])] > 0) {
                this.showMessage(0, this.characterNames[this.characterIds[this.getLandOwner(this.positions[this.currentPlayer])]] + "\u4f4f\u9662\u4e2d\uff0c\u514d\u4ed8\u8fc7\u8def\u8d39", this.currentPlayer == 0, 0);
                this.scheduleAction(0, 1500);
                return;
            }
            // calcToll includes the owner's neighbouring lots in the toll.
            this.pay(this.getLandOwner(this.positions[this.currentPlayer]), this.calcToll(this.positions[this.currentPlayer]));
            if (this.cash[this.currentPlayer] >= 0) {
                this.scheduleAction(0, 1200);
                return;
            }
            // A bankrupt human sees the game-over text and ActionTask code 7 runs after 2.5 s; a
            // bankrupt computer player gets code 6 after 1.2 s.
            if (this.currentPlayer == 0) {
                this.showMessage(0, "\u60a8\u5df2\u7ecf\u7834\u4ea7\uff0c\u6e38\u620f\u7ed3\u675f!", false, 2);
                this.timer.schedule(new ActionTask(this, 7), 2500L);
                return;
            }
            this.timer.schedule(new ActionTask(this, 6), 1200L);
        }
    }

    /**
     * Same camera placement as nextTurn and showTargetReaction, for any player.
     */
    public final void moveCamera(int player) {
        this.cameraY = this.roadPath[this.positions[player]][1] > 2 ? this.roadPath[this.positions[player]][1] - 2 << 2 : 0;
        this.cameraX = this.roadPath[this.positions[player]][0] > 3 ? this.roadPath[this.positions[player]][0] - 3 << 2 : 0;
    }

    // 破产玩家的地产全部变为无主
    public final void declareBankruptcy(int player) {
        // Multiplying by 10^(6 - player) moves each owned cell's level digit to the millions
        // place. Example: player 2 at level 3 has 300, and 300 * 10000 = 3000000, so the level
        // survives and every >= 1000000 test treats the cell as unowned.
        int factor = 1;
        for (int j = 0; j < 6 - player; ++j) {
            factor *= 10;
        }
        for (int j = this.lands.length - 1; j >= 0; --j) {
            // Ownership is tested per cell before that cell changes, so only this player's cells
            // move up.
            if (this.getLandOwner(this.lands[j][0]) == player) {
                this.landStates[this.lands[j][0]] *= factor;
            }
        }
        this.showMessage(0, this.characterNames[this.characterIds[player]] + "\u5ba3\u544a\u7834\u4ea7", false, 3);
        this.scheduleAction(0, 1500);
    }

    /**
     * Reads keys for the current mode each frame and does nothing while GameCanvas.paused is set.
     */
    public final void update() {
        if (GameCanvas.paused) {
            return;
        }
        switch (this.mode) {
            case 0:
                // One key mask leaves through requestScene(2), and another stores the cursor as
                // selectedCharacter and moves to scene code 9. The six portraits sit in a 3 x 2
                // grid, so row keys move the cursor by 3 and column keys by 1 within 0..5.
                if (GameCanvas.isJustPressed(131072)) {
                    GameCanvas.requestScene(2);
                    return;
                }
                if (GameCanvas.isJustPressed(327712)) {
                    this.selectedCharacter = PropertyTradeScreen.cursor;
                    GameCanvas.setSceneCode((byte) 9, false);
                    GameCanvas.clearMessages();
                    return;
                }
                if (GameCanvas.isJustPressed(4100)) {
                    if (PropertyTradeScreen.cursor > 2) {
                        PropertyTradeScreen.cursor -= 3;
                        return;
                    }
                    break;
                }
                if (GameCanvas.isJustPressed(8448)) {
                    if (PropertyTradeScreen.cursor < 3) {
                        PropertyTradeScreen.cursor += 3;
                        return;
                    }
                    break;
                }
                if (GameCanvas.isJustPressed(16400)) {
                    if (PropertyTradeScreen.cursor > 0) {
                        PropertyTradeScreen.cursor--;
                        return;
                    }
                    break;
                }
                if (GameCanvas.isJustPressed(32832) && PropertyTradeScreen.cursor < 5) {
                    PropertyTradeScreen.cursor++;
                    return;
                }
                break;
            case 1:
                // Keys act only on player 0's turn and only when no move or prompt is running. The
                // button row wraps over 0..3.
                if (this.currentPlayer == 0) {
                    if (!this.waiting && !this.promptActive) {
                        if (GameCanvas.isJustPressed(4100)) {
                            this.diceFocused = true;
                        } else if (GameCanvas.isJustPressed(8448)) {
                            this.diceFocused = false;
                            this.menuIndex = 0;
                        } else if (!this.diceFocused && GameCanvas.isJustPressed(16400)) {
                            this.menuIndex--;
                            if (this.menuIndex < 0) {
                                this.menuIndex = 3;
                            }
                        } else if (!this.diceFocused && GameCanvas.isJustPressed(32832)) {
                            this.menuIndex++;
                            if (this.menuIndex > 3) {
                                this.menuIndex = 0;
                            }
                        }
                    }
                    // Both checks run every frame of the human's turn and test their own
                    // conditions.
                    this.maybeRollDice();
                    this.updatePrompt();
                }
                // Dice and arrival run on even frames. The first five counts change the face, and
                // the fifth settles it at stepTarget - 6; for example stepTarget 8 ends on face 2
                // and the token then moves 3 cells.
                if (this.moving && GameCanvas.frameCount % 2 == 0) {
                    // Arrival is checked first, so landEvent runs once, on the frame after the
                    // last step.
                    if (this.stepCount == this.stepTarget) {
                        this.moving = false;
                        this.landEvent();
                        return;
                    }
                    // 前几帧用于骰子滚动动画
                    if (this.stepCount < 5) {
                        this.diceFace = ++this.stepCount != 5 ? this.randomInt(6) : this.stepTarget - 6;
                    }
                }
                // Once the dice have settled, this moves one cell per call until stepTarget, on
                // odd frames as well as even ones.
                if (this.moving && this.stepCount > 4 && this.stepCount < this.stepTarget) {
                    this.stepPlayer();
                }
                // The four buttons open the stock market (scene 6), the card hand (scene 7),
                // player info (scene 8) and scene 2, which stops music first.
                if (!this.waiting && !this.promptActive && !this.diceFocused && GameCanvas.isJustPressed(262176)) {
                    switch (this.menuIndex) {
                        case 0:
                            GameCanvas.setMessage("\u786e\u5b9a", 0);
                            GameCanvas.setMessage("\u8fd4\u56de", 1);
                            GameCanvas.setSceneCode((byte) 6, false);
                            break;
                        case 1:
                            // Counts cards so the browser knows its range; an empty hand opens the
                            // no-card state without confirm keys.
                            this.cardCount = 0;
                            for (int i = 0; i < 5; ++i) {
                                if (this.cards[0][i] >= 0) {
                                    ++this.cardCount;
                                }
                            }
                            this.targetPlayer = 0;
                            this.cardIndex = 0;
                            if (this.cardCount == 0) {
                                this.cardMenuState = 0;
                            } else {
                                this.cardMenuState = 1;
                                GameCanvas.setMessage("\u786e\u5b9a", 0);
                                GameCanvas.setMessage("\u8fd4\u56de", 1);
                            }
                            GameCanvas.setSceneCode((byte) 7, false);
                            break;
                        case 2:
                            this.targetPlayer = 0;
                            GameCanvas.setSceneCode((byte) 8, false);
                            GameCanvas.setMessage("\u8fd4\u56de", 1);
                            break;
                        case 3:
                            if (GameCanvas.music != null) {
                                GameCanvas.music.stopPlayback();
                            }
                            GameCanvas.setSceneCode((byte) 2, false);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 2:
                // The cancel key closes the save dialog if it is open; otherwise it resumes the
                // board and restarts music if it is enabled.
                if (GameCanvas.isJustPressed(131072)) {
                    if (this.confirming) {
                        this.confirming = false;
                        return;
                    }
                    this.confirming = false;
                    if (GameCanvas.musicEnabled && GameCanvas.music != null) {
                        GameCanvas.music.startPlayback();
                    }
                    this.menuIndex = 0;
                    GameCanvas.setSceneCode((byte) 1, false);
                    return;
                }
                // Items: 0 resume, 1 toggle music and relabel, 2 exit.
                if (GameCanvas.isJustPressed(327680)) {
                    switch (PropertyTradeScreen.cursor) {
                        case 0:
                            if (GameCanvas.musicEnabled && GameCanvas.music != null) {
                                GameCanvas.music.startPlayback();
                            }
                            this.menuIndex = 0;
                            GameCanvas.setSceneCode((byte) 1, false);
                            break;
                        case 1:
                            GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                            this.pauseMenuItems[1] = GameCanvas.musicEnabled ? "\u58f0\u97f3 \u5f00" : "\u58f0\u97f3 \u5173";
                            break;
                        case 2:
                            // Exit asks first, with menuIndex 1 preselected. Confirming with
                            // menuIndex 0 saves; either way the screen then leaves through
                            // requestScene(2).
                            if (this.confirming) {
                                if (this.menuIndex == 0) {
                                    this.saveGameState();
                                }
                                this.confirming = false;
                                GameCanvas.requestScene(2);
                                break;
                            }
                            this.confirming = true;
                            this.menuIndex = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Up and down are clamped to the item list while no dialog is open.
                if (!this.confirming && GameCanvas.isJustPressed(4100)) {
                    PropertyTradeScreen.cursor--;
                    if (PropertyTradeScreen.cursor < 0) {
                        PropertyTradeScreen.cursor = 0;
                        return;
                    }
                    break;
                }
                if (!this.confirming && GameCanvas.isJustPressed(8448)) {
                    PropertyTradeScreen.cursor++;
                    if (PropertyTradeScreen.cursor >= this.pauseMenuItems.length) {
                        PropertyTradeScreen.cursor = this.pauseMenuItems.length - 1;
                        return;
                    }
                    break;
                }
                if (this.confirming && GameCanvas.isJustPressed(16400)) {
                    this.menuIndex = 0;
                    return;
                }
                if (this.confirming && GameCanvas.isJustPressed(32832)) {
                    this.menuIndex = 1;
                    return;
                }
                break;
            case 3:
                if (GameCanvas.isJustPressed(262144)) {
                    GameCanvas.requestScene(2);
                    return;
                }
                break;
            case 5:
                if (GameCanvas.isJustPressed(262144)) {
                    GameCanvas.requestScene(2);
                }
                // Counts frames while the lose image shows.
                this.tickCounter++;
                return;
            case 6:
                switch (this.stockState) {
                    case 0:
                        // A closed market shows its notice for about 30 frames, then returns to
                        // the board.
                        if (this.marketClosed) {
                            this.tickCounter++;
                            if (this.tickCounter > 30) {
                                this.tickCounter = 0;
                                GameCanvas.clearMessages();
                                this.menuIndex = 0;
                                GameCanvas.setSceneCode((byte) 1, false);
                            }
                            return;
                        }
                        // The stock list wraps over 0..5, and picking a stock opens the buy or
                        // sell choice.
                        if (!this.confirming) {
                            if (GameCanvas.isJustPressed(131072)) {
                                this.confirming = false;
                                this.selectedStock = 0;
                                this.stockState = 0;
                                this.tradeAmount = 10;
                                GameCanvas.clearMessages();
                                this.menuIndex = 0;
                                GameCanvas.setSceneCode((byte) 1, false);
                                break;
                            }
                            if (GameCanvas.isJustPressed(4100)) {
                                PropertyTradeScreen.cursor--;
                                if (PropertyTradeScreen.cursor < 0) {
                                    PropertyTradeScreen.cursor = 5;
                                }
                                break;
                            }
                            if (GameCanvas.isJustPressed(8448)) {
                                PropertyTradeScreen.cursor++;
                                if (PropertyTradeScreen.cursor > 5) {
                                    PropertyTradeScreen.cursor = 0;
                                }
                                break;
                            }
                            if (GameCanvas.isJustPressed(327712)) {
                                this.selectedStock = PropertyTradeScreen.cursor;
                                PropertyTradeScreen.cursor = 0;
                                this.confirming = true;
                            }
                            break;
                        }
                        if (GameCanvas.isJustPressed(131072)) {
                            this.confirming = false;
                            break;
                        }
                        if (GameCanvas.isJustPressed(16400)) {
                            this.menuIndex = 0;
                            break;
                        }
                        if (GameCanvas.isJustPressed(32832)) {
                            this.menuIndex = 1;
                            break;
                        }
                        // The buy/sell choice leads to state 1 or 2 and sets the confirm and
                        // return labels.
                        if (GameCanvas.isJustPressed(327712)) {
                            if (this.menuIndex == 0) {
                                this.stockState = 1;
                            } else if (this.menuIndex == 1) {
                                this.stockState = 2;
                            }
                            GameCanvas.setMessage("\u786e\u5b9a", 0);
                            GameCanvas.setMessage("\u8fd4\u56de", 1);
                        }
                        break;
                    case 1:
                        if (GameCanvas.isJustPressed(131072)) {
                            this.confirming = false;
                            this.selectedStock = 0;
                            this.stockState = 0;
                            this.tradeAmount = 10;
                            GameCanvas.clearMessages();
                            break;
                        }
                        if (GameCanvas.isJustPressed(65536)) {
                            // Buys only if cash covers price times amount; for example price 150
                            // and 12 shares need 1800. The result screen follows either way.
                            if (this.cash[0] >= this.stockPrices[this.selectedStock] * this.tradeAmount) {
                                this.cash[0] -= this.stockPrices[this.selectedStock] * this.tradeAmount;
                                this.stockHoldings[0][this.selectedStock] += this.tradeAmount;
                                this.stockState = 3;
                            } else {
                                this.stockState = 4;
                            }
                            this.tickCounter = 0;
                            this.confirming = false;
                            GameCanvas.clearMessages();
                            break;
                        }
                        // While held, the amount keys repeat every frame, one share at a time. The
                        // lower key stops at 10.
                        if (!GameCanvas.isJustPressed(8192) && !GameCanvas.isHeld(8192)) {
                            if (!GameCanvas.isJustPressed(4096) && !GameCanvas.isHeld(4096)) {
                                break;
                            }
                            this.tradeAmount++;
                            break;
                        }
                        this.tradeAmount--;
                        if (this.tradeAmount <= 10) {
                            this.tradeAmount = 10;
                        }
                        break;
                    case 2:
                        if (GameCanvas.isJustPressed(131072)) {
                            this.confirming = false;
                            this.selectedStock = 0;
                            this.stockState = 0;
                            this.tradeAmount = 10;
                            GameCanvas.clearMessages();
                            break;
                        }
                        // Sells only if enough shares are held; the amount keys here react to
                        // presses, not to holds.
                        if (GameCanvas.isJustPressed(65536)) {
                            if (this.stockHoldings[0][this.selectedStock] >= this.tradeAmount) {
                                this.stockHoldings[0][this.selectedStock] -= this.tradeAmount;
                                this.cash[0] += this.stockPrices[this.selectedStock] * this.tradeAmount;
                                this.stockState = 5;
                            } else {
                                this.stockState = 6;
                            }
                            this.tickCounter = 0;
                            this.confirming = false;
                            GameCanvas.clearMessages();
                            break;
                        }
                        if (GameCanvas.isJustPressed(8192)) {
                            this.tradeAmount--;
                            if (this.tradeAmount <= 10) {
                                this.tradeAmount = 10;
                            }
                            break;
                        }
                        if (GameCanvas.isJustPressed(4096)) {
                            this.tradeAmount++;
                        }
                        break;
                    case 3:
                    case 5:
                        // A result is shown for about 11 frames, then the list returns with the
                        // selection reset.
                        if (this.tickCounter > 10) {
                            this.tickCounter = 0;
                            this.stockState = 0;
                            this.selectedStock = 0;
                            this.tradeAmount = 10;
                        }
                        this.tickCounter++;
                        break;
                    case 4:
                        // After a refusal the amount entry returns with the amount reset to 10.
                        if (this.tickCounter > 10) {
                            this.tickCounter = 0;
                            this.stockState = 1;
                            this.tradeAmount = 10;
                            GameCanvas.setMessage("\u786e\u5b9a", 0);
                            GameCanvas.setMessage("\u8fd4\u56de", 1);
                        }
                        this.tickCounter++;
                        break;
                    case 6:
                        if (this.tickCounter > 10) {
                            this.tickCounter = 0;
                            this.stockState = 2;
                            this.tradeAmount = 10;
                            GameCanvas.setMessage("\u786e\u5b9a", 0);
                            GameCanvas.setMessage("\u8fd4\u56de", 1);
                        }
                        this.tickCounter++;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                // The cancel key leaves the card screen from any state.
                if (GameCanvas.isJustPressed(131072)) {
                    this.cardMenuState = 0;
                    this.cardIndex = 0;
                    this.menuIndex = 0;
                    GameCanvas.setSceneCode((byte) 1, false);
                }
                switch (this.cardMenuState) {
                    // The no-card notice returns to the board after about 30 frames.
                    case 0:
                        if (this.tickCounter > 30) {
                            this.tickCounter = 0;
                            this.cardMenuState = 0;
                            this.cardIndex = 0;
                            this.menuIndex = 0;
                            GameCanvas.setSceneCode((byte) 1, false);
                        }
                        this.tickCounter++;
                        break;
                    case 1:
                        if (GameCanvas.isJustPressed(65536)) {
                            // Player-targeting cards go to target choice. Market cards switch
                            // straight to the board with its type 3 prompt and target 0.
                            if (this.cards[0][this.cardIndex] <= 2) {
                                this.cardMenuState = 2;
                                break;
                            }
                            this.mode = 1;
                            GameCanvas.sceneCode = 1;
                            this.menuIndex = 0;
                            this.askUseCard(0, 0, this.cardIndex);
                            break;
                        }
                        // Browses within 0..cardCount-1.
                        if (GameCanvas.isJustPressed(32768)) {
                            this.cardIndex++;
                            if (this.cardIndex >= this.cardCount) {
                                this.cardIndex = this.cardCount - 1;
                            }
                            break;
                        }
                        if (GameCanvas.isJustPressed(16384)) {
                            this.cardIndex--;
                            if (this.cardIndex <= 0) {
                                this.cardIndex = 0;
                            }
                        }
                        break;
                    case 2:
                        // cursor counts opponents, so the player is cursor + 1. Movement wraps
                        // over 0..playerCount-2 and steps past anyone asleep, jailed, hospitalised
                        // or bankrupt.
                        if (GameCanvas.isJustPressed(4100)) {
                            do {
                                PropertyTradeScreen.cursor--;
                                if (PropertyTradeScreen.cursor < 0) {
                                    PropertyTradeScreen.cursor = this.playerCount - 2;
                                }
                            } while (this.sleepTurns[PropertyTradeScreen.cursor + 1] > 0 || this.jailTurns[PropertyTradeScreen.cursor + 1] > 0 || this.hospitalTurns[PropertyTradeScreen.cursor + 1] > 0 || (this.bankruptMask >> PropertyTradeScreen.cursor + 1 & 1) != 0);
                            break;
                        }
                        if (GameCanvas.isJustPressed(8448)) {
                            do {
                                PropertyTradeScreen.cursor++;
                                if (PropertyTradeScreen.cursor >= this.playerCount - 1) {
                                    PropertyTradeScreen.cursor = 0;
                                }
                            } while (this.sleepTurns[PropertyTradeScreen.cursor + 1] > 0 || this.jailTurns[PropertyTradeScreen.cursor + 1] > 0 || this.hospitalTurns[PropertyTradeScreen.cursor + 1] > 0 || (this.bankruptMask >> PropertyTradeScreen.cursor + 1 & 1) != 0);
                            break;
                        }
                        if (GameCanvas.isJustPressed(327712)) {
                            this.targetPlayer = PropertyTradeScreen.cursor + 1;
                            // The chosen player is tested again before asking, so an unusable
                            // target does nothing.
                            if (this.sleepTurns[this.targetPlayer] == 0 && this.jailTurns[this.targetPlayer] == 0 && this.hospitalTurns[this.targetPlayer] == 0 && (this.bankruptMask >> this.targetPlayer & 1) == 0 && this.cards[0][this.cardIndex] <= 2) {
                                this.mode = 1;
                                GameCanvas.sceneCode = 1;
                                this.menuIndex = 0;
                                this.askUseCard(0, this.targetPlayer, this.cardIndex);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                switch (this.infoState) {
                    case 0:
                        if (GameCanvas.isJustPressed(131072)) {
                            this.infoState = 0;
                            this.infoLandCount = 0;
                            this.infoStockCount = 0;
                            this.infoCardCount = 0;
                            this.menuIndex = 0;
                            GameCanvas.setSceneCode((byte) 1, false);
                        } else if (GameCanvas.isJustPressed(4100)) {
                            // Movement wraps over every player and steps past bankrupt ones.
                            do {
                                PropertyTradeScreen.cursor--;
                                if (PropertyTradeScreen.cursor < 0) {
                                    PropertyTradeScreen.cursor = this.playerCount - 1;
                                }
                            } while ((this.bankruptMask >> PropertyTradeScreen.cursor & 1) != 0);
                        } else if (GameCanvas.isJustPressed(8448)) {
                            do {
                                PropertyTradeScreen.cursor++;
                                if (PropertyTradeScreen.cursor >= this.playerCount) {
                                    PropertyTradeScreen.cursor = 0;
                                }
                            } while ((this.bankruptMask >> PropertyTradeScreen.cursor & 1) != 0);
                        }
                        if (GameCanvas.isJustPressed(262176)) {
                            this.targetPlayer = PropertyTradeScreen.cursor;
                            this.infoState = 1;
                            if ((this.bankruptMask >> this.targetPlayer & 1) == 0) {
                                this.infoState = 1;
                                // Wealth is cash plus shares at current prices. Land counts cells
                                // in the owner's range; for example player 1 owns cells holding
                                // 10..50.
                                int ownerUnit = 1;
                                for (int j = 0; j < this.targetPlayer; ++j) {
                                    ownerUnit *= 10;
                                }
                                this.infoWealth = this.cash[this.targetPlayer];
                                this.infoLandCount = 0;
                                this.infoStockCount = 0;
                                this.infoCardCount = 0;
                                for (int j = this.lands.length - 1; j >= 0; --j) {
                                    if (this.landStates[this.lands[j][0]] >= ownerUnit && this.landStates[this.lands[j][0]] <= ownerUnit * 5) {
                                        this.infoLandCount++;
                                    }
                                }
                                for (int j = 0; j < 6; ++j) {
                                    if (this.stockHoldings[this.targetPlayer][j] > 0) {
                                        this.infoStockCount++;
                                        this.infoWealth += this.stockPrices[j] * this.stockHoldings[this.targetPlayer][j];
                                    }
                                }
                                for (int j = 0; j < 5; ++j) {
                                    if (this.cards[this.targetPlayer][j] != -1) {
                                        this.infoCardCount++;
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        // Any key in this mask returns to the list.
                        if (GameCanvas.isJustPressed(458752)) {
                            this.infoState = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                // While the payment dialog is open it takes all keys. Confirm starts a request
                // through GameCanvas.helper with argument 3, and the cancel key closes the dialog.
                if (this.paymentPrompt) {
                    if (!this.paying && !this.paymentSucceeded) {
                        if (GameCanvas.isJustPressed(65536)) {
                            this.paymentPrompt = true;
                            this.paying = true;
                            this.paymentFinished = false;
                            this.paymentSucceeded = false;
                            this.paymentAttempts = 0;
                            GameCanvas.helper.play(3);
                        } else if (GameCanvas.isJustPressed(131072)) {
                            this.paymentPrompt = false;
                            this.paying = false;
                            this.paymentFinished = false;
                            this.paymentSucceeded = false;
                            this.paymentAttempts = 0;
                        }
                    } else if (this.paymentSucceeded && GameCanvas.isJustPressed(-1)) {
                        // After success, a mask of -1, which matches any key bit, opens the chosen
                        // scene and sets GameCanvas.option3 to 4, the last scene index.
                        this.level = PropertyTradeScreen.cursor;
                        GameCanvas.option3 = 4;
                        GameCanvas.setSceneCode((byte) 10, false);
                    }
                    if (this.paying && GameCanvas.helper != null) {
                        // 需要连续发送两条短信
                        if (GameCanvas.helper.getState() == 11) {
                            // State 11 after the first request sends one more. After the second it
                            // records success and sets paymentCount to 2. State 12 ends as failed,
                            // and the confirm key can retry.
                            if (this.paymentAttempts < 1) {
                                GameCanvas.helper.play(3);
                                this.paymentAttempts++;
                                return;
                            }
                            this.paying = false;
                            this.paymentFinished = true;
                            this.paymentSucceeded = true;
                            GameCanvas.paymentCount = 2;
                            return;
                        }
                        if (GameCanvas.helper.getState() == 12) {
                            this.paying = false;
                            this.paymentFinished = true;
                            this.paymentSucceeded = false;
                            return;
                        }
                        if (GameCanvas.helper.getState() == -1) {
                            System.out.println("-1");
                            return;
                        }
                    }
                    break;
                }
                if (GameCanvas.isJustPressed(131072)) {
                    GameCanvas.setSceneCode((byte) 0, false);
                    return;
                }
                if (GameCanvas.isJustPressed(327712)) {
                    // Scenes up to GameCanvas.option3 are open. Later ones need paymentCount of at
                    // least 2; otherwise the payment dialog opens.
                    if (PropertyTradeScreen.cursor <= GameCanvas.option3) {
                        this.level = PropertyTradeScreen.cursor;
                        GameCanvas.setSceneCode((byte) 10, false);
                        return;
                    }
                    if (GameCanvas.paymentCount < 2) {
                        this.paymentPrompt = true;
                        return;
                    }
                    this.level = PropertyTradeScreen.cursor;
                    GameCanvas.setSceneCode((byte) 10, false);
                    return;
                }
                // Scene cursor wraps over 0..4.
                if (GameCanvas.isJustPressed(4100)) {
                    PropertyTradeScreen.cursor--;
                    if (PropertyTradeScreen.cursor < 0) {
                        PropertyTradeScreen.cursor = 4;
                        return;
                    }
                    break;
                }
                if (GameCanvas.isJustPressed(8448)) {
                    PropertyTradeScreen.cursor++;
                    if (PropertyTradeScreen.cursor > 4) {
                        PropertyTradeScreen.cursor = 0;
                        return;
                    }
                }
                break;
            case 10:
                if (GameCanvas.isJustPressed(131072)) {
                    GameCanvas.setSceneCode((byte) 9, false);
                    return;
                }
                if (GameCanvas.isJustPressed(327712)) {
                    // Cursor 0..3 gives 3..6 players. Order matters: initPlayers allocates,
                    // randomizeChars fills characterIds, loadMapData reads positions for draw
                    // order, and nextTurn needs the road and the draw order.
                    this.playerCount = PropertyTradeScreen.cursor + 3;
                    this.initPlayers();
                    this.randomizeChars(this.selectedCharacter);
                    this.loadMapData();
                    this.nextTurn();
                    GameCanvas.setSceneCode((byte) 1, false);
                    GameCanvas.clearMessages();
                    return;
                }
                // Player-count cursor wraps over 0..3.
                if (GameCanvas.isJustPressed(4100)) {
                    PropertyTradeScreen.cursor--;
                    if (PropertyTradeScreen.cursor < 0) {
                        PropertyTradeScreen.cursor = 3;
                        return;
                    }
                    break;
                }
                if (GameCanvas.isJustPressed(8448)) {
                    PropertyTradeScreen.cursor++;
                    if (PropertyTradeScreen.cursor > 3) {
                        PropertyTradeScreen.cursor = 0;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void maybeRollDice() {
        // Rolls 6..11 as stepTarget, which moves 1..6 cells, when the dice hold focus and no turn
        // step is pending.
        if (!this.waiting && this.diceFocused && GameCanvas.isJustPressed(262176)) {
            this.startMove(this.randomInt(6) + 6);
        }
    }

    /**
     * Answers the human's prompt. Buy and draw prompts clear themselves and continue the turn
     * after 0.5 s either way. A cancelled card prompt hides its popup and returns to the board
     * menu without ending the turn.
     */
    private void updatePrompt() {
        switch (this.promptType) {
            case 1:
                if (GameCanvas.isJustPressed(65536)) {
                    this.buyOrBuild();
                    this.scheduleAction(0, 500);
                    this.promptType = -1;
                    this.promptActive = false;
                    GameCanvas.clearMessages();
                    return;
                }
                if (GameCanvas.isJustPressed(131072)) {
                    this.scheduleAction(0, 500);
                    this.promptType = -1;
                    this.promptActive = false;
                    GameCanvas.clearMessages();
                    return;
                }
                break;
            case 2:
                if (GameCanvas.isJustPressed(65536)) {
                    this.addCardToHand(this.currentCard);
                    this.scheduleAction(0, 500);
                    this.promptType = -1;
                    this.promptActive = false;
                    GameCanvas.clearMessages();
                    return;
                }
                if (GameCanvas.isJustPressed(131072)) {
                    this.scheduleAction(0, 500);
                    this.promptType = -1;
                    this.promptActive = false;
                    GameCanvas.clearMessages();
                    return;
                }
                break;
            case 3:
                if (GameCanvas.isJustPressed(65536)) {
                    // Market cards return 2 and the next step is queued here. Player cards had
                    // ActionTask code 4 queued inside useCard.
                    if (this.useCard(0, this.targetPlayer, this.cardIndex) == 2) {
                        this.timer.schedule(new ActionTask(this, 5), 1500L);
                    }
                    this.promptType = -1;
                    this.promptActive = false;
                    GameCanvas.clearMessages();
                    return;
                }
                if (GameCanvas.isJustPressed(131072)) {
                    this.promptType = -1;
                    this.messageStyle = -1;
                    this.promptActive = false;
                    GameCanvas.clearMessages();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current mode and draws nothing while paused. The font is set before that test.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(GfxUtil.font);
        if (GameCanvas.paused) {
            return;
        }
        switch (this.mode) {
            case 0:
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.setColor(0);
                graphics.drawString("\u4eba\u7269\u9009\u62e9", 120, 8, 17);
                graphics.setColor(64, 74, 78);
                graphics.drawRect(0, 34, 239, 2);
                graphics.setColor(14013909);
                graphics.drawLine(0, 35, 239, 35);
                graphics.setColor(16777215);
                graphics.drawString(this.characterNames[PropertyTradeScreen.cursor], 120, 60, 17);
                graphics.setColor(64, 74, 78);
                // Cursor box around portrait cursor % 3 in column and cursor / 3 in row, 44 by 46
                // pixels apart.
                graphics.drawRect(62 + PropertyTradeScreen.cursor % 3 * 44, 127 + PropertyTradeScreen.cursor / 3 * 46, 31, 31);
                graphics.setColor(14013909);
                graphics.drawRect(61 + PropertyTradeScreen.cursor % 3 * 44, 126 + PropertyTradeScreen.cursor / 3 * 46, 33, 33);
                for (int i = 0; i < 6; ++i) {
                    this.characterSprites.drawRegionClipped(graphics, i, 63 + i % 3 * 44, 128 + i / 3 * 46);
                }
                break;
            case 1:
                // 4 x 5 grass tiles of 60 x 64 cover the 240 x 320 screen before the map.
                for (int i = 0; i < 4; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        graphics.drawImage(this.grassImage, 60 * i, 64 * j, 20);
                    }
                }
                // Layers: tiles, owner markers, back houses, players in drawOrder, front houses,
                // then HUD, dice, popup and buttons.
                this.drawMapTiles(graphics);
                for (int i = this.lands.length - 1; i >= 0; --i) {
                    this.drawOwnerMarker(graphics, i);
                }
                for (int i = this.backLands.length - 1; i >= 0; --i) {
                    this.drawTopHouse(graphics, this.backLands[i]);
                }
                for (int i = 0; i < this.playerCount; ++i) {
                    this.drawPlayer(graphics, this.drawOrder[i]);
                }
                for (int i = this.frontLands.length - 1; i >= 0; --i) {
                    this.drawBottomHouse(graphics, this.frontLands[i]);
                }
                this.drawHud(graphics);
                this.diceSprites.drawRegionClipped(graphics, this.diceFace, 14, 46);
                this.drawPopup(graphics);
                for (int i = 0; i < 4; ++i) {
                    this.buttonSprites.drawRegionClipped(graphics, i, 65 + 30 * i, 280);
                }
                // On the human's free turn a two-ring highlight marks the dice or the focused
                // button.
                if (this.currentPlayer == 0 && !this.waiting) {
                    if (this.diceFocused) {
                        // frameCount % 8 / 2 gives 0..3, so the colour steps through 0x0000FF,
                        // 0x00FF00, 0xFF0000 and 0xFF000000. MIDP setColor ignores the top byte,
                        // so the last one is black; the outer ring is one step ahead.
                        graphics.setColor(255 << GameCanvas.frameCount % 8 / 2 * 8);
                        graphics.drawRect(13, 45, 17, 17);
                        graphics.setColor(255 << (GameCanvas.frameCount % 8 / 2 + 1) * 8);
                        graphics.drawRect(12, 44, 19, 19);
                        return;
                    }
                    graphics.setColor(255 << GameCanvas.frameCount % 8 / 2 * 8);
                    graphics.drawRect(64 + 30 * this.menuIndex, 279, 22, 30);
                    graphics.setColor(255 << (GameCanvas.frameCount % 8 / 2 + 1) * 8);
                    graphics.drawRect(63 + 30 * this.menuIndex, 278, 24, 32);
                    return;
                }
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // The list shows with markers on either side of the chosen item; otherwise the
                // save question covers it.
                if (!this.confirming) {
                    graphics.setColor(16777215);
                    graphics.setFont(GfxUtil.font);
                    for (int i = 0; i < this.pauseMenuItems.length; ++i) {
                        graphics.drawString(this.pauseMenuItems[i], 120, 100 + 25 * i, 17);
                    }
                    MenuScreen.markerSprites.drawRegionClipped(graphics, 0, 56, 103 + 25 * PropertyTradeScreen.cursor);
                    MenuScreen.markerSprites.drawRegionClipped(graphics, 1, 175, 103 + 25 * PropertyTradeScreen.cursor);
                    return;
                }
                graphics.setColor(16777215);
                graphics.fillRect(0, 64, 240, 32);
                graphics.fillRect(55, 160, 24, 25);
                graphics.fillRect(161, 160, 24, 25);
                graphics.setColor(2236962);
                graphics.drawString("\u662f\u5426\u5b58\u50a8\u5f53\u524d\u6e38\u620f", 120, 71, 17);
                graphics.drawString("\u662f", 59, 164, 20);
                graphics.drawString("\u5426", 165, 164, 20);
                graphics.setColor(255);
                // Blinks the chosen answer on two frames out of four.
                if (GameCanvas.frameCount % 4 < 2) {
                    if (this.menuIndex == 0) {
                        graphics.drawString("\u662f", 60, 165, 20);
                    } else if (this.menuIndex == 1) {
                        graphics.drawString("\u5426", 166, 165, 20);
                    }
                }
                this.drawFrame(graphics, 53, 158, 28, 29, 12303291);
                this.drawFrame(graphics, 159, 158, 28, 29, 12303291);
                return;
            case 3:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(this.winImage, 120, 160, 3);
                return;
            case 5:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(this.loseImage, 120, 160, 3);
                return;
            case 6:
                // While the market is closed only the notice is drawn.
                if (this.marketClosed) {
                    graphics.setColor(2236962);
                    graphics.fillRect(0, 70, 176, 56);
                    graphics.setColor(16777215);
                    graphics.drawString("\u80a1\u5e02\u505c\u5e02\uff0c\u6240\u6709\u7684\u73b0", 16, 80, 20);
                    graphics.drawString("\u91d1\u4e0d\u80fd\u8fdb\u5165", 16, 100, 20);
                    return;
                }
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.drawString("\u80a1\u5e02\u6709\u98ce\u9669\uff0c", 120, 4, 17);
                graphics.drawString("\u656c\u8bf7\u5c0f\u5fc3\u4e70\u5356\uff01", 120, 24, 17);
                graphics.setColor(64, 74, 78);
                graphics.drawRect(0, 50, 240, 2);
                graphics.setColor(14013909);
                graphics.drawLine(0, 51, 240, 51);
                switch (this.stockState) {
                    case 0:
                        graphics.setColor(0);
                        graphics.drawRect(15, 87, 210, 168);
                        graphics.drawLine(96, 87, 96, 255);
                        graphics.drawLine(134, 87, 132, 255);
                        graphics.drawLine(173, 87, 172, 255);
                        for (int i = 0; i < 6; ++i) {
                            graphics.drawLine(15, 111 + 24 * i, 225, 111 + 24 * i);
                        }
                        graphics.setColor(16777215);
                        graphics.drawString("\u540d\u79f0", 55, 90, 17);
                        graphics.drawString("\u4ef7\u683c", 99, 90, 20);
                        graphics.drawString("\u53d8\u52a8", 137, 90, 20);
                        graphics.drawString("\u6301\u6709", 182, 90, 20);
                        // Falls are drawn in black with a minus sign, rises in red, and no change
                        // as an arrow.
                        for (int i = 0; i < 6; ++i) {
                            if (this.stockChanges[i] < 0) {
                                graphics.setColor(0);
                                graphics.drawString("-" + -this.stockChanges[i] + "%", 171, 113 + 24 * i, 24);
                            } else if (this.stockChanges[i] > 0) {
                                graphics.setColor(16711680);
                                graphics.drawString(this.stockChanges[i] + "%", 171, 113 + 24 * i, 24);
                            } else {
                                graphics.setColor(255);
                                graphics.drawString("\u2192", 168, 113 + 24 * i, 24);
                            }
                            graphics.drawString(this.stockNames[this.level][i], 55, 113 + 24 * i, 17);
                            graphics.drawString("" + this.stockPrices[i], 131, 113 + 24 * i, 24);
                            graphics.setColor(16777215);
                            graphics.drawString(this.stockHoldings[0][i] + "", 223, 113 + 24 * i, 24);
                        }
                        graphics.setColor(255);
                        // Frame around the cursor row, 24 pixels per row.
                        graphics.drawRect(16, 112 + 24 * PropertyTradeScreen.cursor, 208, 22);
                        // The buy/sell choice is drawn over the table.
                        if (this.confirming && !this.marketClosed) {
                            graphics.setColor(2236962);
                            graphics.fillRect(0, 64, 240, 36);
                            graphics.fillRect(41, 160, 37, 25);
                            graphics.fillRect(161, 160, 37, 25);
                            graphics.setColor(16777215);
                            graphics.drawString("\u60a8\u9009\u62e9\u4e86" + this.stockNames[this.level][this.selectedStock], 120, 71, 17);
                            graphics.drawString("\u8d2d\u4e70", 59, 164, 17);
                            graphics.drawString("\u51fa\u552e", 179, 164, 17);
                            graphics.setColor(255);
                            if (GameCanvas.frameCount % 4 < 2) {
                                if (this.menuIndex == 0) {
                                    graphics.drawString("\u8d2d\u4e70", 59, 164, 17);
                                } else if (this.menuIndex == 1) {
                                    graphics.drawString("\u51fa\u552e", 179, 164, 17);
                                }
                            }
                            this.drawFrame(graphics, 39, 158, 41, 29, 12303291);
                            this.drawFrame(graphics, 159, 158, 41, 29, 12303291);
                        }
                        break;
                    case 1:
                        graphics.setColor(0);
                        graphics.drawString("\u60a8\u8981\u8d2d\u4e70\u7684\u80a1\u7968\u662f\uff1a", 15, 76, 20);
                        graphics.drawString(this.stockNames[this.level][this.selectedStock], 15, 98, 20);
                        graphics.drawString("\u8bf7\u9009\u62e9\u8d2d\u4e70\u7684\u6570\u989d\uff0c", 15, 120, 20);
                        graphics.drawString("\u6700\u4f4e\u9650\u5236\u4e3a10\u624b", 15, 142, 20);
                        GfxUtil.drawArrow(graphics, 86, 171, 2, 255);
                        graphics.drawRect(50, 178, 50, 20);
                        graphics.drawString(this.tradeAmount + " \u624b", 119, 180, 24);
                        GfxUtil.drawArrow(graphics, 86, 206, 0, 255);
                        break;
                    case 2:
                        graphics.setColor(0);
                        graphics.drawString("\u60a8\u8981\u51fa\u552e\u7684\u80a1\u7968\u662f\uff1a", 15, 56, 20);
                        graphics.drawString(this.stockNames[this.level][this.selectedStock], 15, 76, 20);
                        graphics.drawString("\u8bf7\u9009\u62e9\u51fa\u552e\u7684\u6570\u989d\uff0c", 15, 96, 20);
                        graphics.drawString("\u6700\u4f4e\u9650\u5236\u4e3a10\u624b", 15, 116, 20);
                        GfxUtil.drawArrow(graphics, 86, 141, 2, 255);
                        graphics.drawRect(60, 148, 40, 20);
                        graphics.drawString(this.tradeAmount + " \u624b", 119, 150, 24);
                        GfxUtil.drawArrow(graphics, 86, 176, 0, 255);
                        break;
                    case 3:
                        graphics.setColor(0);
                        graphics.drawString("\u606d\u559c\u60a8\uff0c\u5df2\u7ecf\u6210\u529f", 120, 90, 17);
                        graphics.drawString("\u8d2d\u4e70" + this.stockNames[this.level][this.selectedStock] + "\u80a1\u7968", 120, 110, 17);
                        graphics.drawString(this.tradeAmount + "\u624b", 120, 130, 17);
                        break;
                    case 4:
                        graphics.setColor(0);
                        graphics.drawString("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u4f59\u989d", 120, 100, 17);
                        graphics.drawString("\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9", 120, 120, 17);
                        break;
                    case 5:
                        graphics.setColor(0);
                        graphics.drawString("\u606d\u559c\u60a8\uff0c\u5df2\u7ecf\u6210\u529f", 120, 90, 17);
                        graphics.drawString("\u51fa\u552e" + this.stockNames[this.level][this.selectedStock] + "\u80a1\u7968", 120, 110, 17);
                        graphics.drawString(this.tradeAmount + "\u624b", 120, 130, 17);
                        break;
                    case 6:
                        graphics.setColor(0);
                        graphics.drawString("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u80a1\u7968", 120, 90, 17);
                        graphics.drawString("\u6570\u91cf\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0", 120, 110, 17);
                        graphics.drawString("\u9009\u62e9", 120, 130, 17);
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                graphics.setColor(255);
                graphics.fillRect(20, 80, 200, 140);
                this.drawFrame(graphics, 18, 78, 204, 144, 16777215);
                switch (this.cardMenuState) {
                    case 0:
                        graphics.setColor(16711680);
                        graphics.drawString("\u60a8\u6ca1\u6709\u4efb\u4f55\u5361\u7247\uff01", 120, 140, 17);
                        break;
                    case 1:
                        graphics.setColor(0);
                        graphics.drawString("\u9009\u62e9\u5361\u7247", 56, 84, 20);
                        graphics.drawImage(this.cardImage, 120, 123, 17);
                        graphics.setColor(0);
                        // Draws the first three characters of the card's name one under another on
                        // the card image.
                        for (int i = 0; i < 3; ++i) {
                            graphics.drawChar(this.cardNames[this.cards[0][this.cardIndex]].charAt(i), 120, 132 + 18 * i, 17);
                        }
                        // Arrows show only when there is a card on that side.
                        if (this.cardIndex > 0) {
                            GfxUtil.drawArrow(graphics, 76, 150, 3, 16777215);
                        }
                        if (this.cardIndex < this.cardCount - 1) {
                            GfxUtil.drawArrow(graphics, 164, 150, 1, 16777215);
                        }
                        graphics.setColor(16777215);
                        graphics.drawString(this.cardIndex + 1 + "/" + this.cardCount, 120, 200, 17);
                        graphics.setColor(0);
                        graphics.fillRect(0, 300, 240, 20);
                        break;
                    case 2:
                        graphics.setColor(0);
                        graphics.drawString("\u4f7f\u7528" + this.cardNames[this.cards[0][this.cardIndex]], 120, 82, 17);
                        graphics.drawString("\u9009\u62e9\u5bf9\u8c61", 120, 97, 17);
                        // Offsetting by (6 - playerCount) * 10 centres the opponent boxes for any
                        // player count.
                        for (int i = 0; i < this.playerCount - 1; ++i) {
                            graphics.drawRect(85, 115 + (6 - this.playerCount) * 10 + 20 * i, 69, 20);
                        }
                        for (int i = 1; i < this.playerCount; ++i) {
                            this.nameSprites.drawRegionClipped(graphics, this.characterIds[i], 240 - this.nameSprites.getRegionWidth(0) >> 1, 98 + (6 - this.playerCount) * 10 + 20 * i);
                            // Opponents that cannot be targeted are struck through in grey.
                            if (this.sleepTurns[i] > 0 || this.jailTurns[i] > 0 || this.hospitalTurns[i] > 0 || (this.bankruptMask >> i & 1) > 0) {
                                graphics.setColor(11184810);
                                graphics.drawLine(86, 102 + (6 - this.playerCount) * 10 + 20 * i, 156, 62 + (6 - this.playerCount) * 10 + 20 * i);
                                graphics.drawLine(86, 105 + (6 - this.playerCount) * 10 + 20 * i, 156, 65 + (6 - this.playerCount) * 10 + 20 * i);
                                graphics.drawLine(86, 108 + (6 - this.playerCount) * 10 + 20 * i, 156, 68 + (6 - this.playerCount) * 10 + 20 * i);
                            }
                        }
                        graphics.setColor(16711680);
                        graphics.drawRect(85, 115 + (6 - this.playerCount) * 10 + 20 * PropertyTradeScreen.cursor, 69, 20);
                        graphics.setColor(0);
                        graphics.fillRect(0, 300, 240, 20);
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                graphics.setColor(255);
                graphics.fillRect(50, 70, 140, 126);
                this.drawFrame(graphics, 48, 68, 144, 130, 16777215);
                switch (this.infoState) {
                    case 0:
                        graphics.setColor(0);
                        // One box per player, centred the same way; bankrupt players are struck
                        // through.
                        for (int i = 0; i < this.playerCount; ++i) {
                            graphics.drawRect(83, 72 + (6 - this.playerCount) * 10 + 20 * i, 70, 20);
                        }
                        for (int i = 0; i < this.playerCount; ++i) {
                            this.nameSprites.drawRegionClipped(graphics, this.characterIds[i], 97, 75 + (6 - this.playerCount) * 10 + 20 * i);
                            if ((this.bankruptMask >> i & 1) > 0) {
                                graphics.setColor(11184810);
                                graphics.drawLine(84, 79 + (6 - this.playerCount) * 10 + 20 * i, 124, 49 + (6 - this.playerCount) * 10 + 20 * i);
                                graphics.drawLine(84, 82 + (6 - this.playerCount) * 10 + 20 * i, 124, 52 + (6 - this.playerCount) * 10 + 20 * i);
                                graphics.drawLine(84, 85 + (6 - this.playerCount) * 10 + 20 * i, 124, 55 + (6 - this.playerCount) * 10 + 20 * i);
                            }
                        }
                        graphics.setColor(16711680);
                        graphics.drawRect(83, 72 + (6 - this.playerCount) * 10 + 20 * PropertyTradeScreen.cursor, 70, 20);
                        break;
                    // Shows the chosen player's totals computed in update.
                    case 1:
                        graphics.setColor(0);
                        this.nameSprites.drawRegionClipped(graphics, this.characterIds[this.targetPlayer], 97, 73);
                        for (int i = 0; i < 5; ++i) {
                            graphics.drawRect(60, 91 + 20 * i, 118, 20);
                        }
                        graphics.drawLine(120, 92, 120, 190);
                        graphics.setColor(16777215);
                        graphics.drawString("\u73b0\u91d1", 90, 94, 17);
                        graphics.drawString("\uffe5" + this.cash[this.targetPlayer], 177, 94, 24);
                        graphics.drawString("\u8d22\u5bcc", 90, 114, 17);
                        graphics.drawString("\uffe5" + this.infoWealth, 177, 114, 24);
                        graphics.drawString("\u571f\u5730\u6570", 90, 134, 17);
                        graphics.drawString(this.infoLandCount + "\u5904", 177, 134, 24);
                        graphics.drawString("\u80a1\u7968\u6570", 90, 154, 17);
                        graphics.drawString(this.infoStockCount + "\u652f", 177, 154, 24);
                        graphics.drawString("\u5361\u7247\u6570", 90, 174, 17);
                        graphics.drawString(this.infoCardCount + "\u5f20", 177, 174, 24);
                        break;
                    default:
                        break;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 300, 240, 20);
                break;
            case 9:
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.drawString("\u573a\u666f\u9009\u62e9", 120, 10, 17);
                graphics.setColor(64, 74, 78);
                graphics.drawRect(0, 32, 239, 2);
                graphics.setColor(14013909);
                graphics.drawLine(0, 33, 239, 33);
                MenuScreen.markerSprites.drawRegionClipped(graphics, 1, 75, 110 + 25 * PropertyTradeScreen.cursor);
                MenuScreen.markerSprites.drawRegionClipped(graphics, 0, 155, 110 + 25 * PropertyTradeScreen.cursor);
                // Scenes up to GameCanvas.option3 are drawn in black, the rest in grey.
                for (int i = 0; i < 5; ++i) {
                    if (i <= GameCanvas.option3) {
                        graphics.setColor(0);
                    } else {
                        graphics.setColor(11184810);
                    }
                    graphics.drawString(this.sceneNames[i], 120, 108 + 25 * i, 17);
                }
                graphics.setColor(16777215);
                graphics.drawString("\u786e\u5b9a", 2, 318, 36);
                graphics.drawString("\u8fd4\u56de", 238, 318, 40);
                // The payment dialog covers the list. Its text depends on success, failure or not
                // yet tried, and the keys are hidden while a request runs.
                if (this.paymentPrompt) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 88, 240, 232);
                    graphics.setColor(16777215);
                    if (this.paymentSucceeded) {
                        graphics.drawString("\u7f34\u8d39\u6210\u529f", 120, 115, 17);
                        graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 145, 17);
                        return;
                    }
                    if (this.paymentFinished && !this.paymentSucceeded) {
                        graphics.drawString("\u7f34\u8d39\u5931\u8d25", 120, 115, 17);
                        graphics.drawString("\u662f\u5426\u91cd\u8bd5", 120, 145, 17);
                    } else {
                        graphics.drawString("\u7acb\u5373\u5f00\u542f\u6240\u6709\u5173\u5361", 120, 110, 17);
                        graphics.drawString("\u4ec5\u97002\u5143(\u8fde\u7eed\u53d1\u9001", 120, 130, 17);
                        graphics.drawString("2\u6761\u4fe1\u606f,1\u5143/\u6b21)", 120, 150, 17);
                    }
                    if (this.paying) {
                        graphics.drawString("\u6b63\u5728\u7f34\u8d39..", 120, 318, 33);
                        return;
                    }
                    graphics.drawString("\u662f", 2, 318, 36);
                    graphics.drawString("\u5426", 238, 318, 40);
                    return;
                }
                break;
            case 10:
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.drawString("\u5bf9\u6218\u4eba\u6570\u9009\u62e9", 120, 10, 17);
                graphics.setColor(64, 74, 78);
                graphics.drawRect(0, 38, 239, 2);
                graphics.setColor(14013909);
                graphics.drawLine(0, 39, 239, 39);
                MenuScreen.markerSprites.drawRegionClipped(graphics, 1, 75, 125 + 25 * PropertyTradeScreen.cursor);
                MenuScreen.markerSprites.drawRegionClipped(graphics, 0, 155, 125 + 25 * PropertyTradeScreen.cursor);
                graphics.setColor(0);
                for (int i = 0; i < 4; ++i) {
                    graphics.drawString(i + 2 + "", 120, 123 + 25 * i, 17);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the visible part of mapGrid in isometric projection. A cell at column i, row j sits at
     * x = mapOffsetX + 4 * ((4i - cameraX) + (4j - cameraY)) and y = mapOffsetY + 2 * ((4i -
     * cameraX) - (4j - cameraY)). Example: i 5, j 3, camera (8, 4): x = 16 + 4 * 20 = 96, y = 140
     * + 2 * 4 = 148.
     */
    private void drawMapTiles(Graphics graphics) {
        // Columns start up to six cells left of the camera. Rows run from high to low because a
        // higher row is drawn higher on screen, so cells lower down are painted later and overlap
        // them.
        for (int i = this.cameraX >> 2 <= 6 ? 0 : (this.cameraX >> 2) - 6; i < 17; ++i) {
            for (int j = (this.cameraY >> 2) + 12 > 18 ? 17 : (this.cameraY >> 2) + 11; j >= 0; --j) {
                if (this.mapGrid[i][j] == 1) {
                    graphics.drawImage(this.roadImage, this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY << 2), this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY) << 1), 20);
                } else if (this.mapGrid[i][j] >= 2 && this.mapGrid[i][j] <= 6) {
                    this.placeSprites.drawRegionClipped(graphics, this.mapGrid[i][j] - 2, this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY << 2), this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY) << 1));
                } else if (this.mapGrid[i][j] >= 7 && this.mapGrid[i][j] <= 11) {
                    graphics.drawImage(this.landImage, this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY << 2), this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY) << 1), 20);
                } else if (this.mapGrid[i][j] == 12) {
                    // Each decoration image has its own pixel nudge from the cell's corner.
                    graphics.drawImage(this.otherImages[0], this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY) * 4 + 6, this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY)) * 2 - 3, 20);
                } else if (this.mapGrid[i][j] == 13) {
                    graphics.drawImage(this.otherImages[1], this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY) * 4 + 5, this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY)) * 2 - 5, 20);
                } else if (this.mapGrid[i][j] == 14) {
                    graphics.drawImage(this.otherImages[2], this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY) * 4, this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY)) * 2 - 12, 20);
                } else if (this.mapGrid[i][j] == 15) {
                    graphics.drawImage(this.otherImages[3], this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY) * 4 - 5, this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY)) * 2 - 11, 20);
                } else if (this.mapGrid[i][j] == 16) {
                    graphics.drawImage(this.otherImages[4], this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY) * 4 + 2, this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY)) * 2 - 17, 20);
                } else if (this.mapGrid[i][j] == 17) {
                    graphics.drawImage(this.otherImages[5], this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY) * 4 + 3, this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY)) * 2 - 14, 20);
                } else if (this.mapGrid[i][j] == 18) {
                    graphics.drawImage(this.otherImages[6], this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY) * 4 + 9, this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY)) * 2, 20);
                } else if (this.mapGrid[i][j] == 19) {
                    graphics.drawImage(this.otherImages[7], this.mapOffsetX + ((i << 2) - this.cameraX + (j << 2) - this.cameraY) * 4 - 13, this.mapOffsetY + ((i << 2) - this.cameraX - ((j << 2) - this.cameraY)) * 2 - 9, 20);
                }
            }
        }
    }

    /**
     * Skips bankrupt players and tokens outside the screen. It picks one of four frames from the
     * step to the next road cell and anchors with 36, BOTTOM | LEFT in MIDP.
     */
    private void drawPlayer(Graphics graphics, int player) {
        if ((this.bankruptMask >> player & 1) == 1) {
            return;
        }
        int x = this.mapOffsetX + ((this.roadPath[this.positions[player]][0] << 2) - this.cameraX + (this.roadPath[this.positions[player]][1] << 2) - this.cameraY << 2);
        int y = this.mapOffsetY + ((this.roadPath[this.positions[player]][0] << 2) - this.cameraX - ((this.roadPath[this.positions[player]][1] << 2) - this.cameraY) << 1);
        if (x >= -22 && x <= 240 && y >= -20 && y <= 320) {
            // On special cells the next cell is read with wrap-around and the token gets a larger
            // offset, (6, 21).
            if (this.mapGrid[this.roadPath[this.positions[player]][0]][this.roadPath[this.positions[player]][1]] >= 2 && this.mapGrid[this.roadPath[this.positions[player]][0]][this.roadPath[this.positions[player]][1]] <= 6) {
                int frame = 0;
                if (this.roadPath[this.positions[player]][0] == this.roadPath[(this.positions[player] + 1) % this.roadPath.length][0]) {
                    frame = 3;
                } else if (this.roadPath[this.positions[player]][1] == this.roadPath[(this.positions[player] + 1) % this.roadPath.length][1]) {
                    frame = 1;
                } else if (this.roadPath[this.positions[player]][1] == this.roadPath[(this.positions[player] + 1) % this.roadPath.length][1] + 1) {
                    frame = 2;
                } else if (this.roadPath[this.positions[player]][1] == this.roadPath[(this.positions[player] + 1) % this.roadPath.length][1] + 2) {
                    frame = 0;
                }
                graphics.drawImage(this.charImages[player][frame], x + 6, y + 21, 36);
                return;
            }
            // The last cell has no next entry read here, so frame 0 is used.
            if (this.positions[player] >= this.roadPath.length - 1) {
                graphics.drawImage(this.charImages[player][0], x + 7, y + 14, 36);
                return;
            }
            // Same column: frame 3 if the row grows, else 0. Same row: frame 2 if the column
            // grows, else 1. Diagonal steps with the row one or two below the next give frames 1
            // and 3.
            if (this.roadPath[this.positions[player]][0] == this.roadPath[this.positions[player] + 1][0]) {
                if (this.roadPath[this.positions[player] + 1][1] > this.roadPath[this.positions[player]][1]) {
                    graphics.drawImage(this.charImages[player][3], x + 7, y + 14, 36);
                    return;
                }
                graphics.drawImage(this.charImages[player][0], x + 7, y + 14, 36);
                return;
            }
            if (this.roadPath[this.positions[player]][1] == this.roadPath[this.positions[player] + 1][1]) {
                if (this.roadPath[this.positions[player] + 1][0] > this.roadPath[this.positions[player]][0]) {
                    graphics.drawImage(this.charImages[player][2], x + 7, y + 14, 36);
                    return;
                }
                graphics.drawImage(this.charImages[player][1], x + 7, y + 14, 36);
                return;
            }
            if (this.roadPath[this.positions[player]][1] == this.roadPath[this.positions[player] + 1][1] - 1) {
                graphics.drawImage(this.charImages[player][1], x + 7, y + 14, 36);
                return;
            }
            if (this.roadPath[this.positions[player]][1] == this.roadPath[this.positions[player] + 1][1] - 2) {
                graphics.drawImage(this.charImages[player][3], x + 7, y + 14, 36);
            }
        }
    }

    private void drawOwnerMarker(Graphics graphics, int land) {
        // Marks owned cells only (1..999999), picking the colour image from the owner's digit
        // count. Rows outside cameraY / 4 - 7 .. cameraY / 4 + 12 are skipped.
        if (this.landStates[this.lands[land][0]] > 0 && this.landStates[this.lands[land][0]] < 1000000 && this.landPositions[land][1] >= (this.cameraY >> 2) - 7 && this.landPositions[land][1] <= (this.cameraY >> 2) + 12) {
            graphics.drawImage(this.colorImages[this.landStates[this.lands[land][0]] >= 10
                    ? this.landStates[this.lands[land][0]] >= 100
                    ? this.landStates[this.lands[land][0]] >= 1000 ? this.landStates[this.lands[land][0]] >= 10000 ? this.landStates[this.lands[land][0]] >= 100000 ? 5 : 4 : 3 : 2 : 1 : 0],
                    this.mapOffsetX + ((this.landPositions[land][0] << 2) - this.cameraX + (this.landPositions[land][1] << 2) - this.cameraY << 2),
                    this.mapOffsetY + ((this.landPositions[land][0] << 2) - this.cameraX - ((this.landPositions[land][1] << 2) - this.cameraY) << 1), 20);
        }
    }

    private void drawTopHouse(Graphics graphics, int land) {
        // Draws house image level - 2 for levels 2..5; level 1 is bought land with no house.
        // Unowned cells of 1000000 and up pass the > 0 test too, so houses left by a bankrupt
        // player stay on the map.
        if (this.landStates[this.lands[land][0]] > 0 && this.landPositions[land][1] >= (this.cameraY >> 2) - 7 && this.landPositions[land][1] <= (this.cameraY >> 2) + 12) {
            int digit;
            for (digit = this.landStates[this.lands[land][0]]; digit > 9; digit /= 10) {}
            switch (digit) {
                // Levels 2 and 5 use a (2, 16) nudge, levels 3 and 4 use (1, 15), anchored BOTTOM
                // | LEFT.
                case 2:
                case 5:
                    graphics.drawImage(this.houseImages[digit - 2], this.mapOffsetX + ((this.landPositions[land][0] << 2) - this.cameraX + (this.landPositions[land][1] << 2) - this.cameraY << 2) + 2, this.mapOffsetY + ((this.landPositions[land][0] << 2) - this.cameraX - ((this.landPositions[land][1] << 2) - this.cameraY)) * 2 + 16, 36);
                    return;
                case 3:
                case 4:
                    graphics.drawImage(this.houseImages[digit - 2], this.mapOffsetX + ((this.landPositions[land][0] << 2) - this.cameraX + (this.landPositions[land][1] << 2) - this.cameraY << 2) + 1, this.mapOffsetY + ((this.landPositions[land][0] << 2) - this.cameraX - ((this.landPositions[land][1] << 2) - this.cameraY)) * 2 + 15, 36);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same drawing as drawTopHouse, but for front lands, which paint is called for after the
     * players.
     */
    private void drawBottomHouse(Graphics graphics, int land) {
        if (this.landStates[this.lands[land][0]] > 0 && this.landPositions[land][1] >= (this.cameraY >> 2) - 7 && this.landPositions[land][1] <= (this.cameraY >> 2) + 12) {
            int digit;
            for (digit = this.landStates[this.lands[land][0]]; digit > 9; digit /= 10) {}
            switch (digit) {
                case 2:
                case 5:
                    graphics.drawImage(this.houseImages[digit - 2], this.mapOffsetX + ((this.landPositions[land][0] << 2) - this.cameraX + (this.landPositions[land][1] << 2) - this.cameraY << 2) + 2, this.mapOffsetY + ((this.landPositions[land][0] << 2) - this.cameraX - ((this.landPositions[land][1] << 2) - this.cameraY)) * 2 + 16, 36);
                    return;
                case 3:
                case 4:
                    graphics.drawImage(this.houseImages[digit - 2], this.mapOffsetX + ((this.landPositions[land][0] << 2) - this.cameraX + (this.landPositions[land][1] << 2) - this.cameraY << 2) + 1, this.mapOffsetY + ((this.landPositions[land][0] << 2) - this.cameraX - ((this.landPositions[land][1] << 2) - this.cameraY)) * 2 + 15, 36);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawHud(Graphics graphics) {
        graphics.setColor(6710886);
        graphics.fillRect(0, 12, 240, 20);
        // Passes 6 instead of 5 once cash reaches 100000, a six-digit amount.
        if (this.cash[this.currentPlayer] >= 100000) {
            GfxUtil.drawNumber(graphics, this.cash[this.currentPlayer], 2, 16, 6, false);
        } else {
            GfxUtil.drawNumber(graphics, this.cash[this.currentPlayer], 2, 16, 5, false);
        }
        this.nameSprites.drawRegionClipped(graphics, this.characterIds[this.currentPlayer], 90, 15);
        graphics.setColor(255);
        int landIndex;
        // Shows the land name right-aligned with a 10-pixel margin when the player stands on land.
        if ((landIndex = this.getLandIndex(this.positions[this.currentPlayer])) > -1) {
            graphics.drawString(this.landNames[this.level][landIndex], 240 - GfxUtil.measureWidth(this.landNames[this.level][landIndex]) - 10, 14, 20);
        }
    }

    private void drawPopup(Graphics graphics) {
        // Style 0 is a wide box, 1 a small bubble above the current player's cell, 2 a framed
        // dialog, 3 a bar near the top.
        switch (this.messageStyle) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 88, 240, 97);
                graphics.setColor(16777215);
                graphics.drawRect(0, 88, 239, 96);
                if (this.messageLines.length == 1) {
                    graphics.drawString(this.messageLines[0], 120, 130, 17);
                    return;
                }
                // Lines are centred as a block: y starts at 118 + (3 - n) * 8, so two lines sit at
                // 126 and 146.
                for (int i = 0; i < this.messageLines.length; ++i) {
                    graphics.drawString(this.messageLines[i], 8, 118 + (3 - this.messageLines.length) * 8 + 20 * i, 20);
                }
                break;
            case 1: {
                // The bubble follows the current player's cell, using the map projection; only its
                // first line is drawn.
                int x = this.mapOffsetX + ((this.roadPath[this.positions[this.currentPlayer]][0] << 2) - this.cameraX + (this.roadPath[this.positions[this.currentPlayer]][1] << 2) - this.cameraY) * 4;
                int y = this.mapOffsetY + ((this.roadPath[this.positions[this.currentPlayer]][0] << 2) - this.cameraX - ((this.roadPath[this.positions[this.currentPlayer]][1] << 2) - this.cameraY)) * 2;
                graphics.setColor(12294296);
                graphics.drawRect(x - 17, y - 42, 63, 27);
                graphics.setColor(16777215);
                graphics.drawRect(x - 16, y - 41, 61, 25);
                graphics.setColor(0);
                graphics.fillRect(x - 15, y - 40, 60, 24);
                graphics.setColor(16777215);
                graphics.drawString(this.messageLines[0], x + 15, y - 36, 17);
                return;
            }
            case 2:
                graphics.setColor(16777215);
                graphics.fillRect(28, 90, 184, 77);
                this.drawFrame(graphics, 25, 87, 190, 83, 255);
                this.drawFrame(graphics, 26, 88, 188, 81, 7895295);
                graphics.setColor(0);
                if (this.messageLines.length == 1) {
                    graphics.drawString(this.messageLines[0], 120, 116, 17);
                    return;
                }
                for (int i = 0; i < this.messageLines.length; ++i) {
                    graphics.drawString(this.messageLines[i], 38, 100 + (3 - this.messageLines.length) * 8 + 20 * i, 20);
                }
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(32, 64, 176, 30);
                this.drawFrame(graphics, 30, 62, 180, 34, 11184742);
                graphics.setColor(16777215);
                graphics.drawString(this.messageLines[0], 120, 71, 17);
                break;
            default:
                break;
        }
    }

    /**
     * Picks a random district 0..4 for events 0..3; event 4 affects every district.
     */
    private void applyLandEvent(int event) {
        int district = this.randomInt(5);
        switch (event) {
            case 0:
                // Event 0 takes one level off each built cell in the district: state / digit is
                // 10^owner, so 300 becomes 200 and 3000000 becomes 2000000. Level 1 cells are left
                // alone.
                for (int i = 0; i < this.lands.length; ++i) {
                    if (this.lands[i][1] == district && this.landStates[this.lands[i][0]] > 0) {
                        int digit;
                        for (digit = this.landStates[this.lands[i][0]]; digit > 9; digit /= 10) {}
                        if (digit > 1) {
                            this.landStates[this.lands[i][0]] -= this.landStates[this.lands[i][0]] / digit;
                        }
                    }
                }
                // The district name is inserted at a fixed character offset of the event text, 10
                // here and 8 for event 1, so edits to the texts must keep that offset.
                this.showMessage(0, new StringBuffer(this.eventTexts[0][event]).insert(10, this.districtNames[this.level][district]).toString(), this.currentPlayer == 0, 0);
                return;
            case 1:
                // Event 1 clears every cell in the district back to unbought, owned or not.
                for (int i = 0; i < this.lands.length; ++i) {
                    if (this.lands[i][1] == district) {
                        this.landStates[this.lands[i][0]] = 0;
                    }
                }
                this.showMessage(0, new StringBuffer(this.eventTexts[0][event]).insert(8, this.districtNames[this.level][district]).toString(), this.currentPlayer == 0, 0);
                return;
            case 2:
                // Events 2 and 3 raise one district's price by 20% or 15% for two of the trigger's
                // turns; for example 80 becomes 96, and nextTurn later divides it back.
                this.landPrices[this.level][district] += this.landPrices[this.level][district] * 20 / 100;
                this.landEffect[0] = 20;
                this.landEffect[1] = this.currentPlayer;
                this.landEffect[2] = district;
                this.landEffect[3] = 2;
                this.showMessage(0, new StringBuffer(this.eventTexts[0][event]).insert(10, this.districtNames[this.level][district]).toString(), this.currentPlayer == 0, 0);
                return;
            case 3:
                this.landPrices[this.level][district] += this.landPrices[this.level][district] * 15 / 100;
                this.landEffect[0] = 15;
                this.landEffect[1] = this.currentPlayer;
                this.landEffect[2] = district;
                this.landEffect[3] = 2;
                this.showMessage(0, new StringBuffer(this.eventTexts[0][event]).insert(10, this.districtNames[this.level][district]).toString(), this.currentPlayer == 0, 0);
                return;
            case 4:
                // Event 4 lowers every district by 20%, recorded with district 100 so the reversal
                // covers all of them.
                for (int i = 0; i < this.landPrices[this.level].length; ++i) {
                    this.landPrices[this.level][i] -= this.landPrices[this.level][i] * 20 / 100;
                }
                this.landEffect[0] = -20;
                this.landEffect[1] = this.currentPlayer;
                this.landEffect[2] = 100;
                this.landEffect[3] = 2;
                this.showMessage(0, this.eventTexts[0][event], this.currentPlayer == 0, 0);
                break;
            default:
                break;
        }
    }

    private void applyMarketEvent(int event) {
        switch (event) {
            case 0:
                // Closing the market stores -100 as the marker that nextTurn checks together with
                // marketClosed.
                this.marketClosed = true;
                this.stockEffect[0] = -100;
                this.stockEffect[1] = this.currentPlayer;
                this.showMessage(0, this.eventTexts[1][event], this.currentPlayer == 0, 0);
                return;
            case 1: {
                // Rises and falls use a random 20..30%. Example: 150 raised 25% is 187, stored as
                // a change of 37 * 100 / 150 = 24.
                int percent = this.randomInt(11) + 20;
                for (int i = 0; i < 6; ++i) {
                    int oldPrice = this.stockPrices[i];
                    this.stockPrices[i] += this.stockPrices[i] * percent / 100;
                    if (this.stockPrices[i] > this.maxStockPrices[i]) {
                        this.stockPrices[i] = this.maxStockPrices[i];
                    }
                    this.stockChanges[i] = (this.stockPrices[i] - oldPrice) * 100 / oldPrice;
                }
                this.stockEffect[0] = percent;
                this.stockEffect[1] = this.currentPlayer;
                this.showMessage(0, this.eventTexts[1][event] + percent + "%", this.currentPlayer == 0, 0);
                return;
            }
            case 2: {
                int percent = this.randomInt(11) + 20;
                for (int i = 0; i < 6; ++i) {
                    int oldPrice = this.stockPrices[i];
                    this.stockPrices[i] -= this.stockPrices[i] * percent / 100;
                    if (this.stockPrices[i] < this.minStockPrices[i]) {
                        this.stockPrices[i] = this.minStockPrices[i];
                    }
                    this.stockChanges[i] = (this.stockPrices[i] - oldPrice) * 100 / oldPrice;
                }
                this.stockEffect[0] = -percent;
                this.stockEffect[1] = this.currentPlayer;
                this.showMessage(0, this.eventTexts[1][event] + percent + "%", this.currentPlayer == 0, 0);
                return;
            }
            case 3:
                for (int i = 0; i < 6; ++i) {
                    int oldPrice = this.stockPrices[i];
                    // Event 3 halves prices, held at their minimums.
                    this.stockPrices[i] -= this.stockPrices[i] * 50 / 100;
                    if (this.stockPrices[i] < this.minStockPrices[i]) {
                        this.stockPrices[i] = this.minStockPrices[i];
                    }
                    this.stockChanges[i] = (this.stockPrices[i] - oldPrice) * 100 / oldPrice;
                }
                this.stockEffect[0] = -50;
                this.stockEffect[1] = this.currentPlayer;
                this.showMessage(0, this.eventTexts[1][event], this.currentPlayer == 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Raises land prices by half (for example 93 + 46 = 139) and stock prices by 20%, capped. No
     * effect record is written, so nothing reverses it.
     */
    private void applyRiseEvent() {
        for (int i = this.landPrices[this.level].length - 1; i >= 0; --i) {
            this.landPrices[this.level][i] += this.landPrices[this.level][i] >> 1;
        }
        for (int i = 0; i < 6; ++i) {
            this.stockPrices[i] += this.stockPrices[i] * 20 / 100;
            if (this.stockPrices[i] > this.maxStockPrices[i]) {
                this.stockPrices[i] = this.maxStockPrices[i];
            }
        }
        this.showMessage(0, this.eventTexts[2][0], this.currentPlayer == 0, 0);
    }

    private void showEvent(int status) {
        // Style 1 wraps to 80 pixels, for the bubble over the player's cell.
        this.showMessage(0, this.eventTexts[3][status], this.currentPlayer == 0, 1);
    }

    private void handleRandomEvent() {
        int event;
        // Each outcome is a percent of cash: lose 10..15%, lose 20% and go to hospital, gain 20%,
        // lose 30%, gain 15%.
        switch (event = this.randomInt(5)) {
            case 0: {
                int percent = this.randomInt(6) + 10;
                int amount;
                // When the percent rounds to 0 the whole balance is used instead. Example: cash 4
                // at 20% gives 0, so the amount becomes 4.
                if ((amount = this.cash[this.currentPlayer] * percent / 100) == 0) {
                    amount = this.cash[this.currentPlayer];
                }
                this.cash[this.currentPlayer] -= amount;
                this.showMessage(0, this.eventTexts[4][event] + amount + "\u3002", this.currentPlayer == 0, 0);
                this.scheduleAction(0, 1200);
                break;
            }
            case 1: {
                // Sets the same targetPlayer and currentCard that useCard's hospital card leaves
                // and queues the same ActionTask code 4, with the player as their own target.
                this.hospitalTurns[this.currentPlayer] = 3;
                int amount;
                if ((amount = this.cash[this.currentPlayer] * 20 / 100) == 0) {
                    amount = this.cash[this.currentPlayer];
                }
                this.cash[this.currentPlayer] -= amount;
                this.showMessage(0, this.eventTexts[4][event] + amount + "\u3002", this.currentPlayer == 0, 0);
                this.targetPlayer = this.currentPlayer;
                this.currentCard = 2;
                this.positions[this.targetPlayer] = this.hospitalPositions[this.level];
                this.timer.schedule(new ActionTask(this, 4), 1200L);
                break;
            }
            case 2: {
                int amount;
                if ((amount = this.cash[this.currentPlayer] * 20 / 100) == 0) {
                    amount = this.cash[this.currentPlayer];
                }
                this.cash[this.currentPlayer] += amount;
                this.showMessage(0, this.eventTexts[4][event] + "| " + amount + "\u3002", this.currentPlayer == 0, 0);
                this.scheduleAction(0, 1200);
                break;
            }
            case 3: {
                int amount;
                if ((amount = this.cash[this.currentPlayer] * 30 / 100) == 0) {
                    amount = this.cash[this.currentPlayer];
                }
                this.cash[this.currentPlayer] -= amount;
                this.showMessage(0, this.eventTexts[4][event] + amount + "\u3002", this.currentPlayer == 0, 0);
                this.scheduleAction(0, 1200);
                break;
            }
            case 4: {
                int amount;
                if ((amount = this.cash[this.currentPlayer] * 15 / 100) == 0) {
                    amount = this.cash[this.currentPlayer];
                }
                this.cash[this.currentPlayer] += amount;
                this.showMessage(0, this.eventTexts[4][event] + amount + "\u3002", this.currentPlayer == 0, 0);
                this.scheduleAction(0, 1200);
                break;
            }
            default:
                break;
        }
        // Records the outcome in slot 4, beyond the slots processTurnStep walks.
        this.pendingEvents[4] = event;
    }

    public final void processTurnStep() {
        // Skips empty slots until one is filled or slot 3 is passed.
        do {
            ++this.eventIndex;
        } while (this.eventIndex <= 3 && this.pendingEvents[this.eventIndex] < 0);
        if (this.eventIndex > 3) {
            this.messageStyle = -1;
            // Any status in slot 3 means this turn ends without moving.
            boolean free = this.pendingEvents[3] < 0;
            for (int i = 0; i < 3; ++i) {
                this.pendingEvents[this.eventIndex] = -1;
            }
            // 睡眠、坐牢或住院时本回合不能行动
            if (!free) {
                this.scheduleAction(0, 1500);
                return;
            }
            // The human now gets dice and menu input; the next step comes from their own actions.
            if (this.currentPlayer == 0) {
                this.waiting = false;
                return;
            }
            // Computer players trade only while the market is open, then try a card, and roll if
            // no card was played.
            if (!this.marketClosed) {
                this.tradeAiStocks();
            }
            int result;
            if ((result = this.playAiCard()) == -1) {
                this.startMove(this.randomInt(6) + 6);
                return;
            }
            // A market card queues ActionTask code 2. A player card already queued code 4 inside
            // useCard, so nothing is queued here.
            if (result == 2) {
                this.timer.schedule(new ActionTask(this, 2), 1500L);
                return;
            }
        } else {
            // Shows the slot's event now; the next call, queued under ActionTask code 1, moves on
            // to the following slot.
            switch (this.eventIndex) {
                case 0:
                    this.applyLandEvent(this.pendingEvents[this.eventIndex]);
                    break;
                case 1:
                    this.applyMarketEvent(this.pendingEvents[this.eventIndex]);
                    break;
                case 2:
                    this.applyRiseEvent();
                    break;
                case 3:
                    this.showEvent(this.pendingEvents[this.eventIndex]);
                    break;
                default:
                    break;
            }
            this.timer.schedule(new ActionTask(this, 1), 2000L);
        }
    }

    /**
     * messageStyle picks the wrap width and the box. Only style 2 sets confirm and abandon keys,
     * and only when showKeys is true.
     */
    private void showMessage(int promptType, String text, boolean showKeys, int messageStyle) {
        // promptType is kept even for styles without keys. updatePrompt acts on it only during
        // player 0's turn, and nextTurn resets it.
        this.promptType = promptType;
        this.messageStyle = messageStyle;
        switch (messageStyle) {
            case 0:
                // Wrap widths: style 0 224 pixels, 1 80, 2 184, 3 120.
                this.messageLines = GfxUtil.wrapText(text, 224);
                return;
            case 1:
                this.messageLines = GfxUtil.wrapText(text, 80);
                return;
            case 2:
                this.messageLines = GfxUtil.wrapText(text, 184);
                if (showKeys) {
                    GameCanvas.setMessage("\u786e\u5b9a", 0);
                    GameCanvas.setMessage("\u653e\u5f03", 1);
                    return;
                }
                break;
            case 3:
                this.messageLines = GfxUtil.wrapText(text, 120);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a rounded outline: four edges that stop 2 pixels short of the corners, plus four
     * corner dots. MIDP drawRect covers width + 1 by height + 1 pixels, so each edge is 2 pixels
     * thick.
     */
    private void drawFrame(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.drawRect(x + 2, y, width - 5, 1);
        graphics.drawRect(x + 2, y + height - 2, width - 5, 1);
        graphics.drawRect(x, y + 2, 1, height - 5);
        graphics.drawRect(x + width - 2, y + 2, 1, height - 5);
        graphics.drawRect(x + 1, y + 1, 1, 1);
        graphics.drawRect(x + width - 3, y + 1, 1, 1);
        graphics.drawRect(x + 1, y + height - 3, 1, 1);
        graphics.drawRect(x + width - 3, y + height - 3, 1, 1);
    }

    private void loadMapData() {
        // Resets move, prompt and market state for a fresh board, with waiting set until
        // nextTurn's events have been walked.
        GameCanvas.inputEnabled = true;
        this.moving = false;
        this.waiting = true;
        this.promptType = -1;
        this.messageStyle = -1;
        this.stockState = 0;
        this.selectedStock = 0;
        this.tradeAmount = 10;
        this.tickCounter = 0;
        this.mapGrid = null;
        System.gc();
        // map.pak holds 17 * 18 = 306 bytes per level, so level 2 starts at byte 612; the cells
        // are stored column by column.
        byte[] bytes = GfxUtil.loadBytes("map.pak", this.level * 17 * 18, 306);
        this.mapGrid = new byte[17][18];
        for (int i = 0; i < 17; ++i) {
            for (int j = 0; j < 18; ++j) {
                this.mapGrid[i][j] = bytes[i * 18 + j];
            }
        }
        // 每个 .pak 文件开头是各场景数据的偏移表
        byte[] roadHeader;
        // road.pak starts with a 2-byte big-endian offset per level. At that offset a count byte
        // comes before the (column, row) pairs. Example: level 1 reads header bytes 2 and 3.
        short roadOffset = (short) ((roadHeader = GfxUtil.loadBytes("road.pak", this.level * 2, 2))[0] << 8 & 0xff00 | roadHeader[1] & 0xff);
        byte[] roadCount = GfxUtil.loadBytes("road.pak", roadOffset, 1);
        this.roadPath = new byte[roadCount[0]][2];
        byte[] roadBytes = GfxUtil.loadBytes("road.pak", roadOffset + 1, roadCount[0] * 2);
        for (int i = 0; i < this.roadPath.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                this.roadPath[i][j] = roadBytes[i * 2 + j];
            }
        }
        byte[] landHeader;
        // land.pak uses the same layout, with (road cell, district) pairs.
        short landOffset = (short) ((landHeader = GfxUtil.loadBytes("land.pak", this.level * 2, 2))[0] << 8 & 0xff00 | landHeader[1] & 0xff);
        byte[] landCount = GfxUtil.loadBytes("land.pak", landOffset, 1);
        this.lands = new byte[landCount[0]][2];
        byte[] landBytes = GfxUtil.loadBytes("land.pak", landOffset + 1, landCount[0] * 2);
        for (int i = 0; i < this.lands.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                this.lands[i][j] = landBytes[i * 2 + j];
            }
        }
        byte[] posHeader;
        // landPos.pak uses the same layout, with (column, row) pairs for drawing.
        short posOffset = (short) ((posHeader = GfxUtil.loadBytes("landPos.pak", this.level * 2, 2))[0] << 8 & 0xff00 | posHeader[1] & 0xff);
        byte[] posCount = GfxUtil.loadBytes("landPos.pak", posOffset, 1);
        this.landPositions = new byte[posCount[0]][2];
        byte[] posBytes = GfxUtil.loadBytes("landPos.pak", posOffset + 1, posCount[0] * 2);
        for (int i = 0; i < this.landPositions.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                this.landPositions[i][j] = posBytes[i * 2 + j];
            }
        }
        // backLand.pak and frontLand.pak hold a one-byte offset per level, then a count byte and
        // that many land indices.
        byte backOffset = GfxUtil.loadBytes("backLand.pak", this.level, 1)[0];
        this.backLands = GfxUtil.loadBytes("backLand.pak", backOffset + 1, GfxUtil.loadBytes("backLand.pak", backOffset, 1)[0]);
        byte frontOffset = GfxUtil.loadBytes("frontLand.pak", this.level, 1)[0];
        this.frontLands = GfxUtil.loadBytes("frontLand.pak", frontOffset + 1, GfxUtil.loadBytes("frontLand.pak", frontOffset, 1)[0]);
        // One state per road cell, all 0, meaning unbought.
        this.landStates = new int[this.roadPath.length];
        this.drawOrder = new int[this.playerCount];
        // Starts the draw order at players 1, 2, ..., 0, then sorts it by map position.
        for (int i = 0; i < this.playerCount; ++i) {
            this.drawOrder[i] = (i + 1) % this.playerCount;
        }
        for (int i = 0; i < this.playerCount - 1; ++i) {
            for (int j = i + 1; j < this.playerCount; ++j) {
                // Lower columns come first, and within a column higher rows come first, matching
                // the order drawMapTiles uses for cells.
                if (this.roadPath[this.positions[this.drawOrder[i]]][0] > this.roadPath[this.positions[this.drawOrder[j]]][0]) {
                    int swap = this.drawOrder[i];
                    this.drawOrder[i] = this.drawOrder[j];
                    this.drawOrder[j] = swap;
                } else if (this.roadPath[this.positions[this.drawOrder[i]]][0] == this.roadPath[this.positions[this.drawOrder[j]]][0] && this.roadPath[this.positions[this.drawOrder[i]]][1] < this.roadPath[this.positions[this.drawOrder[j]]][1]) {
                    int swap = this.drawOrder[i];
                    this.drawOrder[i] = this.drawOrder[j];
                    this.drawOrder[j] = swap;
                }
            }
        }
        System.gc();
    }

    // 把移动的玩家移到绘制顺序末尾，再按位置冒泡到正确的前后层次
    private void sortDrawOrder(int player, boolean byNextCell) {
        // Moves the player to the end of drawOrder, shifting the others forward by one.
        int i = 0;
        while (i < this.playerCount) {
            if (this.drawOrder[i] != player) {
                ++i;
                continue;
            }
            int moved = this.drawOrder[i];
            for (int k = i; k < this.playerCount - 1; ++k) {
                this.drawOrder[k] = this.drawOrder[k + 1];
            }
            this.drawOrder[this.playerCount - 1] = moved;
            break;
        }
        // One pass from the end swaps neighbours that are out of order, carrying the moved player
        // forward as far as needed. With byNextCell the cell one ahead is compared instead.
        for (int l = this.playerCount - 1; l >= 1; --l) {
            if (this.roadPath[(this.positions[this.drawOrder[l - 1]] + (byNextCell ? 1 : 0)) % this.roadPath.length][0] > this.roadPath[(this.positions[this.drawOrder[l]] + (byNextCell ? 1 : 0)) % this.roadPath.length][0]) {
                int swap = this.drawOrder[l - 1];
                this.drawOrder[l - 1] = this.drawOrder[l];
                this.drawOrder[l] = swap;
            } else if (this.roadPath[(this.positions[this.drawOrder[l - 1]] + (byNextCell ? 1 : 0)) % this.roadPath.length][0] == this.roadPath[(this.positions[this.drawOrder[l]] + (byNextCell ? 1 : 0)) % this.roadPath.length][0]
                    && this.roadPath[(this.positions[this.drawOrder[l - 1]] + (byNextCell ? 1 : 0)) % this.roadPath.length][1] < this.roadPath[(this.positions[this.drawOrder[l]] + (byNextCell ? 1 : 0)) % this.roadPath.length][1]) {
                int swap = this.drawOrder[l - 1];
                this.drawOrder[l - 1] = this.drawOrder[l];
                this.drawOrder[l] = swap;
            }
        }
    }

    public final int randomInt(int n) {
        // Returns 0..n-1 for positive n; 0 returns 0 rather than dividing by zero.
        if (n == 0) {
            return 0;
        }
        return Math.abs(this.random.nextInt()) % n;
    }

    /**
     * action is ignored; every call queues action 0 after delay milliseconds.
     */
    public final void scheduleAction(int action, int delay) {
        // The int delay is widened to the long that Timer.schedule takes; the task runs once on
        // the Timer thread.
        this.timer.schedule(new ActionTask(this, 0), delay);
    }
}
