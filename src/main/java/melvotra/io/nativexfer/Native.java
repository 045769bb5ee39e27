package melvotra.io.nativexfer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//------------------------------------------------------------------------------------------------
/**
 * Entry point of the native library: loads it, holds its manager, and runs every native call on
 * the one native thread.
 */
public final class Native
{
   /**
    * The thread on which every native call runs.
    */
   private static volatile Thread s_nativeThread;

   /**
    * Runs tasks on the native thread, in the order they were handed in.
    */
   private static final ExecutorService s_executor = Executors.newSingleThreadExecutor( task ->
   {
      s_nativeThread = new Thread( task, "nb3d" );
      s_nativeThread.setDaemon( true );
      return  s_nativeThread;
   } );

   /**
    * The manager of the command buffers.
    */
   public static final NativeManager manager;

   static
   {
      System.loadLibrary( "nb3d" );
      manager = new NativeManager();
   }


   /**
    * Not instantiated.
    */
   private Native()
   {
   }


   /**
    * Runs the task on the native thread and waits for it to end.
    *
    * @param  task
    *            The task to run.
    */
   public static void invokeAndWait( Runnable task )
   {
      invokeAndWait( Executors.callable( task ) );
   }


   /**
    * Runs the task on the native thread, directly when already on it, and waits for its result.
    * What the task threw is thrown again, checked exceptions wrapped.
    *
    * @param  task
    *            The task to run.
    *
    * @return  The task's result.
    */
   public static <T> T invokeAndWait( Callable<T> task )
   {
      try
      {
         if( Thread.currentThread() == s_nativeThread )
            return  task.call();

         return  s_executor.submit( task ).get();
      }
      catch( ExecutionException e )
      {
         throw unchecked( e.getCause() );
      }
      catch( Exception e )
      {
         throw unchecked( e );
      }
   }


   /**
    * Returns the throwable to throw again for one that a task threw.
    *
    * @param  t
    *            What the task threw.
    *
    * @return  The same throwable when it is unchecked, otherwise a wrapping runtime exception.
    */
   private static RuntimeException unchecked( Throwable t )
   {
      if( t instanceof Error )
         throw (Error)t;

      return  t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException( t );
   }
}
