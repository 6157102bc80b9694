package com.mitebex.foundation.thread;

/**
 * Yields the current thread once ticks have been running longer than the pause time.
 */
public class TimeControl
{

   /**
    * Both fields start at construction, so the first yield comes no earlier than the pause time.
    */
   private long time = currentTime ();
   private long blockTime = currentTime ();
   private int  pauseTime;

   /**
    * Create a new TimeControl with a default yield time of 500 milliseconds.
    */
   public TimeControl ()
   {
      this (500);
   }

   /**
    * Create a new TimeControl with the specified yield time.
    *
    * @param time yield time in milliseconds.
    */
   public TimeControl (final int time)
   {
      setPauseTime (time);
   }

   /**
    * Meant to be called in a busy loop; it yields at most once per pause time, for example once
    * per 500 ms.
    */
   public void tick ()
   {

      // Reset time if no tick happened for longer than the pause time
      if ( (currentTime () - getBlockTime ()) > getPauseTime ())
      {
         // After a gap longer than the pause time the run counts as new, so the first tick after a
         // pause does not yield.
         this.resetTime ();
      }

      this.resetBlockTime ();

      if ( (currentTime () - this.getTime ()) > this.getPauseTime ())
      {
         Thread.yield ();
         this.resetTime ();
      }
   }

   private static long currentTime ()
   {
      return System.currentTimeMillis ();
   }

   private long getTime ()
   {
      return time;
   }

   private long getBlockTime ()
   {
      return blockTime;
   }

   private int getPauseTime ()
   {
      return pauseTime;
   }

   public void setPauseTime (final int time)
   {
      this.pauseTime = time;
   }

   public void resetTime ()
   {
      time = TimeControl.currentTime ();
   }

   public void resetBlockTime ()
   {
      blockTime = TimeControl.currentTime ();
   }


}
