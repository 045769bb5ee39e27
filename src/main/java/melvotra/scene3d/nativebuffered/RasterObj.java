package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;

import melvotra.geometry.GeomConstants;
import melvotra.io.nativexfer.Native;

//------------------------------------------------------------------------------------------------
/**
 * Proxy for a native raster object.
 */
public class RasterObj extends Object3D implements IRenderable
{
   /**
    * Static initialization to assure type registration happens.
    */
   static { nb3dUtil.registerTypes(); }


   /**
    * The raster object commands, each corresponding to a method of the native object.
    */
   private static enum Methods
   {
      setImage, getImage, setOpacity, setSelected, setVisible, setTransform
   }


   //---------------------------------------------------------------------------------------------
   //
   //   Methods
   //
   //---------------------------------------------------------------------------------------------


   /**
    * Instantiates a new RasterObject with default parameters, including identity transformation.
    */
   public RasterObj()
   {
      setImage( null );
      setVisible( true );
      setSelected( false );
      setTransform( GeomConstants.IDENTITY4d );
      setOpacity( 1.0f );
   }


   /**
    * Resolves the class under which this instance is known to the native proxy layer.
    *
    * @return  The resolved class.
    */
   @Override public Class resolveNativeClass()
   {
      return  RasterObj.class;
   }


   /**
    * Execute command on the native instance. All possible commands are provided
    * in nested enumeration class.
    *
    * @param  m
    *            The command.
    * @param  args
    *            The arguments of command.
    */
   private void exec( RasterObj.Methods m, Object...args )
   {
      Native.manager.execMethod( RasterObj.class, this, m, args );
   }


   /**
    * Sets selection state.
    *
    * @param  selected
    *            True to display selected, false otherwise.
    */
   public void setSelected( boolean selected )
   {
      exec( Methods.setSelected, selected );
   }


   /**
    * Sets visible state.
    *
    * @param  visible
    *            True to display visible, false otherwise.
    */
   @Override
   public void setVisible( boolean visible )
   {
      exec( Methods.setVisible, visible );
   }


   /**
    * Associates the image with the native object.
    *
    * @param  image
    *            The source image.
    */
   public void setImage( NativeImage image )
   {
      exec( Methods.setImage, image );
   }


   /**
    * Returns the current image associated with instance.
    *
    * @return  The image.
    */
   public NativeImage getImage()
   {
      return Native.manager.execGet( RasterObj.class, this, Methods.getImage, NativeImage.class );
   }


   /**
    * Sets the transform applied when rendering.
    *
    * @param  xform
    *            The transform to apply before rendering.
    */
   public void setTransform( Matrix4d xform )
   {
      exec( Methods.setTransform, xform );
   }


   /**
    * Sets the opacity of the image.
    *
    * @param  opacity
    *            The opacity of source.
    */
   public void setOpacity( float opacity )
   {
      exec( Methods.setOpacity, opacity );
   }
}
