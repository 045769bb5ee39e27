package melvotra.scene3d;

//------------------------------------------------------------------------------------------------
/**
 * Times frames and reports the frames per second of the timed frames.
 */
public class FPSTimer
{
   /**
    * The start time in nanoseconds of the frame being timed.
    */
   private long d_startNanos;

   /**
    * The number of frames timed.
    */
   private long d_frames = 0;

   /**
    * The total time in nanoseconds of the frames timed.
    */
   private long d_totalNanos = 0;


   /**
    * Starts timing a frame.
    */
   public synchronized void start()
   {
      d_startNanos = System.nanoTime();
   }


   /**
    * Stops timing the frame started by {@link #start}.
    */
   public synchronized void stop()
   {
      d_totalNanos += System.nanoTime() - d_startNanos;
      d_frames++;
   }


   /**
    * Returns the frames per second of the frames timed so far.
    *
    * @return  The frames per second, or 0 when no frame was timed.
    */
   public synchronized double getFPS()
   {
      return  d_totalNanos == 0 ? 0 : d_frames * 1e9 / d_totalNanos;
   }
}
