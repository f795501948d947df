/*
 * Holds a numeric kind, a major and minor number and an optional array of values, built from
 * fields, from a binary stream or from a query string. The stream form reads a short first: if it
 * is negative, a full record with typed values follows; otherwise that short is the byte length of
 * one UTF-8 query, which is resolved into a single value while kind stays 0. The string form
 * splits an "admgr:"-prefixed list into kind, major, minor and string values; any other string
 * becomes kind 1 with the raw text as its only value.
 */
package ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class Descriptor {
   /**
    * May be null, for example when a parsed or streamed record carries no values; the callers read
    * it by position.
    */
   public Object[] values;
   public int kind;
   public int major;
   public int minor;
   
   /**
    * Requires a non-null values array with at least one slot whenever kind is 1, or the index
    * throws.
    */
   public boolean isBlank() {
      return kind == 1 && (null == values[0] || "".equals(values[0]));
   }

   public Descriptor()
   {
      // empty
   }
   
   public Descriptor(int kind)
   {
      this.kind = kind;
   }
   
   public Descriptor(int kind, int major, int minor)
   {
      this.kind  = kind;
      this.major = major;
      this.minor = minor;
   }
   
   public Descriptor(DataInputStream dis, Object[] objects, Hashtable map) throws IOException
   {
      // The sign of this short chooses the layout: a negative value introduces a structured
      // record, a zero or positive value is the query's byte length.
      int hint = dis.readShort();
      
      if (hint < 0)
      {
         this.kind  = dis.readInt();
         this.major = dis.readInt();
         this.minor = dis.readInt();
         
         // Read unsigned, so from 0 to 255 values; with 0 the values array stays null.
         int countOfObjects = dis.readUnsignedByte();
         
         if (countOfObjects > 0)
         {
            this.values = new Object[ countOfObjects ];
            
            for (int i=0; i<countOfObjects; i++)
            {
               // Type codes are 1 for a resolved string, 2 for a byte array with an unsigned-short
               // length, and 3 for a boxed int. Any other code leaves that slot null and reads no
               // payload.
               byte type = (byte)dis.readUnsignedByte();
               
               switch (type)
               {
                  case 1:
                  {
                     this.values[i] = Deserializer.getInstance().resolve(dis.readUTF(), objects, map);
                     break;
                  }
                  
                  case 2:
                  {
                     int length = dis.readUnsignedShort();
                     byte[] buffer = new byte[length];
                     dis.readFully(buffer);
                     this.values[i] = buffer;
                     break;
                  }
                  
                  case 3:
                  {
                     this.values[i] = new Integer(dis.readInt());
                     break;
                  }
               }
            }
         }
      }
      else
      {
         byte[] buffer = new byte[hint];
         dis.readFully(buffer);
         // With a hint of 0 the buffer is empty and nothing is read from the stream before
         // decoding.
         String query = ByteUtils.decodeUtf8(buffer);

         setValues(new Object[] { Deserializer.getInstance().resolve(query, objects, map) });
      }
   }

   public Descriptor(String query)
   {
      parse(query);
   }

   /**
    * Example: "admgr:2, 5, 7, a, b" gives the tokens 2, 5, 7, a and b, so kind 2, major 5, minor 7
    * and values {"a","b"}. If the first token is missing, not a number or 0, nothing is set, so
    * kind stays 0 and values stay null.
    */
   private void parse(String query)
   {
      if (query.startsWith("admgr:"))
      {
         query = query.substring(6);
         
         Vector parts = new Vector();
         
         // Each pass takes the text before the next comma as a trimmed token. A trailing comma
         // leaves an empty remainder, which ends the loop, while an empty middle field such as
         // "1,,2" adds an empty token.
         while (null != query)
         {
            String buffer = query.trim();
            
            if (buffer.length() > 0)
            {
               int index = buffer.indexOf(',');
               
               if (index < 0)
               {
                  parts.addElement(buffer);
                  query = null;
               }
               else
               {
                  parts.addElement(buffer.substring(0, index).trim());
                  query = buffer.substring(index + 1);
               }
            }
            else
            {
               break;
            }
         }

         // nextInt returns 0 both for the literal 0 and for a bad token, so a kind of 0 cannot be
         // told apart from a parse failure.
         int kind = nextInt(parts);

         if (kind != 0)
         {
            this.kind  = kind;
            this.major = nextInt(parts);
            this.minor = nextInt(parts);
            
            // Every token left after kind, major and minor becomes a string value, in order.
            if (parts.size() > 0)
            {
               String[] array = new String[ parts.size() ];
               
               for (int i=0; i<array.length; i++)
               {
                  array[i] = nextToken(parts);
               }
               
               setValues(array);
            }
         }
      }
      else
      {
         this.kind   = 1;
         this.values = new Object[] { query };
      }
   }
   
   public Descriptor setValues(Object[] values)
   {
      this.values = values;
      
      return this;
   }

   /**
    * Only kind and major are compared; two descriptors that differ in minor or values are equal.
    */
   public boolean equals(Object object)
   {
      Descriptor other;
      
      return ( (object instanceof Descriptor) && ( (other = (Descriptor)object).kind == this.kind) && (other.major == this.major) );
   }

   /**
    * Consumes the front token and turns it into an int; a missing or non-numeric token yields 0.
    */
   private static final int nextInt(Vector parts)
   {
      String token = nextToken(parts);
      
      if (null != token)
      {
         try
         {
            return Integer.parseInt(token);
         }
         catch (NumberFormatException ex)
         {
            // not a number
         }
      }
      
      return 0;
   }
   
   /**
    * Removes and returns the first element, so repeated calls walk the tokens in order; an empty
    * vector yields null.
    */
   private static final String nextToken(Vector parts)
   {
      if (parts.size() > 0)
      {
         Object value = parts.elementAt(0);
         
         parts.removeElementAt(0);
         
         return (String)value;
      }
      
      return null;
   }

}
