package melvotra.scene3d.nativebuffered;

import melvotra.util.IPropertySet;
import melvotra.util.Keyable;

//------------------------------------------------------------------------------------------------
/**
 * Controller methods shared by render surfaces, such as {@link RenderWindow}
 * and {@link RenderComponent}.
 */
public interface IRenderSurface extends Keyable
{
   /**
    * Render surface capability reporting codes.
    * <p>
    * Exclude from automatic formatting:
    * @formatter:off
    */
   public static final int   CAP_FAST_DEPTH_READS    =  1 << 0;
   public static final int   CAP_FAST_COLOR_READS    =  1 << 1;
   public static final int   CAP_FAST_VERTEX_BUFFERS =  1 << 2;
   public static final int   CAP_FAST_SHADERS        =  1 << 3;
   public static final int   CAP_CONTEXT_SHARING     =  1 << 4;

   public static final int   ALL_CAPS                =  (1 << 5) - 1;


   /**
    * Generic boolean with third automatic concept.
    */
   public enum YesNoAuto
   {
      /** The no option. */
      NO,
      /** The yes option. */
      YES,
      /** The automatic option. */
      AUTO
   }


   /**
    * The OpenGL adapter vendors.
    */
   public enum Adapter
   {
      AMD, NVIDIA, INTEL, UNKNOWN
   }


   /**
    * Immutable class encapsulate details about a semantic version.
    */
   public static class Version
   {
      /** The version components. */
      public final int  major, minor, release;


      /**
       * Instantiates a new version.
       *
       * @param major
       *           the major
       * @param minor
       *           the minor
       * @param release
       *           the release
       */
      public Version( int major, int minor, int release )
      {
         this.major = major;
         this.minor = minor;
         this.release = release;
      }


      /**
       * Instantiates a new version.
       * Sets major = 1, minor = 1, release = 0.
       */
      public Version() { this( 1, 1, 0 ); }
   }


   /**
    * Version string, parsed version and vendor-specific version text.
    */
   public static class VersionInfo
   {
      public final String    versionStr, vendorVer;
      public final Version   version;


      /**
       * Instantiates a new version info.
       *
       * @param versionStr
       * @param version
       * @param vendorVer
       */
      public VersionInfo( String versionStr, Version version, String vendorVer )
      {
         this.versionStr = versionStr;
         this.version = version;
         this.vendorVer = vendorVer;
      }


      /**
       * Instantiates an empty version info with the default version.
       */
      public VersionInfo() { this( "", new Version(), "" ); }
   }


   /**
    * OpenGL driver information.
    */
   public static class OpenGLInfo
   {
      public final String  vendor, renderer;
      public final VersionInfo version, glslVersion;
      public final int build;

      /**
       * Instantiates a new OpenGL info.
       *
       * @param vendor
       * @param renderer
       * @param version
       * @param glslVersion
       * @param build
       */
      public OpenGLInfo( String vendor, String renderer, VersionInfo version, VersionInfo glslVersion, int build )
      {
         this.vendor = vendor;
         this.renderer = renderer;
         this.version = version;
         this.glslVersion = glslVersion;
         this.build = build;
      }


      /**
       * Instantiates an empty OpenGL info with build -1.
       */
      public OpenGLInfo() { this( "", "", new VersionInfo(), new VersionInfo(), -1 ); }
   }


   /**
    * Surface configuration properties.
    * <p>
    * Exclude from automatic formatting:
    * @formatter:off
    */
   public static final IPropertySet.Prop<YesNoAuto> PROP_COMPRESS_SIZE4             =  new IPropertySet.Prop<>( 633075, YesNoAuto.AUTO );
   public static final IPropertySet.Prop<Double> PROP_MAX_TEXTURE_ANISOTROPY        =  new IPropertySet.Prop<>( 717615, 16.0 );


   /**
    * Set the new size of target panel.
    *
    * @param width
    *           the width
    * @param height
    *           the height
    */
   public void setSize( int width, int height );


   /**
    * Get the width of the rendering window.
    *
    * @return the width
    */
   public int getWidth();


   /**
    * Get the height of the rendering window.
    *
    * @return the height
    */
   public int getHeight();


   public void setRootPanel( RenderPanel rootPanel );


   /**
    * Return the root panel.
    *
    * @return The root rendering panel.
    */
   public RenderPanel getRootPanel();


   /**
    * Updates layout of root panel.
    */
   public void updateLayout();


   /**
    * Explicitly request a new repaint.
    */
   public void repaint();


   /**
    * Pause painting to the surface until {@link #resumeRender} has been called
    * as many times as {@link #pauseRender} was called. This call can be nested.
    */
   public void pauseRender();


   /**
    * Issue a repaint if and only if painting has not been paused.
    */
   public void render();


   /**
    * Issue a repaint clipped to the given viewport if painting has not been paused.
    *
    * @param  clippingVP
    *            The clipping {@link Viewport}.
    */
   public void render( Viewport clippingVP );


   /**
    * Enable rendering to this component and decrement the suspend block counter,
    * which was previously incremented via a call to {@link #pauseRender}.
    */
   public void resumeRender();


   /**
    * Enable rendering to this component and decrement the suspend block counter,
    * which was previously incremented via a call to {@link #pauseRender}.
    *
    * @param render
    *           Whether to render when resuming.
    */
   public void resumeRender( boolean render );


   /**
    * Updates a surface property.
    *
    * @param  prop
    *            The property to update.
    * @param  value
    *            The new value of property.
    */
   public <T> void setProp( IPropertySet.Prop<T> prop, T value );


   /**
    * Return a composite information object for core OpenGL driver.
    * The fields are described in nested class.
    * <p>
    * Exclude from auto format:
    * @formatter:off
    *
    * @return  The OpenGL driver information.
    */
   public OpenGLInfo getOpenGLInfo();


   /**
    * Returns the OpenGL vendor and renderer strings joined by a space.
    *
    * @return String.
    */
   default public String getRenderID()
   {
      OpenGLInfo info = getOpenGLInfo();
      return  info.vendor + " " +  info.renderer;
   }


   /**
    * Returns the adapter corresponding to the display driver in use for this
    * context.
    *
    * @return  The driver's adapter.
    */
   public Adapter getAdapter();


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
   public int testRenderCapabilities( int testPlan );


   /**
    * Returns the current enabled state of material shaders
    * @return  True if shaders enabled, false otherwise.
    */
   public boolean getMaterialShadersEnabled();


   /**
    * Sets the material shaders enabled state.
    *
    * @param  enabled
    *            True to enable, false to disable material shaders.
    * @param  clearCacheOnDisable
    *            True to clear the shader cache when disabling.
    */
   public void setMaterialShadersEnabled( boolean enabled, boolean clearCacheOnDisable );
}
