package melvotra.scene3d.nativebuffered;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import melvotra.util.IPropertySet;

//------------------------------------------------------------------------------------------------
/**
 * What a RenderComponent embedded in a frame does, on the renderer stand-in.
 */
class RenderComponentTest
{
   /** The paints that reached the counting renderer, and those not on the event thread. */
   private static final AtomicInteger  s_paints = new AtomicInteger(), s_offEdtPaints = new AtomicInteger();

   /** Counts the paints that reach it. */
   private static final BiConsumer<RenderWindow, Viewport> COUNTING = ( surface, vp ) ->
   {
      s_paints.incrementAndGet();
      // Paints counted here off the event thread fail the check that none happen there.
      if( !EventQueue.isDispatchThread() )
         s_offEdtPaints.incrementAndGet();
   };

   /** A shown component painting through the counting renderer. */
   private static RenderComponent   s_comp;

   /** The frames shown. */
   private static final List<Frame> s_frames = new ArrayList<>();


   /**
    * Shows the shared component and waits for its first paint.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   @BeforeAll
   static void showComponent() throws Exception
   {
      s_comp = new RenderComponent();
      s_comp.setRenderer( COUNTING );
      show( s_comp );
      // The counter starts at zero, so this waits for the first paint after showing.
      waitForPaint( 0 );
   }


   /**
    * Disposes the frames shown.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   @AfterAll
   static void dispose() throws Exception
   {
      EventQueue.invokeAndWait( () -> s_frames.forEach( Frame::dispose ) );
   }


   /**
    * Shows the components in a new frame, placed beside the others so that none exposes another.
    *
    * @param  comps
    *            The components.
    *
    * @return  The frame.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   private static Frame show( Component... comps ) throws Exception
   {
      Frame frame = new Frame();
      EventQueue.invokeAndWait( () ->
      {
         frame.setLayout( new GridLayout( 1, 0 ) );
         for( Component c : comps )
            frame.add( c );
         int n = s_frames.size();
         // Three 200 x 100 frames per row, 10 pixels apart. The fifth frame (n = 4) goes at (210,
         // 110).
         frame.setBounds( n % 3 * 210, n / 3 * 110, 200, 100 );
         frame.setVisible( true );
      } );
      s_frames.add( frame );
      return  frame;
   }


   /**
    * Waits until the event queue has run what was posted before.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   private static void settle() throws Exception
   {
      EventQueue.invokeAndWait( () -> {} );
   }


   /**
    * Waits up to five seconds for a paint after the given count of paints.
    *
    * @param  before
    *            The count of paints before the paint was asked for.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   private static void waitForPaint( int before ) throws Exception
   {
      // 500 rounds of 10 ms gives about five seconds, and the loop stops as soon as the count
      // moves.
      for( int i = 0; i < 500 && s_paints.get() == before; i++ )
      {
         settle();
         Thread.sleep( 10 );
      }
      assertTrue( s_paints.get() > before, "no paint" );
   }


   /**
    * Adding creates the resources and runs the listeners; removing frees them.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   @Test
   void embeddingInitializesAndRemovingFrees() throws Exception
   {
      RenderComponent comp = new RenderComponent();
      List<RenderComponent> notified = new ArrayList<>();
      comp.addResourceInitListener( notified::add );
      assertFalse( comp.isInitialized() );

      Frame frame = show( comp );
      assertTrue( comp.isInitialized() );
      assertEquals( List.of( comp ), notified );

      // A listener added once the resources exist runs at once, so the list grows to two.
      comp.addResourceInitListener( notified::add );
      assertEquals( 2, notified.size() );

      // Removing from the frame frees the resources, so isInitialized turns false.
      EventQueue.invokeAndWait( () -> frame.remove( comp ) );
      assertFalse( comp.isInitialized() );
   }


   /**
    * AWT's paint, redraw and the renderers, on the event thread, timed.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   @Test
   void paintsThroughTheRendererOnTheEventThread() throws Exception
   {
      int painted = s_paints.get();
      s_comp.repaint();
      // repaint only posts a request, so the paint is polled for.
      waitForPaint( painted );

      painted = s_paints.get();
      // redraw followed by one settle must paint exactly once.
      s_comp.redraw();
      settle();
      assertEquals( painted + 1, s_paints.get() );

      // The default renderer renders natively; a painter it broke would paint no more.
      s_comp.setToDefaultRenderer();
      s_comp.redraw();
      settle();
      // Only the redraw after switching back reaches the counter, so the total rises by one.
      s_comp.setRenderer( COUNTING );
      s_comp.redraw();
      settle();
      assertEquals( painted + 2, s_paints.get() );

      // A renderer that throws leaves the painter able to paint.
      s_comp.setRenderer( ( surface, vp ) -> { throw new IllegalStateException(); } );
      // The exception thrown by the renderer on the event thread comes back wrapped by
      // invokeAndWait.
      assertThrows( InvocationTargetException.class, () -> EventQueue.invokeAndWait( s_comp::redraw ) );
      s_comp.setRenderer( COUNTING );
      s_comp.redraw();
      settle();
      assertEquals( painted + 3, s_paints.get() );

      assertEquals( 0, s_offEdtPaints.get() );
      // The paints above must have given the timer a positive rate.
      assertTrue( s_comp.getRenderSurface().getFPSTimer().getFPS() > 0 );
   }


   /**
    * Pauses nest, a render while paused paints nothing, and the last resume paints unless
    * told not to.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   @Test
   void pausedRendersPaintNothingUntilTheLastResume() throws Exception
   {
      int painted = s_paints.get();
      // Pauses nest, so one resume after two pauses still paints nothing.
      s_comp.pauseRender();
      s_comp.pauseRender();
      s_comp.redraw();
      s_comp.resumeRender();
      settle();
      assertEquals( painted, s_paints.get() );

      // The last resume paints once.
      s_comp.resumeRender();
      settle();
      assertEquals( painted + 1, s_paints.get() );

      s_comp.pauseRender();
      // Passing false makes the last resume paint nothing.
      s_comp.resumeRender( false );
      settle();
      assertEquals( painted + 1, s_paints.get() );
   }


   /**
    * The component's size reaches the native surface, here before a layout manager sets it;
    * the root panel and its layout.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   @Test
   void sizeAndRootPanelReachTheNativeSurface() throws Exception
   {
      RenderComponent comp = new RenderComponent();
      RenderWindow helper = comp.getRenderSurface();
      // The component is in no container, so no layout manager sets its size. setBounds alone must
      // reach the native surface.
      EventQueue.invokeAndWait( () -> comp.setBounds( 0, 0, 120, 80 ) );
      assertEquals( 120, helper.getWidth() );
      assertEquals( 80, helper.getHeight() );

      EventQueue.invokeAndWait( () -> comp.setSize( 60, 40 ) );
      assertEquals( new Dimension( 60, 40 ), helper.getSize() );

      assertNotNull( comp.getRootPanel() );
      RenderPanel panel = new RenderPanel();
      comp.setRootPanel( panel );
      // updateLayout must keep the panel that was set.
      comp.updateLayout();
      assertSame( panel, comp.getRootPanel() );
   }


   /**
    * An enum property is sent as its ordinal, a property without an integer key is not
    * sent: neither an enum nor a plain object can be written to the native surface.
    */
   @Test
   void setPropSendsIntegerKeyedPropertiesOnly()
   {
      s_comp.setProp( IRenderSurface.PROP_COMPRESS_SIZE4, IRenderSurface.YesNoAuto.YES );
      s_comp.setProp( IRenderSurface.PROP_MAX_TEXTURE_ANISOTROPY, 8.0 );
      // A String key is not sent at all, so this throws nothing, unlike an integer-keyed Object on
      // a RenderWindow.
      s_comp.setProp( new IPropertySet.Prop<Object>( "named", null ), new Object() );
      // The calls above must leave the adapter as it was.
      assertEquals( IRenderSurface.Adapter.UNKNOWN, s_comp.getAdapter() );
   }


