package melvotra.io.nativexfer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import melvotra.scene3d.nativebuffered.RenderWindow;
import melvotra.util.IPropertySet;

//------------------------------------------------------------------------------------------------
/**
 * The rules of the command buffers that every proxy call rests on.
 */
class NativeManagerTest
{
   /**
    * A command with an argument of no registered type is refused whole, and the commands after it
    * still run.
    */
   @Test
   void refusesAnUnwritableCommandWhole()
   {
      RenderWindow window = new RenderWindow( null );
      // A Prop keyed 1 with a plain Object value has no writable type, so the whole command is
      // refused.
      assertThrows( IllegalArgumentException.class, () -> window.setProp( new IPropertySet.Prop<Object>( 1, null ), new Object() ) );

      // If the refused command had left part of itself buffered, this command would be misread.
      // Reading the height back shows it was not.
      window.setSize( 5, 7 );
      assertEquals( 7, window.getHeight() );
   }


   /**
    * Threads asking at once each read a whole answer.
    *
    * @throws  Exception
    *            When a thread fails.
    */
   @Test
   void keepsEachAnswerWithItsCommandAcrossThreads() throws Exception
   {
      RenderWindow window = new RenderWindow( null );
      String id = window.getRenderID();
      // The window is never sized, so a whole answer is always the same ID and a width of 0. An
      // answer read across the other thread's would differ.
      Callable<Boolean> ask = () ->
      {
         for( int i = 0; i < 300; i++ )
            if( !id.equals( window.getRenderID() ) || window.getWidth() != 0 )
               return  false;
         return  true;
      };

      ExecutorService threads = Executors.newFixedThreadPool( 2 );
      Future<Boolean> a = threads.submit( ask ), b = threads.submit( ask );
      assertTrue( a.get() );
      assertTrue( b.get() );
      threads.shutdown();
   }
}
