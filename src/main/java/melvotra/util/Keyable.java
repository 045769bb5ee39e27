package melvotra.util;

//------------------------------------------------------------------------------------------------
/**
 * An object identified by an integer key.
 */
public interface Keyable
{
   /**
    * Returns the key identifying this object.
    *
    * @return  The key.
    */
   public Integer getKey();
}
