/*
 * Holds up to four sound clips as byte arrays with MIME types and plays one at a time through a
 * single shared MMAPI Player. load fills a slot from a resource, choosing the type by file
 * extension. play replaces the current player unless the same music or looping track is requested
 * again, in which case it restarts the existing player. getInstance must run before the static
 * load, since only the constructor allocates the arrays.
 */
package game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager
{
	private static SoundManager instance;

	private static Player player;
	public static byte[][] soundData;  
	public static String[] mimeTypes;
	public static int TRACK_FIRST = 0;
	public static int TRACK_LOOPING = 1;
	public static int TRACK_ONCE = 2;
	public static int TRACK_MUSIC = 3;
	/**
	 * A value of -1 means no track is playing; stopPlayer and the constructor set it.
	 */
	private static int currentTrack;

	private SoundManager()	{    
		soundData = new byte[4][];
		mimeTypes = new String[4];
		currentTrack = -1;
	}

	public static SoundManager getInstance()	
	{
		if (instance == null) 
		{
			instance = new SoundManager();
		}

		return instance;
	}

	public final void play(int track)	
	{        
		// Only slots 0 to 3 exist, and any other index is ignored.
		if (track < 0 || track >= 4)  {       
			return;  
		}

		// Re-requesting the playing music or looping track reuses its player instead of rebuilding
		// it from bytes; if start fails, the player is discarded.
		if ((track == currentTrack) && (track == TRACK_MUSIC || track == TRACK_LOOPING) && player != null)	{
			try		{
				player.start();
			}
			catch (Exception e)			{				
				player.close();
				player = null;   
				e.printStackTrace();      
			}
		}   
		else	{  
			stopPlayer();
			ByteArrayInputStream is = null; 

			// For an empty slot nothing plays, but the previous player has already been stopped.
			if (soundData[track] != null) {

				try {
					is = new ByteArrayInputStream(soundData[track]);
				}
				catch (Exception e)					{
					e.printStackTrace();
				}			

				try	{    
					player = Manager.createPlayer(is, mimeTypes[track]);
					// UNREALIZED deliberately falls through, so a fresh player is both realized
					// and prefetched before start.
					switch (player.getState()) {
					case Player.UNREALIZED:     
						player.realize(); 

					case Player.REALIZED:  
						player.prefetch();
						break;
					}

					player.start();

					// currentTrack is set only after start succeeds; on failure player is closed,
					// becomes null and currentTrack keeps the -1 from stopPlayer.
					currentTrack = track;
				}       
				catch (Exception e) {
					if (player != null) {
						player.close();
					}
					player = null;  
					e.printStackTrace();
				}
			}
		}
	}

	public static void stopPlayer() {   
		if (player != null) {    
			try        {   
				player.stop();   
				player.close();
				player = null;            
			}   
			catch (Exception e)            {    
				player = null;  
				e.printStackTrace();
			}
		}
		currentTrack = -1;
	}

	public static void load(String name, int index)	{

		// Takes the extension from the last dot, lowercased: ".mid" maps to "audio/midi" and
		// ".wav" to "audio/wav". A name with no dot makes substring(-1) throw. Only .wav, .amr and
		// .mid fill the data slot.
		String s = name.substring(name.lastIndexOf('.')).toLowerCase();
		mimeTypes[index] = s.equals(".mid") ? "audio/midi" : ("audio/" + s.substring(1));      

		if (s.equals(".wav") || s.equals(".amr") || s.equals(".mid")) {
			soundData[index] = ResourceLoader.getInstance().loadBytes(name);
		}
	}
}
