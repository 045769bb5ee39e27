package melvotra.scene3d.nativebuffered;

//------------------------------------------------------------------------------------------------
/**
 * Immutable rectangle of a surface, with a bottom-left origin.
 */
public class Viewport
{
   /** The origin and the size. */
   public final int  x, y, width, height;


   /**
    * Instantiates a new viewport.
    *
    * @param  x
    *            The left edge.
    * @param  y
    *            The bottom edge.
    * @param  width
    *            The width.
    * @param  height
    *            The height.
    */
   public Viewport( int x, int y, int width, int height )
   {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }
}
