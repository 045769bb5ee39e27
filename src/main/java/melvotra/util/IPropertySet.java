package melvotra.util;

//------------------------------------------------------------------------------------------------
/**
 * A set of typed properties.
 */
public interface IPropertySet
{
   /**
    * A typed property, identified by its key.
    *
    * @param  <T>
    *            The type of the property's value.
    */
   public static class Prop<T>
   {
      /** The key identifying the property. */
      public final Object  key;

      /** The value of the property when none was set. */
      public final T       defaultValue;


      /**
       * Instantiates a new property.
       *
       * @param  key
       *            The key identifying the property.
       * @param  defaultValue
       *            The value of the property when none was set.
       */
      public Prop( Object key, T defaultValue )
      {
         this.key = key;
         this.defaultValue = defaultValue;
      }
   }
}
