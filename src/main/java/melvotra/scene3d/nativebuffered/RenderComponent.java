package melvotra.scene3d.nativebuffered;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import melvotra.io.nativexfer.Native;
import melvotra.util.IPropertySet;

/**
 * An extended AWT Canvas implementation for OpenGL rendering.
 */
public class RenderComponent extends Canvas implements IConcreteRenderSurface
{
   /**
    * True when native surface resources have been created, false otherwise.
    */
   private boolean d_nativeSurfaceCreated = false;

   /**
    * True when component is valid for painting, false otherwise.
    */
   private boolean d_canRender = false;

   /**
    * True when native resources were created successfully, false otherwise.
    */
   private boolean d_resourcesValid = false;

   /**
    * The surface properties used when creating native resources.
    */
   private final SurfaceProps  d_props;

   /**
    * Renders the helper surface within a clipping viewport.
    */
   private BiConsumer<RenderWindow, Viewport> d_renderer;

   /**
    * The helper render surface to which painting and resource methods are delegated.
    */
   private final RenderWindow    d_helperSurface;

   /**
    * The painter.
    */
   private final Painter d_painter;

   /**
    * Listeners to notify once native resources are valid.
    */
   private final List<Consumer<RenderComponent>> d_resourceInitListeners;


   /**
    * Native lock of the surface.
    *
    * @param handle
    *           The native identifying key.
    */
   private native void lock( int handle );

   /**
    * Native unlock of the surface.
    *
    * @param handle
    *           The native identifying key.
    */
   private native void unlock( int handle );

   /**
    * Creates native resources for the surface.
    *
    * @return true, if successful
    */
   private native boolean initResources( int key, int shareKey, int compType,
      int multisamples, int nSurfs, int[] nColorBits, int nAccumBitPlanes, int[] nAccumColorBits,
      int nDepthBits, int nStencilBits );

   /**
    * Free resources.
    *
    * @param handle
    *           The native identifying key.
    */
   private native void freeResources( int handle );


   /**
    * Locks the surface on the native thread.
    */
   private void lock()
   {
      // invokeAndWait blocks the caller until the native thread has run the lock.
      Native.invokeAndWait( new Runnable()
      {
         @Override public void run()
         {
            // The key is the helper surface's key, because getKey delegates to it.
            lock( getKey().intValue() );
         }
      } );
   }


   /**
    * Unlocks the surface on the native thread.
    */
   private void unlock()
   {
      Native.invokeAndWait( new Runnable()
      {
         @Override public void run()
         {
            unlock( getKey().intValue() );
         }
      } );
   }


   /**
    * Frees native resources on the native thread.
    */
   private void freeResources()
   {
      Native.invokeAndWait( new Runnable()
      {
         @Override public void run()
         {
            freeResources( getKey().intValue() );
         }
      } );
   }


   /**
    * Creates native resources on the native thread.
    *
    * @param sharingSurface
    *           the surface to share a context with, or null
    * @return true, if successful
    */
   private boolean initResources( IRenderSurface sharingSurface )
   {
      return  Native.invokeAndWait( new Callable<Boolean>()
      {
         @Override public Boolean call()
         {
            // A share key of 0 is passed when there is no surface to share a context with.
            int shareKey = sharingSurface == null ? 0 : sharingSurface.getKey().intValue();
            SurfaceProps p = d_props;
            // The argument order must match the native initResources signature, and the component
            // type is sent as its enum ordinal.
            return  initResources( getKey().intValue(), shareKey, p.compType.ordinal(),
               p.multisamples, p.nSurfs, p.nColorBits, p.nAccumBitPlanes, p.nAccumColorBits,
               p.nDepthBits, p.nStencilBits );
         }
      } ).booleanValue();
   }


   /**
    * Instantiates a new RenderComponent with the default properties.
    */
   public RenderComponent()
   {
      this( new SurfaceProps() );
   }


   /**
    * Instantiates a new RenderComponent with specific properties and no sharing context.
    *
    * @param props
    *           the properties
    */
   public RenderComponent( SurfaceProps props )
   {
      this( props, null );
   }


   /**
    * Instantiates a new RenderComponent with default properties sharing a context.
    *
    * @param sharingSurface
    *           the sharing surface
    */
   public RenderComponent( IRenderSurface sharingSurface )
   {
      this( new SurfaceProps(), sharingSurface );
   }


