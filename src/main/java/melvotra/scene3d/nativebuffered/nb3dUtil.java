package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;

import javax.vecmath.Matrix4d;

import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;

//------------------------------------------------------------------------------------------------
/**
 * Helpers of the native transfer of this package's types.
 */
public final class nb3dUtil
{
   /**
    * True once the types have been registered.
    */
   private static boolean s_registered = false;


   /**
    * Not instantiated.
    */
   private nb3dUtil()
   {
   }


   /**
    * Registers the argument types of this package's commands with the manager, once: a
    * {@link Matrix4d} as its 16 elements row by row, a {@link Viewport} as its 4 ints.
    */
   public static synchronized void registerTypes()
   {
      if( s_registered )
         return;

      Native.manager.registerType( Matrix4d.class, 'M', 16 * Double.BYTES, ( m, buf ) ->
      {
         for( int row = 0; row < 4; row++ )
            for( int col = 0; col < 4; col++ )
               buf.putDouble( m.getElement( row, col ) );
      } );

      Native.manager.registerType( Viewport.class, 'V', 4 * Integer.BYTES,
         ( vp, buf ) -> buf.putInt( vp.x ).putInt( vp.y ).putInt( vp.width ).putInt( vp.height ) );

      s_registered = true;
   }


   /**
    * Reads a size answer: its width and height.
    *
    * @param  manager
    *            The manager holding the answers.
    *
    * @return  The size.
    */
   public static Dimension readDimension( NativeManager manager )
   {
      return  new Dimension( manager.readInt(), manager.readInt() );
   }
}
