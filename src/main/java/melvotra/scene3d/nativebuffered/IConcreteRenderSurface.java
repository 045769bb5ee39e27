package melvotra.scene3d.nativebuffered;

//------------------------------------------------------------------------------------------------
/**
 * A render surface that can be read back, such as {@link RenderWindow} and {@link RenderComponent}.
 */
public interface IConcreteRenderSurface extends IRenderSurface
{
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
   public float getZValue( int sx, int sy );
}