   /**
    * Instantiates a new RenderComponent with specific properties and context
    * sharing.
    *
    * @param props
    *           the props
    * @param sharingSurface
    *           the sharing surface
    */
   public RenderComponent( SurfaceProps props, IRenderSurface sharingSurface )
   {
      // All native surface work is delegated to this helper window, created with the initial
      // sharing surface.
      d_helperSurface = new RenderWindow( sharingSurface );
      // The default renderer calls the helper's own render(Viewport), so the helper's pause
      // counter also applies.
      d_renderer = ARenderSurface::render;
      d_painter = new Painter();
      // A zero minimum size lets layouts shrink the canvas all the way down.
      setMinimumSize( new Dimension( 0, 0 ) );
      d_resourceInitListeners = new ArrayList<>();
      d_props = props;
   }


   /**
    * Runs the listener immediately if native resources are valid, otherwise
    * keeps it until resources have been initialized.
    *
    * @param listener
    */
   public void addResourceInitListener( Consumer<RenderComponent> listener )
   {
      // If resources are already valid, the listener runs at once. Otherwise it waits for the next
      // successful initResources, which may never come if creation fails.
      if( d_resourcesValid )
         listener.accept( this );

      else d_resourceInitListeners.add( listener );
   }


   /**
    * Sets the renderer used to paint the helper surface.
    *
    * @param renderer
    */
   public void setRenderer( BiConsumer<RenderWindow, Viewport> renderer )
   {
      d_renderer = renderer;
   }


   /**
    * Restores the default renderer.
    */
   public void setToDefaultRenderer()
   {
      d_renderer = ARenderSurface::render;
   }


   /**
    * Returns the helper render surface.
    *
    * @return the helper surface
    */
   public RenderWindow getRenderSurface()
   {
      return  d_helperSurface;
   }


   /**
    * Checks if is initialized.
    *
    * @return true, if is initialized
    */
   public boolean isInitialized()
   {
      return  d_nativeSurfaceCreated;
   }


   /**
    * Defines the sharing context after creation but before initialization.
    *
    * @param sharingSurface
    *           the sharing surface
    */
   public void setSharingSurface( IRenderSurface sharingSurface )
   {
      // This assertion only takes effect with assertions enabled. Once resources exist, changing
      // the sharing surface has no effect on them.
      assert( !d_nativeSurfaceCreated );
      d_helperSurface.setSharingSurface( sharingSurface );
   }


   /**
    * Gets the cursor, using the parent's cursor while it shows the wait cursor.
    *
    * @return the cursor
    */
   @Override
   public Cursor getCursor()
   {
      // While the parent shows the wait cursor, the canvas shows it too, so a busy state covers
      // the whole area.
      Container parent = this.getParent();

      if( parent != null )
      {
         Cursor pcursor = parent.getCursor();

         if( pcursor.equals( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) )
            return  pcursor;
      }

      return  super.getCursor();
   }


   /**
    * First-time-only set up process. If resources have been created, calling this method has no
    * effect. If the sharing surface is an uninitialized component, it will share with this one
    * instead.
    *
    * @return true, if successful
    */
   public boolean initResources()
   {
      // The method runs only once until removeNotify clears the flag.
      if( !d_nativeSurfaceCreated )
      {
         IRenderSurface sharingSurf = d_helperSurface.getSharingSurface();

         // A context cannot be shared with a component that has none yet. The direction is
         // reversed instead: the other component will share with this one when it initializes, and
         // this one creates its own context unshared.
         if( sharingSurf instanceof RenderComponent )
         {
            RenderComponent shareComp = (RenderComponent)sharingSurf;

            if( !shareComp.isInitialized() )
            {
               shareComp.setSharingSurface( this );
               sharingSurf = null;
            }
         }

         d_resourcesValid = initResources( sharingSurf );
         // The flag is set even on failure, so a failed creation is not retried until removeNotify
         // resets it. Later calls keep returning false.
         d_nativeSurfaceCreated = true;

         if( d_resourcesValid )
         {
            for( Consumer<RenderComponent> listener : d_resourceInitListeners )
               listener.accept( this );

            // Queued listeners run only once, on the first successful creation.
            d_resourceInitListeners.clear();
         }
      }

      return  d_resourcesValid;
   }


   @Override
   public float getZValue( int sx, int sy )
   {
      return d_helperSurface.getZValue( sx, sy );
   }


   /**
    * Resize surface to a specific width and height.
    *
    * @param width
    *           the width
    * @param height
    *           the height
    */
   @Override public void setSize( int width, int height )
   {
      // The helper surface is kept at the same size as the AWT canvas.
      super.setSize( width, height );
      d_helperSurface.setSize( width, height );
   }


