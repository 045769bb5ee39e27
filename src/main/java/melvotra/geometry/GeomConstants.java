package melvotra.geometry;

import javax.vecmath.Matrix4d;

//------------------------------------------------------------------------------------------------
/**
 * Geometric constants.
 */
public interface GeomConstants
{
   /**
    * The identity transform.
    */
   public static final Matrix4d  IDENTITY4d = new Matrix4d( 1, 0, 0, 0,
                                                            0, 1, 0, 0,
                                                            0, 0, 1, 0,
                                                            0, 0, 0, 1 );
}