   /**
    * The driver information, its render ID and adapter.
    */
   @Test
   void reportsDriverInformation()
   {
      IRenderSurface.OpenGLInfo info = s_comp.getOpenGLInfo();
      assertTrue( info.vendor.contains( "stand-in" ) );
      // The render ID is the vendor and renderer joined by one space.
      assertEquals( info.vendor + " " + info.renderer, s_comp.getRenderID() );
      assertEquals( 3, info.version.version.major );
      assertEquals( 3, info.version.version.minor );
      assertEquals( 30, info.glslVersion.version.minor );
      assertEquals( "nb3d stand-in", info.glslVersion.vendorVer );
      assertEquals( 0, info.build );
      assertEquals( IRenderSurface.Adapter.UNKNOWN, s_comp.getAdapter() );
   }


   /**
    * Capability tests, material shaders and the depth read.
    */
   @Test
   void answersCapabilitiesShadersAndDepth()
   {
      // Only the capabilities that pass come back, here context sharing alone.
      assertEquals( IRenderSurface.CAP_CONTEXT_SHARING, s_comp.testRenderCapabilities( IRenderSurface.ALL_CAPS ) );

      s_comp.setMaterialShadersEnabled( false, true );
      assertFalse( s_comp.getMaterialShadersEnabled() );
      s_comp.setMaterialShadersEnabled( true, false );
      assertTrue( s_comp.getMaterialShadersEnabled() );

      // The depth reads back as 1.0 at this point.
      assertEquals( 1.0f, s_comp.getZValue( 10, 10 ) );
   }


   /**
    * A component shown before its uninitialized sharing partner hands the sharing over;
    * sharing with a surface whose resources were freed fails and keeps the listeners waiting.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   @Test
   void sharesContextsWhicheverIsShownFirst() throws Exception
   {
      RenderComponent first = new RenderComponent();
      RenderComponent second = new RenderComponent( first );
      Frame frame = show( second );
      // The second is shown while the first is uninitialized, so the first's surface now shares
      // from the second.
      assertSame( second, first.getRenderSurface().getSharingSurface() );

      List<RenderComponent> notified = new ArrayList<>();
      first.addResourceInitListener( notified::add );
      show( first );
      // The first's listener runs once, when the first is shown.
      assertEquals( List.of( first ), notified );

      EventQueue.invokeAndWait( () -> frame.remove( second ) );
      // The second's resources were freed when it was removed, so the orphan shares with a freed
      // surface.
      RenderComponent orphan = new RenderComponent( second.getRenderSurface() );
      orphan.addResourceInitListener( notified::add );
      show( orphan );
      assertTrue( orphan.isInitialized() );
      // The orphan counts as initialized, yet initializing its resources fails, and its listener
      // never runs.
      assertFalse( orphan.initResources() );
      assertEquals( List.of( first ), notified );
   }


   /**
    * The component shows its parent's wait cursor while the parent shows it.
    *
    * @throws  Exception
    *            When the event thread fails.
    */
   @Test
   void showsTheParentsWaitCursor() throws Exception
   {
      Cursor wait = Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );
      Frame frame = (Frame)s_comp.getParent();
      frame.setCursor( wait );
      // The component sets no cursor of its own, so it reports the frame's.
      assertEquals( wait, s_comp.getCursor() );

      frame.setCursor( Cursor.getDefaultCursor() );
      assertEquals( Cursor.getDefaultCursor(), s_comp.getCursor() );
   }
}
