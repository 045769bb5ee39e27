package melvotra.scene3d.nativebuffered;

//------------------------------------------------------------------------------------------------
/**
 * Pixel format properties used when the native resources of a surface are created. The defaults
 * give a double-buffered RGBA surface with 8-bit colour, 24 depth bits and 8 stencil bits, no
 * accumulation and no multisampling.
 */
public class SurfaceProps
{
   /**
    * The pixel types of a surface.
    */
   public static enum CompType
   {
      /** Red, green, blue and alpha components. */
      RGBA,
      /** Indices into a colour table. */
      COLOR_INDEX
   }


   /** The pixel type. */
   public CompType   compType = CompType.RGBA;

   /** The number of samples per pixel, 0 for no multisampling. */
   public int        multisamples = 0;

   /** The number of colour buffers: 2 when double-buffered. */
   public int        nSurfs = 2;

   /** The red, green, blue and alpha bits. */
   public int[]      nColorBits = { 8, 8, 8, 8 };

   /** The accumulation buffer bits. */
   public int        nAccumBitPlanes = 0;

   /** The red, green, blue and alpha accumulation bits. */
   public int[]      nAccumColorBits = { 0, 0, 0, 0 };

   /** The depth buffer bits. */
   public int        nDepthBits = 24;

   /** The stencil buffer bits. */
   public int        nStencilBits = 8;
}
