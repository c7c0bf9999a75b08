/*
 * Static registry of media players kept in three parallel Vectors: player, resource path and type
 * byte share one index. The public id is that index plus one, and 0 means nothing. A SoundManager
 * must be constructed before load or play, since they read resources through instance. Starting a
 * different id calls stopAll, so earlier players are stopped first.
 */
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
  public static final String[] MIME_TYPES = { "audio/x-wav", "audio/mpeg", "audio/x-mmf", "audio/amr", "audio/midi", "audio/x-tone-seq" };
  
  public static Vector players = new Vector();
  
  public static Vector sources = new Vector();
  
  public static Vector types = new Vector();
  
  public static int count = 0;
  
  public static int current = -1;
  
  public static int volume = 100;
  
  public static SoundManager instance = null;
  
  public static boolean paused = false;
  
  public SoundManager()
  {
    if (instance == null) {
      instance = this;
    }
  }
  
  /**
   * Type 5 is refused with 0. On success the new player becomes current, so its first play skips
   * stopAll and prefetch and only restarts it.
   */
  public static final int load(String path, byte type)
  {
    if (type == 5) {
      return 0;
    }
    Player player = null;
    try
    {
      (player = Manager.createPlayer(instance.getClass().getResourceAsStream(path), MIME_TYPES[type])).realize();
      players.addElement(player);
      sources.addElement(path);
      types.addElement(new Byte(type));
      current = count;
      return ++count;
    }
    catch (Exception e)
    {
      // A player that was created but could not be realized is released.
      if (player != null) {
        player.close();
      }
    }
    return 0;
  }
  
  public static final int unload(int id)
  {
    id--;
    Player player;
    // Id 0 (nothing loaded) and ids out of range leave the registry alone.
    if ((id < players.size()) && (id >= 0)) {
      if ((player = (Player)players.elementAt(id)) != null) {
        player.close();
      }
      // Slots are nulled, not removed, so other ids keep their indexes and count never shrinks.
      players.setElementAt(null, id);
      sources.setElementAt(null, id);
      types.setElementAt(null, id);
    }
    return 0;
  }
  
  public static final void play(int id, int loops)
  {
    id--;
    if ((id >= players.size()) || (id < 0)) {
      return;
    }
    Player player;
    if (((player = (Player)players.elementAt(id)) == null) || (volume == 0) || (loops == 0)) {
      return;
    }
    if (id != current)
    {
      stopAll();
      // A closed player is rebuilt from its stored path and type.
      if (player.getState() == Player.CLOSED) {
        try
        {
          player = Manager.createPlayer(instance.getClass().getResourceAsStream((String)sources.elementAt(id)), MIME_TYPES[((Byte)types.elementAt(id)).byteValue()]);
          player.realize();
          players.setElementAt(player, id);
        }
        catch (Exception e)
        {
          // Closing again is harmless when only createPlayer failed and player is the closed one.
          player.close();
          return;
        }
      }
      current = id;
      try
      {
        player.prefetch();
      }
      catch (Exception e) {}
    }
    else if ((!paused) || (player.getState() == Player.STARTED))
    {
      // Replaying the current id stops it so it restarts from the start; if paused and not started
      // it is left alone, and the rewind below is skipped, so it resumes.
      try
      {
        player.stop();
      }
      catch (Exception e) {}
    }
    if (!paused)
    {
      try
      {
        player.setMediaTime(0L);
      }
      catch (Exception e) {}
      // Loop counts below -1 become -1, which Player treats as looping forever; 0 already returned
      // above.
      if (loops < -1) {
        loops = -1;
      }
      player.setLoopCount(loops);
    }
    VolumeControl control;
    if ((control = (VolumeControl)player.getControl("VolumeControl")) != null)
    {
      control.setMute(false);
      control.setLevel(volume);
    }
    try
    {
      player.start();
    }
    catch (Exception e) {}
    paused = false;
  }
  
  public static final void stopAll()
  {
    Player player = null;
    paused = false;
    current = -1;
    for (int i = 0; i < count; i++) {
      // Only PREFETCHED and STARTED players are stopped. deallocate leaves them REALIZED, so
      // play() can restart them.
      if (((player = (Player)players.elementAt(i)) != null) && ((player.getState() == Player.PREFETCHED) || (player.getState() == Player.STARTED)))
      {
        try
        {
          player.stop();
        }
        catch (Exception e) {}
        try
        {
          player.deallocate();
        }
        catch (Exception e) {}
      }
    }
  }
  
  /**
   * The level is clamped to 0..5 and stored as a VolumeControl percentage: 3 gives 60 and 9 gives
   * 100. Volume 0 makes play do nothing.
   */
  public static final int setVolume(int level)
  {
    if (level < 0) {
      level = 0;
    }
    if (level > 5) {
      level = 5;
    }
    volume = level * 20;
    return level;
  }
}
