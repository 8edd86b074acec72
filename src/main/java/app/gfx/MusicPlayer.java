/*
 * Wraps a single MIDP media Player for a looping sound resource: the constructor loads and
 * prefetches it, and the other methods stop, start, query or close it. If the resource is missing
 * or loading fails, player stays null, every method then does nothing, and isPlaying returns
 * false. Media errors are printed, not thrown.
 */
package app.gfx;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener
{

	private Player player;

	public MusicPlayer()
	{

	}

	public MusicPlayer(String filename, String mimetype, int loopCount)
	{
		try
		{
			// getClass resolves filename relative to this class's package unless the name starts
			// with a slash.
			InputStream is = getClass().getResourceAsStream(filename);
			if (is != null)
			{
				player = Manager.createPlayer(is, mimetype);
				player.addPlayerListener(this);
				player.stop();
				// Realizing and prefetching now lets a later start begin with less delay.
				player.realize();
				player.prefetch();
				player.setLoopCount(loopCount);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}

	}

	public final void stopPlayback()
	{
		try
		{
			if (player != null && (player.getState() == Player.STARTED))
			{
				player.stop();
			}
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}

	public final void startPlayback()
	{
		try
		{
			if (player != null && (player.getState() != Player.UNREALIZED) && (player.getState() != Player.STARTED))
			{
				player.start();
			}
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}

	public final void release()
	{
		try
		{
			if (player != null)
			{
				player.close();
			}
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final boolean isPlaying()
	{
		if (player != null && player.getState() == Player.STARTED)
		{
			return true;
		}
		return false;
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{

	}
}
