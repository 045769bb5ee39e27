package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

//------------------------------------------------------------------------------------------------
/**
 * Proxy for a native render surface, rendered natively. It is the helper surface of a
 * {@link RenderComponent}.
 */
public class RenderWindow extends ARenderSurface implements IConcreteRenderSurface
{
   /**
    * Static initialization to assure type registration happens.
    */
   static { nb3dUtil.registerTypes(); }


   /**
    * The render window commands, each corresponding to a method of the native object.
    */
   private static enum Methods
   {
      render, getZValue
   }


   /**
    * The surface to share a context with, or null.
    */
   private IRenderSurface d_sharingSurface;


   /**
    * Instantiates a new render window.
    *
    * @param  sharingSurface
    *            The surface to share a context with, or null.
    */
   public RenderWindow( IRenderSurface sharingSurface )
   {
      d_sharingSurface = sharingSurface;
   }


   /**
    * Resolves the class under which this instance is known to the native proxy layer.
    *
    * @return  The resolved class.
    */
   @Override
   public Class resolveNativeClass()
   {
      return  RenderWindow.class;
   }


   /**
    * Defines the surface to share a context with.
    *
    * @param  sharingSurface
    *            The sharing surface, or null.
    */
   public void setSharingSurface( IRenderSurface sharingSurface )
   {
      d_sharingSurface = sharingSurface;
   }


   /**
    * Returns the surface to share a context with.
    *
    * @return  The sharing surface, or null.
    */
   public IRenderSurface getSharingSurface()
   {
      return  d_sharingSurface;
   }


   /**
    * Renders the root panel natively inside the viewport. The command is flushed at once.
    *
    * @param  clippingVP
    *            The clipping viewport.
    */
   @Override
   protected void forceRender( Viewport clippingVP )
   {
      Native.manager.execMethod( RenderWindow.class, this, Methods.render, clippingVP );
      Native.manager.flush();
   }


   /**
    * Renders the whole surface unless rendering is paused.
    */
   @Override
   public void repaint()
   {
      render();
   }


   /**
    * Returns the depth value at a screen position.
    *
    * @param  sx
    *            The screen x coordinate.
    * @param  sy
    *            The screen y coordinate.
    *
    * @return  The depth value.
    */
   @Override
   public float getZValue( int sx, int sy )
   {
      return  Native.manager.execGet( RenderWindow.class, this, Methods.getZValue, Float.class, sx, sy ).floatValue();
   }
}