   /**
    * Sets the bounds.
    *
    * @param x
    *           the x
    * @param y
    *           the y
    * @param width
    *           the width
    * @param height
    *           the height
    */
   @Override
   public void setBounds( int x, int y, int width, int height )
   {
      // Layout managers resize through setBounds, so the native size has to be updated here as
      // well as in setSize.
      super.setBounds( x, y, width, height );
      d_helperSurface.setSize( width, height );
   }


   /**
    * Set main layout of window.
    *
    * @param layout
    *           The new main layout.
    */
   @Override public void setRootPanel( RenderPanel layout )
   {
      d_helperSurface.setRootPanel( layout );
   }


   /**
    * Return the root panel.
    *
    * @return The primary panel.
    */
   @Override public RenderPanel getRootPanel()
   {
      return  d_helperSurface.getRootPanel();
   }


   /**
    * Updates the layout.
    */
   @Override public void updateLayout()
   {
      d_helperSurface.updateLayout();
   }


   /**
    * Forwards a surface property to the helper surface.
    *
    * @param  prop
    *            The property to update.
    * @param  value
    *            The new value of property.
    *
    * @see  IPropertySet.Prop
    */
   @Override public <T> void setProp( IPropertySet.Prop<T> prop, T value )
   {
      d_helperSurface.setProp( prop, value );
   }


   /**
    * Enables rendering and initializes native resources once the component is displayable.
    */
   @Override public void addNotify()
   {
      // The peer must exist before rendering is enabled and native resources are created for it.
      super.addNotify();
      d_canRender = true;
      setVisible( false );
      setVisible( true );
      initResources();
   }


   /**
    * Disables rendering and frees native resources.
    */
   @Override public void removeNotify()
   {
      // Rendering is disabled first so the painter returns early. Pending native commands are
      // flushed before the resources they may use are freed.
      d_canRender = false;
      Native.manager.flush();
      freeResources();
      // Both flags are cleared so that adding the component again recreates its resources.
      d_nativeSurfaceCreated = false;
      d_resourcesValid = false;
      // The peer is released only after the native resources have been freed.
      super.removeNotify();
   }


   /**
    * Repaints the scene.
    */
   public void redraw()
   {
      render();
   }


   /**
    * Paints without clearing the background first.
    *
    * @param g
    *           the g
    */
   @Override public void update( Graphics g )
   {
      // This skips AWT's default background clear before painting.
      paint( g );
   }


   /**
    * Repaint.
    */
   @Override public void repaint()
   {
      super.repaint();
   }


   /**
    * Renders the whole component.
    *
    * @param g
    *           the g
    */
   @Override public void paint( Graphics g )
   {
      // Painting goes through the render counter, so AWT paint requests are dropped while
      // rendering is paused.
      render( new Viewport( 0, 0, getWidth(), getHeight() ) );
   }


   /**
    * Runs the painter on the event dispatch thread.
    *
    * @param clippingVP
    *           the clipping viewport
    */
   protected synchronized void forceRender( Viewport clippingVP )
   {
      // Only one viewport is stored. A later call made before a queued painter runs overwrites it,
      // so that run paints the latest viewport.
      d_painter.d_clippingVP = clippingVP;

      // On the event dispatch thread the painter runs synchronously. Anywhere else it is queued
      // onto that thread.
      if( EventQueue.isDispatchThread() )
         d_painter.run();

      else try
      {
         EventQueue.invokeLater( d_painter );
      }
      catch( Exception e )
      {
         System.err.println( "Render thread interrupted." );
      }
   }


   /**
    * Paints the helper surface with the current renderer.
    */
   private class Painter implements Runnable
   {
      /** The clipping VP. */
      private volatile Viewport  d_clippingVP;

      /**
       * Run.
       */
      @Override public void run()
      {
         // d_canRender is false before addNotify, after removeNotify, and while a paint is in
         // progress. This drops paints on a hidden component and nested paints triggered by the
         // renderer.
         if( !d_canRender ) return;
         d_canRender = false;
         // Pending native commands are flushed before resource creation and locking.
         Native.manager.flush();

         // Initialization is idempotent, so this only creates resources if they do not exist yet.
         initResources();
         d_helperSurface.getFPSTimer().start();

         // Lock and unlock are paired through finally, so a renderer exception still releases the
         // surface and stops the FPS timer.
         lock();
         try
         {
            d_renderer.accept( d_helperSurface, d_clippingVP );
         }
         finally
         {
            unlock();

            d_helperSurface.getFPSTimer().stop();
            d_canRender = true;
         }
      }
   }


