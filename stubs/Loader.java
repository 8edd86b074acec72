/**
 * Stand-in for the SMS billing service that GameCanvas.helper is on a phone. It sends no message
 * and answers unpaid: after play() getState() is 12 (sending failed). Only a test's own call may
 * set reply to 11, the state for one message sent.
 */
public final class Loader
{
    // What play() leaves in state: 12 sending failed, 11 one message sent
    int reply = 12;
    private int state = 0;

    // Sends one payment message for the given charge.
    public final void play(int charge)
    {
        state = reply;
    }

    public final int getState()
    {
        return state;
    }
}
