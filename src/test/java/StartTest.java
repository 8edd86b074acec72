/*
 * Starts the app and waits for the splash screen to hold its logo, then for the main menu and its
 * playing music.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashShowsTheLogoThenTheMainMenuComesUpWithItsMusic()
    {
        Phone.start();
        Phone.waitFor("the splash", () -> Phone.scene() instanceof SplashScreen);
        assertNotNull(Phone.get(SplashScreen.class, Phone.scene(), "logoImage"));
        Phone.waitForMenu();
        Phone.waitFor("the menu music", () -> GameCanvas.music != null && GameCanvas.music.isPlaying());
    }
}