   /**
    * Gets the key of the helper surface.
    *
    * @return the key
    */
   @Override public Integer getKey()
   {
      // The component has no native key of its own, so sharing and native calls use the helper's
      // key.
      return  d_helperSurface.getKey();
   }


   /**
    * Converts a rectangle with top-left origin to a viewport with bottom-left origin.
    *
    * @param r
    *           the rectangle, or null for the whole component
    * @return the viewport
    */
   private final Viewport rectToVp( Rectangle r )
   {
      if (r == null)
         return  new Viewport( 0, 0, getWidth(), getHeight() );

      int y = getHeight() - (r.y + r.height);
      return  new Viewport( r.x, y, r.width, r.height );
   }


   // ------------------------------------------------------------------------------------------------
   //
   //  interface IRenderSurface part
   //
   // ------------------------------------------------------------------------------------------------

   /**
    * Pause painting to the surface until {@link #resumeRender} has been called
    * as many times as {@link #pauseRender} was called. This call can be nested.
    */
   @Override public void pauseRender()
   {
      d_renderCounter.pauseRender();
   }


   /**
    * Issue a repaint clipped to the given viewport if painting has not been paused.
    *
    * @param  clippingVP
    *            The clipping {@link Viewport}.
    */
   @Override public void render( Viewport clippingVP )
   {
      d_renderCounter.render( clippingVP );
   }

   /**
    * Issue a repaint if and only if painting has not been paused.
    */
   @Override public void render()
   {
      d_renderCounter.render();
   }


   /**
    * Enable rendering to this component and decrement the suspend block counter,
    * which was previously incremented via a call to {@link #pauseRender}.
    */
   @Override public void resumeRender()
   {
      d_renderCounter.resumeRender();
   }


   /**
    * Enable rendering to this component and decrement the suspend block counter,
    * which was previously incremented via a call to {@link #pauseRender}.
    *
    * @param repaint
    *           Whether to render when resuming.
    */
   @Override public void resumeRender( boolean repaint )
   {
      d_renderCounter.resumeRender( repaint );
   }


   /*
    * (non-Javadoc)
    * @see melvotra.scene3d.nativebuffered.IRenderSurface#getOpenGLInfo()
    */
   @Override public IRenderSurface.OpenGLInfo getOpenGLInfo()
   {
      return  d_helperSurface.getOpenGLInfo();
   }


   /**
    * Returns the adapter corresponding to the display driver in use for this
    * context.
    *
    * @return  The driver's adapter.
    */
   @Override
   public Adapter getAdapter()
   {
      return  d_helperSurface.getAdapter();
   }


   /**
    * Runs the requested rendering tests and returns a code combination indicating which
    * tests passed.
    * <p>
    * Exclude from automatic formatting:
    * @formatter:off
    *
    * @param  testPlan
    *            A combination of capability codes to test.
    *
    * @return  The combination of capability codes that passed.
    */
   @Override
   public int testRenderCapabilities( int testPlan )
   {
      return  d_helperSurface.testRenderCapabilities( testPlan );
   }


   /**
    * Returns the current enabled state of material shaders.
    *
    * @return  True if shaders enabled, false otherwise.
    */
   @Override
   public boolean getMaterialShadersEnabled()
   {
      return  d_helperSurface.getMaterialShadersEnabled();
   }


   /**
    * Sets the material shaders enabled state.
    *
    * @param  enabled
    *            True to enable, false to disable material shaders.
    * @param  clearCacheOnDisable
    *            True to clear the shader cache when disabling.
    */
   @Override
   public void setMaterialShadersEnabled( boolean enabled, boolean clearCacheOnDisable )
   {
      d_helperSurface.setMaterialShadersEnabled( enabled, clearCacheOnDisable );
   }


   /**
    * Render counter to issue paints when necessary.
    */
   private final ARenderCounter d_renderCounter = new ARenderCounter()
   {
      // Paint decisions for the component arrive here and are handed to forceRender, which routes
      // them to the event dispatch thread.
      @Override protected void forceRender( Viewport vp )
      {
         RenderComponent.this.forceRender( vp );
      }


      @Override protected Viewport getFullVP()
      {
         // The full viewport uses the AWT size of the canvas, not a native query.
         return  new Viewport( 0, 0, getWidth(), getHeight() );
      }
   };
}
