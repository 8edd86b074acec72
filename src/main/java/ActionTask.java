/*
 * Carries out one delayed step of a PropertyTradeScreen turn when a Timer runs it. The action code
 * given at construction picks the step: ending the turn, advancing it, starting a move, applying
 * hospital or jail, showing a reaction, re-centring the camera, declaring bankruptcy or switching
 * to the lose screen. Its only state is the game it acts on and that code.
 */
import java.util.TimerTask;

final class ActionTask extends TimerTask
{
    private PropertyTradeScreen game = null;
    /**
     * Codes 0 to 7 each select one case in run; any other value makes run do nothing.
     */
    private int action;

    public ActionTask(PropertyTradeScreen game, int action)
    {
        this.game = game;
        this.action = action;
    }

    public final void run()
    {
        switch (action)
        {
            case 0:
                // A negative balance sets the current player's bit in bankruptMask before the turn
                // passes on.
                if (game.cash[game.currentPlayer] < 0)
                {
                    game.bankruptMask |= 1 << game.currentPlayer;
                }
                game.nextTurn();
                break;

            case 1:
                game.processTurnStep();
                break;

            case 2:
                game.messageStyle = -1;
                game.moveCamera(game.currentPlayer);
                // The move length is randomInt(6) plus 6.
                game.startMove(game.randomInt(6) + 6);
                break;

            case 3:
                // Both counters are checked; a counter of 3 for jail sends the player to jail even
                // after a hospital stay was applied.
                if (game.hospitalTurns[game.currentPlayer] == 3)
                {
                    game.hospitalize(game.currentPlayer);
                }
                if (game.jailTurns[game.currentPlayer] == 3)
                {
                    game.jailPlayer(game.currentPlayer);
                    return;
                }
                break;

            case 4:
                game.showTargetReaction();
                break;

            case 5:
                game.messageStyle = -1;
                game.moveCamera(0);
                break;

            case 6:
                game.declareBankruptcy(game.currentPlayer);
                break;

            case 7:
                game.prepareLoseScreen();
                // Passing false switches the scene code without starting a screen transition.
                GameCanvas.setSceneCode((byte)5, false);
                break;
        }
    }
}
