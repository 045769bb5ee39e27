package melvotra.scene3d.nativebuffered;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.Matrix4d;

import org.junit.jupiter.api.Test;

//------------------------------------------------------------------------------------------------
/**
 * Raster objects on the renderer stand-in.
 */
class RasterObjTest
{
   /**
    * A new raster object has no image; the image set is given back, and none after it is cleared.
    */
   @Test
   void keepsItsImage()
   {
      RasterObj raster = new RasterObj();
      assertNull( raster.getImage() );

      NativeImage image = new NativeImage();
      raster.setImage( image );
      raster.setOpacity( 0.5f );
      raster.setSelected( true );
      raster.setVisible( false );
      // Row-major: this scales by 2 and translates by (1, 1, 1).
      raster.setTransform( new Matrix4d( 2, 0, 0, 1, 0, 2, 0, 1, 0, 0, 2, 1, 0, 0, 0, 1 ) );
      // The setters in between must leave the image untouched.
      assertSame( image, raster.getImage() );

      // Setting null clears the image.
      raster.setImage( null );
      assertNull( raster.getImage() );
   }
}
