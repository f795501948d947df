package ui;

import java.util.Hashtable;

public class Deserializer
{
   private static Deserializer instance;

   /**
    * Builds the shared instance on the first call; later calls return that same one.
    */
   public static Deserializer getInstance()
   {
      if (instance == null)
      {
         instance = new Deserializer();
      }

      return instance;
   }

   /**
    * Each "{key}" in the text is replaced by its value: a key of digits is an index into objects,
    * any other key is looked up in map; a reference with no value stays as it stands.
    */
   public String resolve(String text, Object[] objects, Hashtable map)
   {
      StringBuffer result = new StringBuffer();
      int index = 0;
      int start;
      int end;

      // An unclosed '{' ends the scan and the rest is copied unchanged; inserted values are never
      // rescanned.
      while ((start = text.indexOf('{', index)) >= 0 && (end = text.indexOf('}', start)) > 0)
      {
         String key = text.substring(start + 1, end);
         Object value = null;

         try
         {
            // A numeric key never falls back to the map, so "-1" or an index past the end stays as
            // written.
            int slot = Integer.parseInt(key);

            if (objects != null && slot >= 0 && slot < objects.length)
            {
               value = objects[slot];
            }
         }
         catch (NumberFormatException ex)
         {
            if (map != null)
            {
               value = map.get(key);
            }
         }

         result.append(text.substring(index, start));
         // Example: "{0} has {x}" with objects {"Ann"} and no map gives "Ann has {x}".
         result.append(value != null ? value.toString() : text.substring(start, end + 1));
         index = end + 1;
      }

      result.append(text.substring(index));

      return result.toString();
   }
}
