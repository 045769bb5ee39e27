package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;

//------------------------------------------------------------------------------------------------
/**
 * Proxy for a native image.
 */
public class NativeImage extends ANativeObject
{
   /**
    * Resolves the class under which this instance is known to the native proxy layer.
    *
    * @return  The resolved class.
    */
   @Override
   public Class resolveNativeClass()
   {
      return  NativeImage.class;
   }
}
