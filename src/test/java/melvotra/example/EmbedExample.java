/*
 * Shows a frame with two render components, the second built from the first, then queries and
 * changes the first from the main thread and prints what it reports. Setting up the frame is done
 * on the event thread, and the main thread waits for it to finish. Five repaints, each followed by
 * a wait on the event queue, come before the helper surface's frame rate is printed and the
 * program exits.
 */
package melvotra.example;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;

import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.NativeImage;
import melvotra.scene3d.nativebuffered.RasterObj;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.RenderWindow;

//------------------------------------------------------------------------------------------------
/**
 * Example of a program embedding the library: a frame holding two render components that share
 * a context, and a few calls on them.
 */
public class EmbedExample
{
   /**
    * Shows the frame, prints what the surfaces report, and exits.
    *
    * @param  args
    *            Not used.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   public static void main( String[] args ) throws Exception
   {
      Frame frame = new Frame( "nb3d example" );
      RenderComponent first = new RenderComponent();
      RenderComponent second = new RenderComponent( first );

      // Blocks until the lambda has run on the event thread, so the frame is already visible when
      // the calls below run.
      EventQueue.invokeAndWait( () ->
      {
         frame.setLayout( new GridLayout( 1, 2 ) );
         frame.add( first );
         frame.add( second );
         frame.setSize( 640, 240 );
         frame.setVisible( true );
      } );

      System.out.println( "render ID: " + first.getRenderID() );
      System.out.println( "adapter: " + first.getAdapter() );
      System.out.println( "capabilities passed: " + first.testRenderCapabilities( IRenderSurface.ALL_CAPS ) );

      first.setProp( IRenderSurface.PROP_COMPRESS_SIZE4, IRenderSurface.YesNoAuto.YES );
      first.setMaterialShadersEnabled( false, true );
      System.out.println( "material shaders: " + first.getMaterialShadersEnabled() );
      first.setMaterialShadersEnabled( true, false );
      System.out.println( "material shaders: " + first.getMaterialShadersEnabled() );

      RasterObj raster = new RasterObj();
      NativeImage image = new NativeImage();
      raster.setImage( image );
      // The == test checks identity, so this prints true only when the very same NativeImage
      // instance comes back.
      System.out.println( "raster gives its image back: " + (raster.getImage() == image) );

      RenderWindow helper = first.getRenderSurface();
      int width = helper.getWidth(), height = helper.getHeight();
      System.out.println( "helper surface: " + width + " x " + height );
      // Integer division rounds down, so a 321 by 240 surface is probed at (160, 120).
      System.out.println( "depth at centre: " + first.getZValue( width / 2, height / 2 ) );

      for( int i = 0; i < 5; i++ )
      {
         first.repaint();
         // An empty task returns only after every event queued before it has been handled.
         EventQueue.invokeAndWait( () -> {} );
      }

      System.out.println( "frames per second: " + helper.getFPSTimer().getFPS() );
      EventQueue.invokeAndWait( frame::dispose );
      // Ends the JVM whatever threads are still running.
      System.exit( 0 );
   }
}
