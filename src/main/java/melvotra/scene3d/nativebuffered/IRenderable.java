package melvotra.scene3d.nativebuffered;

//------------------------------------------------------------------------------------------------
/**
 * An object that is rendered.
 */
public interface IRenderable
{
   /**
    * Sets visible state.
    *
    * @param  visible
    *            True to display visible, false otherwise.
    */
   public void setVisible( boolean visible );
}
