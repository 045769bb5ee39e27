package melvotra.io.nativexfer;

import melvotra.util.Keyable;

//------------------------------------------------------------------------------------------------
/**
 * Base of the Java proxies of native objects. A proxy is known to the native library by its key.
 */
public abstract class ANativeObject implements Keyable
{
   /**
    * The key identifying the native object.
    */
   private final Integer d_key;

   /**
    * The native pointer handed out by native code, or 0 when the object was created from Java.
    */
   private final long d_cptr;


   /**
    * Creates the native instance of {@link #resolveNativeClass} and keeps its key.
    */
   protected ANativeObject()
   {
      d_key = Native.manager.create( this );
      d_cptr = 0;
   }


   /**
    * Registers a proxy for a native object that native code handed out.
    *
    * @param  key
    *            The key to associate with proxy.
    * @param  cptr
    *            The native pointer of the object.
    */
   protected ANativeObject( Integer key, long cptr )
   {
      d_key = key;
      d_cptr = cptr;
      Native.manager.register( key, this );
   }


   /**
    * Returns the key identifying the native object.
    *
    * @return  The key.
    */
   @Override
   public Integer getKey()
   {
      return  d_key;
   }


   /**
    * Resolves the class under which this instance is known to the native proxy layer.
    *
    * @return  The resolved class.
    */
   public abstract Class resolveNativeClass();
}
