package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;
import java.util.function.Supplier;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.FPSTimer;
import melvotra.util.IPropertySet;

//------------------------------------------------------------------------------------------------
/**
 * Base render surface that forwards its commands to a native surface object.
 */
public abstract class ARenderSurface extends ANativeObject implements IRenderSurface
{
   /**
    * Surface command codes.
    */
   private static enum Methods
   {
      /**
       * Each constant is handed to Native.manager as the selector for one command on the native
       * surface object.
       */
      updateLayout,
      setRootPanel,
      getRootPanel,
      setSize,
      getSize,
      setProp,
      getOpenGLInfo,
      getAdapter,
      testCapabilities,
      setMaterialShadersEnabled,
      getMaterialShadersEnabled
   }


   //---------------------------------------------------------------------------------------------
   //
   //   Instance Fields
   //
   //---------------------------------------------------------------------------------------------


   /**
    * The FPS timer associated with this window.
    */
   private FPSTimer d_fpsTimer = new FPSTimer();

   /**
    * The thread that is being used for the animation loop.
    */
   private Thread d_animatingThread = null;

   /**
    * Render counter to keep track of how many suspends/resumes have been called
    * and to issue paints when necessary.
    */
   private ARenderCounter d_renderCounter = new ARenderCounter()
   {
      // The counter decides when a paint is due and calls back into the surface's own forceRender
      // for it.
      @Override
      protected void forceRender( Viewport vp )
      {
         ARenderSurface.this.forceRender( vp );
      }

      @Override
      protected Viewport getFullVP()
      {
         // The full viewport is rebuilt on every call, and getWidth and getHeight are each a
         // separate native getSize round trip.
         return  new Viewport( 0, 0, getWidth(), getHeight() );
      }
   };


   //---------------------------------------------------------------------------------------------
   //
   //   Methods
   //
   //---------------------------------------------------------------------------------------------


   /**
    * Renders the surface immediately, clipped to the given viewport.
    *
    * @param  clippingVP
    *            The clipping viewport.
    */
   protected abstract void forceRender( Viewport clippingVP );


   /**
    * Default constructor.
    */
   public ARenderSurface()
   {
      // Field initializers have already run, so the FPS timer and render counter exist here. A
      // surface built this way always starts with a fresh root panel set on the native side.
      setRootPanel( new RenderPanel() );
   }


   /**
    * Called by automation layer to return an instance proxy for a native object instantiated
    * by this constructor in native library.
    * <p>
    * Exclude from automatic formatting.
    * @formatter:off
    *
    * @param  key
    *            The key to associate with proxy.
    * @param  cptr
    *            The value specifying object to register.
    */
   protected ARenderSurface( Integer key, long cptr )
   {
      // A proxy adopts an existing native object as it is, so no root panel is installed here.
      super( key, cptr );
   }


   /**
    * Resolves the class under which this instance is known to the native proxy layer.
    *
    * @return  The resolved class.
    */
   @Override
   public Class resolveNativeClass()
   {
      // Every subclass is reported as ARenderSurface, so all of them dispatch through the same
      // native command set.
      return   ARenderSurface.class;
   }


   /**
    * Execute command on the native surface instance. All possible commands are
    * defined in {@link Methods} nested class.
    * <p>
    * Exclude from automatic formatting.
    *
    * @formatter:off
    *
    * @param  m
    *            The surface manager method.
    * @param  args
    *            The arguments to surface manager method.
    */
   private void exec( Methods m, Object...args )
   {
      // No reply is read, so this is used only for commands that return nothing.
      Native.manager.execMethod( ARenderSurface.class, this, m, args );
   }


   //---------------------------------------------------------------------------------------------
   //
   //   Methods : IRenderSurface
   //
   //---------------------------------------------------------------------------------------------


   /**
    * Programmatically define the root panel in use.
    *
    * @param  rootPanel
    *            The new root panel.
    */
   @Override
   public void setRootPanel( RenderPanel rootPanel )
   {
      exec( Methods.setRootPanel, rootPanel );
   }


   /**
    * Return the root panel in use.
    *
    * @return  The RenderPanel root panel.
    */
   @Override
   public RenderPanel getRootPanel()
   {
      return  Native.manager.execGet( ARenderSurface.class, this, Methods.getRootPanel, RenderPanel.class );
   }


   /**
    * Force layout of root panel.
    */
   @Override
   public void updateLayout()
   {
      exec( Methods.updateLayout );
   }


   /**
    * Change the size of root, setting its width and height.
    *
    * @param  width
    *            The new root width.
    * @param  height
    *            The new root height.
    */
   @Override
   public void setSize( int width, int height )
   {
      exec( Methods.setSize, width, height );
   }


   /**
    * Return the width of root at time of call.
    *
    * @return  The width.
    */
   @Override
   public int getWidth()
   {
      // Width and height come from two separate getSize calls, so a resize between them can mix
      // values from two sizes.
      return  getSize().width;
   }


   /**
    * Return the height of root at time of call.
    *
    * @return  The height.
    */
   @Override
   public int getHeight()
   {
      return  getSize().height;
   }


