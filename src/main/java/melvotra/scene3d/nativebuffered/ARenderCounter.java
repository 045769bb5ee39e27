package melvotra.scene3d.nativebuffered;

import java.util.concurrent.atomic.AtomicInteger;

//------------------------------------------------------------------------------------------------
/**
 * Counts nested pauses of rendering and forces renders while nothing is paused.
 */
public abstract class ARenderCounter
{
   /**
    * The number of pauses not yet resumed.
    */
   private final AtomicInteger d_pauses = new AtomicInteger();


   /**
    * Renders immediately, clipped to the given viewport.
    *
    * @param  vp
    *            The clipping viewport.
    */
   protected abstract void forceRender( Viewport vp );


   /**
    * Returns the viewport of the whole surface.
    *
    * @return  The full viewport.
    */
   protected abstract Viewport getFullVP();


   /**
    * Pauses rendering until {@link #resumeRender} has been called as many times. Nests.
    */
   public void pauseRender()
   {
      d_pauses.incrementAndGet();
   }


   /**
    * Renders the whole surface if rendering is not paused.
    */
   public void render()
   {
      render( getFullVP() );
   }


   /**
    * Renders clipped to the given viewport if rendering is not paused.
    *
    * @param  vp
    *            The clipping viewport.
    */
   public void render( Viewport vp )
   {
      if( d_pauses.get() == 0 )
         forceRender( vp );
   }


   /**
    * Ends one pause and renders the whole surface when it was the last.
    */
   public void resumeRender()
   {
      resumeRender( true );
   }


   /**
    * Ends one pause.
    *
    * @param  render
    *            Whether to render the whole surface when it was the last pause.
    */
   public void resumeRender( boolean render )
   {
      if( d_pauses.decrementAndGet() == 0 && render )
         render();
   }
}