   /**
    * Return the size of root panel at time of call.
    *
    * @return  The root size at time of call.
    */
   public Dimension getSize()
   {
      // The native reply is decoded by nb3dUtil.readDimension.
      return  Native.manager.exec( ARenderSurface.class, this, Methods.getSize, nb3dUtil::readDimension );
   }


   /**
    * Return FPS timer associated with this concrete surface.
    *
    * @return  The FPS timer.
    */
   public FPSTimer getFPSTimer()
   {
      return  d_fpsTimer;
   }


   /**
    * Pause painting to the surface until {@link #resumeRender} has been called
    * as many times as {@link #pauseRender} was called. This call can be nested.
    */
   @Override
   public void pauseRender()
   {
      d_renderCounter.pauseRender();
   }


   /**
    * Issue a repaint if and only if painting has not been paused.
    */
   @Override
   public void render()
   {
      d_renderCounter.render();
   }


   /**
    * Issue a repaint clipped to the given viewport if painting has not been paused.
    *
    * @param  clippingVP
    *            The clipping {@link Viewport}.
    */
   @Override
   public void render( Viewport clippingVP )
   {
      d_renderCounter.render( clippingVP );
   }


   /**
    * Enable rendering to this component and decrement the suspend block counter,
    * which was previously incremented via a call to {@link #pauseRender}.
    */
   @Override
   public void resumeRender()
   {
      d_renderCounter.resumeRender();
   }


   /**
    * Enable rendering to this component and decrement the suspend block counter,
    * which was previously incremented via a call to {@link #pauseRender}.
    *
    * @param  render
    *            Whether to render when resuming.
    */
   @Override
   public void resumeRender( boolean render )
   {
      d_renderCounter.resumeRender( render );
   }


   /**
    * Forwards a surface property to the native surface. Only properties with
    * integer keys are sent.
    *
    * @param  prop
    *            The property to update.
    * @param  value
    *            The new value of property.
    *
    * @see  IPropertySet.Prop
    */
   @Override
   public <T> void setProp( IPropertySet.Prop<T> prop, T value )
   {
      // Properties whose key is not an Integer are silently ignored and never reach native code.
      if( !(prop.key instanceof Integer) )
         return;

      Object v = value;

      // The enum value is sent to native code as its ordinal.
      if( prop == IRenderSurface.PROP_COMPRESS_SIZE4 )
         v = ((IRenderSurface.YesNoAuto)value).ordinal();

      // Every value except the converted enum is passed through unchanged.
      exec( Methods.setProp, prop.key, v );
   }


   /**
    * Queries the native surface for vendor, renderer and version details of the OpenGL driver.
    *
    * @return  The OpenGL driver information.
    */
   @Override
   public OpenGLInfo getOpenGLInfo()
   {
      // The write buffer stays locked from the request until the last reply value is read, so no
      // other call can interleave its own command or reply. The reads below must follow the exact
      // order the native side writes them.
      Native.manager.lockWriteBuffer();
      Native.manager.execMethod( ARenderSurface.class, this, Methods.getOpenGLInfo );
      // Flushing sends the command, so its reply can be read from the buffer.
      Native.manager.flush();

      String vendor = Native.manager.readString();
      String renderer = Native.manager.readString();

      // A version block is a string, three ints (major, minor, release) and a vendor string, read
      // in that order.
      Supplier<VersionInfo> readVersion = () ->
      {
         String vstr = Native.manager.readString();
         int major = Native.manager.readInt();
         int minor = Native.manager.readInt();
         int release = Native.manager.readInt();
         String vendorVer = Native.manager.readString();
         return  new VersionInfo( vstr, new Version( major, minor, release ), vendorVer );
      };

      // The OpenGL version block comes before the GLSL one, and the build number follows both.
      var version = readVersion.get();
      var glslVersion = readVersion.get();
      int build = Native.manager.readInt();

      var info = new OpenGLInfo( vendor, renderer, version, glslVersion, build );
      Native.manager.unlockWriteBuffer();
      return  info;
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
      int ival = Native.manager.execGet( ARenderSurface.class, this, Methods.getAdapter, Integer.class );
      // The native result is used as an index into the declaration order of Adapter. Reordering
      // those constants changes the mapping, and an out-of-range value throws
      // ArrayIndexOutOfBoundsException.
      return  IRenderSurface.Adapter.values()[ival];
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
      // The result is the subset of the bits in testPlan whose tests passed.
      return  Native.manager.execGet( ARenderSurface.class, this, Methods.testCapabilities, Integer.class, testPlan );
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
      // This is equivalent to exec, just called directly.
      Native.manager.execMethod( ARenderSurface.class, this, Methods.setMaterialShadersEnabled, enabled, clearCacheOnDisable );
   }


   /**
    * Returns the current enabled state of material shaders.
    *
    * @return  True if shaders enabled, false otherwise.
    */
   @Override
   public boolean getMaterialShadersEnabled()
   {
      return  Native.manager.execGet( ARenderSurface.class, this, Methods.getMaterialShadersEnabled, Boolean.class ).booleanValue();
   }
}
